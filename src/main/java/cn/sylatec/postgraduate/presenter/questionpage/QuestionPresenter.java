/*
 * Backs one question page through data-binding observables. The constructor reads the serialized
 * Question and the "type" and "status" ints from the Bundle, decides which panels are visible and
 * whether answering is allowed, and reads the favourite flag from RecordDao. Click handlers either
 * flip those observables or post marker events on the default EventBus, so listeners react to the
 * event class rather than to a direct call. allAnswered and allCorrect scan every body of the
 * question. The static loadComment renders analysis HTML into a WebView and falls back to a fixed
 * text when the analysis is blank.
 */
package cn.sylatec.postgraduate.presenter.questionpage;

import android.content.Intent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.model.QuestionBody;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.presenter.BasePresenter;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.ArticleLoader;
import cn.sylatec.postgraduate.util.model.BooleanHolder;
import cn.sylatec.postgraduate.util.model.DownloadSource;
import cn.sylatec.postgraduate.util.model.FeedSource;
import cn.sylatec.postgraduate.util.model.ShareSource;
import cn.sylatec.postgraduate.view.activity.BaseActivity;
import cn.sylatec.postgraduate.view.activity.QuestionErrorCorrect;

import org.greenrobot.eventbus.EventBus;

public class QuestionPresenter extends BasePresenter {

    public Question question;
    public String comment;
    /**
     * The default 2 never survives construction: it is overwritten by args.getInt("status"), which
     * yields 0 when the key is absent.
     */
    public int questionStatus = 2;
    public int questionType;
    public Spanned title;

    public ObservableInt toolbarTextColor;
    public ObservableBoolean isMultipleChoice;
    public ObservableBoolean editable;
    public ObservableBoolean answerShown;
    public ObservableInt titleVisibility;
    public ObservableInt analysisVisibility;
    public ObservableInt commentVisibility;
    public ObservableBoolean favoriteState;

    public QuestionPresenter(FragmentActivity activity, Bundle args) {
        super(activity);
        // Every panel starts visible and editable while the title starts hidden; the branches
        // below only narrow these defaults.
        analysisVisibility = new ObservableInt(View.VISIBLE);
        commentVisibility = new ObservableInt(View.VISIBLE);
        favoriteState = new ObservableBoolean(false);
        answerShown = new ObservableBoolean(false);
        editable = new ObservableBoolean(true);
        toolbarTextColor = new ObservableInt();
        isMultipleChoice = new ObservableBoolean(false);
        titleVisibility = new ObservableInt(View.GONE);

        question = (Question) args.getSerializable("question");
        questionType = args.getInt("type");
        questionStatus = args.getInt("status");
        // The title is converted from HTML once here, and the title row is switched on only when
        // the converted text is non-empty.
        title = Html.fromHtml(question.title.toString());
        // Only a questionType equal to "X" marks a multiple-choice question, and onSubmitClick
        // acts only on such questions.
        isMultipleChoice.set(question.questionType.equals("X"));
        comment = question.comment.toString();

        if (!TextUtils.isEmpty(title)) {
            titleVisibility.set(View.VISIBLE);
        }
        // Besides locking the page, status 2 opens the answer at once and any other status hides
        // the comment panel instead. For example, type 4 with status 2 gives editable false,
        // answerShown true and the comment still visible.
        if (questionType == 4
                || questionType == 7) {
            //这两种模式下不可答题
            toolbarTextColor.set(activity.getResources().getColor(R.color.toolbar_text_exam));
            editable.set(false);
            analysisVisibility.set(View.GONE);
            if (questionStatus == 2) {
                answerShown.set(true);
            } else {
                commentVisibility.set(View.GONE);
            }

        } else {
            toolbarTextColor.set(activity.getResources().getColor(R.color.toolbar_text));
        }
        // The flag is read from the stored record when the page is built, so onFavoriteClick
        // toggles from the stored state.
        favoriteState.set(RecordDao.getInstance(activity).isFavorite(question.id));
    }

    /**
     * Only multiple-choice pages react, and only the first body is checked; single-choice pages
     * ignore the click entirely.
     */
    public void onSubmitClick(View v) {
        if (isMultipleChoice.get()) {
            QuestionBody body = question.bodyList.get(0);
            //如果多选题没有选择任何一个答案
            if (isMultipleChoice.get() && body != null && body.answerIndexSet.size() == 0) {
                AppUtils.showShortToast(activity, activity.getString(R.string.question_submit_error_unselected));
            } else {
                EventBus.getDefault().post(new DownloadSource());
            }
        }
    }

    public void onErrorCorrectClick(View v) {
        BaseActivity b = (BaseActivity) activity;
        if (b.ensureLoggedIn()) {
            Intent intent = new Intent(activity, QuestionErrorCorrect.class);
            intent.putExtra("questionId", question.id);
            activity.startActivity(intent);
        }
    }

    /**
     * ShareSource is posted on every click, whether the answer was just shown or just hidden.
     */
    public void onShowAnswerClick(View v) {
        answerShown.set(!answerShown.get());
        EventBus.getDefault().post(new ShareSource());
    }

    /**
     * Listeners tell previous from next only by the flag: true asks for the previous page and
     * false for the next.
     */
    public void onPreviousClick(View v) {
        EventBus.getDefault().post(new BooleanHolder(true));
    }

    public void onNextClick(View v) {
        EventBus.getDefault().post(new BooleanHolder(false));
    }

    public void onShareClick(View v) {
        EventBus.getDefault().post(new FeedSource());
    }

    /**
     * Three copies are kept in step: the in-memory favoriteCache keyed by the id as a string (1
     * for added, 0 for removed), the RecordDao row, and the bound favoriteState.
     */
    public void onFavoriteClick(View v) {
        if (!favoriteState.get()) {
            MyApplication.favoriteCache.put("" + question.id, 1);
            RecordDao.getInstance(activity).addFavorite(question.id, question.cateNo);
            AppUtils.showShortToast(activity, activity.getString(R.string.add_favorite_success));
            favoriteState.set(true);
        } else {
            MyApplication.favoriteCache.put("" + question.id, 0);
            RecordDao.getInstance(activity).removeFavorite(question.id);
            AppUtils.showShortToast(activity, activity.getString(R.string.remove_favorite_success));
            favoriteState.set(false);
        }
    }

    /**
     * 本次答题是否全部已选择答案
     *
     * @return true全部都有选中答案；否则false
     */
    public boolean allAnswered() {
        // A body counts as answered when either a single index or at least one multi-select index
        // is set; the first body with neither ends the scan. An empty bodyList returns true.
        boolean noUnanswered = true;
        for (QuestionBody body : question.bodyList) {
            //answerIndex为-1表示未选中答案
            if (body.answerIndex == -1 && body.answerIndexSet.size() == 0) {
                noUnanswered = false;
                break;
            }
        }
        return noUnanswered;
    }

    /**
     * 本次答题的题目是否全对
     *
     * @return true全对；否则false
     */
    public boolean allCorrect() {
        // The result is built only from the correct flag each body already carries, so it reflects
        // whatever grading set those flags; an empty bodyList returns true.
        boolean correct = true;
        for (QuestionBody body : question.bodyList) {
            if (!body.correct) {
                correct = false;
                break;
            }
        }
        return correct;
    }

    /**
     * 加载解析
     *
     * @param webView    解析WebView
     * @param commentStr 解析内容
     */
    public static void loadComment(WebView webView, String commentStr) {
        // When the analysis is blank, the no_comment text is shown instead of an empty page.
        if (AppUtils.isBlank(commentStr)) {
            commentStr = webView.getContext().getResources().getString(R.string.no_comment);
        }
        ArticleLoader loader = new ArticleLoader(webView.getContext());
        loader.loadArticle(webView, commentStr, true);
    }


}
