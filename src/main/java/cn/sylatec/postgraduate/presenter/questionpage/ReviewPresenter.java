/*
 * Question pager presenter for a category's wrongly answered questions. It hides the progress,
 * action, stats and timer areas and loads the wrong questions from RecordDao on an io thread. On
 * the main thread it fills the shared list, installs a QuestionPagerAdapter and updates the page
 * counter. The title stays the fixed wrong-questions string, and loadData does nothing.
 */
package cn.sylatec.postgraduate.presenter.questionpage;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.network.ErrorToastSubscriber;
import cn.sylatec.postgraduate.view.question.adapter.QuestionPagerAdapter;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReviewPresenter extends ActionbarQuestionModel {
  private String cateNo;

  public ReviewPresenter(final FragmentActivity activity, Bundle bundle,
      ActionbarQuestionModel.Callback callback) {
    super(activity, bundle, callback);
    cateNo = bundle.getString("cateNo");
    pageTitle.set(activity.getString(R.string.main_menu_wrong));
    progressVisibility.set(View.GONE);
    actionsVisibility.set(View.GONE);
    statsVisibility.set(View.GONE);
    // Unlike the favorites screen, the timer is hidden too, and the title is not replaced by the
    // category name.
    timerVisibility.set(View.GONE);

    // The dialog is dismissed in onNext once the list arrives.
    final ProgressDialog dialog = AppUtils.showProgressDialog(activity);
    Observable.create(new Observable.OnSubscribe<List<Question>>() {
      @Override public void call(Subscriber<? super List<Question>> subscriber) {
        subscriber.onNext(RecordDao.getInstance(activity).getWrongQuestions(cateNo));
        subscriber.onCompleted();
      }
    }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ErrorToastSubscriber<List<Question>>(activity) {
          @Override public void onNext(List<Question> questions) {
            dialog.dismiss();
            showQuestions(questions, type);
            // For example, a start position of 3 out of 10 wrong questions shows "4/10".
            int current = currentPosition + 1;
            int total = ReviewPresenter.this.questions.size();
            pageCounter.set(String.format("%d/%d", current, total));
          }
        });
  }

  @Override protected void showQuestions(List<Question> questions, int type) {
    super.questions.clear();
    super.questions.addAll(questions);
    // An empty list or a missing callback installs no adapter.
    if (super.questions == null || super.questions.size() == 0 || callback == null) {
      return;
    }

    QuestionPagerAdapter pagerAdapter = new QuestionPagerAdapter(activity.getSupportFragmentManager
        (), questions, type);
    // Passing this as the listener hooks the base page-change handling into the pager.
    callback.setPagerAdapter(pagerAdapter, this, currentPosition);
  }

  @Override public void loadData() {

  }
}
