/*
 * Question pager presenter for a category's questions together with their answer records. The
 * constructor shows a progress dialog and loads the questions from QuestionSelector on the io
 * scheduler. On the main thread it then fills the shared list, builds a QuestionPagerAdapter, and
 * sets the correct rate and page counter. loadData recomputes only the correct rate.
 */
package cn.sylatec.postgraduate.presenter.questionpage;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.database.QuestionSelector;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.network.ErrorToastSubscriber;
import cn.sylatec.postgraduate.view.question.adapter.QuestionPagerAdapter;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ListPresenter extends ActionbarQuestionModel {
  private QuestionSelector questionSelector;
  private String cateNo;

  public ListPresenter(final FragmentActivity activity, Bundle bundle,
      ActionbarQuestionModel.Callback callback) {
    super(activity, bundle, callback);
    cateNo = bundle.getString("cateNo");
    // This re-reads the position that the base constructor already read, so the value does not
    // change.
    currentPosition = bundle.getInt("position");
    questionSelector = new QuestionSelector(activity);
    final ProgressDialog dialog = AppUtils.showProgressDialog(activity);
    // The query runs on an io thread and the result is delivered on the main thread, where the
    // dialog, the pager and the observable fields are updated.
    Observable.create(new Observable.OnSubscribe<List<Question>>() {
      @Override public void call(Subscriber<? super List<Question>> subscriber) {
        subscriber.onNext(questionSelector.getQuestionsWithRecords(cateNo));
        subscriber.onCompleted();
      }
    }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ErrorToastSubscriber<List<Question>>(activity) {
          @Override public void onNext(List<Question> questions) {
            // The progress dialog is dismissed here, once the questions arrive.
            dialog.dismiss();
            showQuestions(questions, type);
            // The total is taken from the presenter's list after showQuestions has copied into it.
            // For example, position 2 out of 15 questions shows "3/15".
            int total = ListPresenter.this.questions.size();
            int current = currentPosition + 1;
            progressText.set(RecordDao.getInstance(activity).getCorrectRate(cateNo));
            pageCounter.set(current + "/" + total);
          }
        });
  }

  protected void showQuestions(List<Question> questions, int type) {
    // The shared list is cleared and refilled in place, so it stays the same object that
    // onPageSelected reads its size from.
    this.questions.clear();
    this.questions.addAll(questions);
    // An empty result or a missing callback leaves the pager without an adapter.
    if (this.questions == null || this.questions.size() == 0 || callback == null) {
      return;
    }

    QuestionPagerAdapter pagerAdapter = new QuestionPagerAdapter(activity.getSupportFragmentManager(),
        questions, type);
    // The presenter passes itself as the page-change listener, so the base class keeps the counter
    // and the idle callback working.
    callback.setPagerAdapter(pagerAdapter, this, currentPosition);
  }

  public void loadData() {
    progressText.set(RecordDao.getInstance(activity).getCorrectRate(cateNo));
  }
}
