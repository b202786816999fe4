/*
 * Question pager presenter for a category's favorite questions. It hides the progress, action and
 * stats areas and loads the favorites from RecordDao on an io thread. On the main thread it fills
 * the shared list, installs a QuestionPagerAdapter and sets the page counter. The title ends up as
 * the category name, and loadData does nothing.
 */
package cn.sylatec.postgraduate.presenter.questionpage;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.database.DatabaseManager;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.network.ErrorToastSubscriber;
import cn.sylatec.postgraduate.view.question.adapter.QuestionPagerAdapter;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PracticePresenter extends ActionbarQuestionModel {
  private String cateNo;

  public PracticePresenter(final FragmentActivity activity, Bundle bundle,
      ActionbarQuestionModel.Callback callback) {
    super(activity, bundle, callback);

    // This title is replaced by the category name before the constructor returns.
    pageTitle.set(activity.getString(R.string.main_menu_favorite));
    progressVisibility.set(View.GONE);
    actionsVisibility.set(View.GONE);
    statsVisibility.set(View.GONE);

    cateNo = bundle.getString("cateNo");
    // The dialog stays up until the favorites arrive in onNext.
    final ProgressDialog dialog = AppUtils.showProgressDialog(activity);
    // The database read runs on an io thread and observeOn moves delivery to the main thread. When
    // the presenter is built on the main thread, that delivery happens only after this constructor
    // has returned.
    Observable.create(new Observable.OnSubscribe<List<Question>>() {
      @Override public void call(Subscriber<? super List<Question>> subscriber) {
        subscriber.onNext(RecordDao.getInstance(activity).getFavoriteQuestions(cateNo));
        subscriber.onCompleted();
      }
    }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ErrorToastSubscriber<List<Question>>(activity) {
          @Override public void onNext(List<Question> questions) {
            dialog.dismiss();
            showQuestions(questions, type);
            int current = currentPosition + 1;
            int total = PracticePresenter.this.questions.size();
            // For example, currentPosition 0 with 8 favorites shows "1/8".
            pageCounter.set(String.format("%d/%d", current, total));
          }
        });
    // The category name is read synchronously on the calling thread, unlike the question list.
    String title = DatabaseManager.getInstance(activity).getCategoryName(cateNo);
    pageTitle.set(title);
  }

  @Override protected void showQuestions(List<Question> questions, int type) {
    // super.questions is the same field as this.questions, and it is refilled in place.
    super.questions.clear();
    super.questions.addAll(questions);
    // No adapter is set when there are no favorites or no callback, so the pager stays empty.
    if (super.questions == null || super.questions.size() == 0 || callback == null) {
      return;
    }

    QuestionPagerAdapter pagerAdapter = new QuestionPagerAdapter(activity.getSupportFragmentManager
        (), questions, type);
    callback.setPagerAdapter(pagerAdapter, this, currentPosition);
  }

  @Override public void loadData() {

  }
}
