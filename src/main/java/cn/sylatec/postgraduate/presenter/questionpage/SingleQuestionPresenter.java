/*
 * Shows one stored question, picked by the "questionid" string argument, in the question pager,
 * with timer, actions, stats and progress hidden. The constructor reads the question and its
 * bodies from the local database on an IO thread. Then, on the main thread, it dismisses the
 * progress dialog, passes a one-element list to showQuestions and writes the page counter.
 * loadData is empty because all loading happens in the constructor.
 */
package cn.sylatec.postgraduate.presenter.questionpage;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.database.DatabaseManager;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.network.ErrorToastSubscriber;
import cn.sylatec.postgraduate.view.question.adapter.QuestionPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SingleQuestionPresenter extends ActionbarQuestionModel {

    private String questionId;

    /**
     * @param activity 所在的Activity
     * @param args 参数列表
     * @param callback 回调
     */
    public SingleQuestionPresenter(final FragmentActivity activity, Bundle args, Callback callback) {
        super(activity, args, callback);
        questionId = args.getString("questionid");
        this.timerVisibility.set(View.GONE);
        this.actionsVisibility.set(View.GONE);
        statsVisibility.set(View.GONE);
        this.progressVisibility.set(View.GONE);

        final ProgressDialog dialog = AppUtils.showProgressDialog(activity);
        Observable.create(new Observable.OnSubscribe<List<Question>>() {
            @Override
            public void call(Subscriber<? super List<Question>> subscriber) {
                // questionId has to be a decimal integer string, because Integer.parseInt throws
                // on anything else.
                Question q = DatabaseManager.getInstance(activity).findQuestion(
                        Integer.parseInt(questionId));
                // A question that is not found is still added, as null, so the list always has
                // exactly one element; bodies are attached only when the row exists.
                if (q != null) {
                    q.bodyList = DatabaseManager.getInstance(activity)
                            .getQuestionBodies(q.id);
                }
                List<Question> list = new ArrayList<Question>();
                list.add(q);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorToastSubscriber(activity) {
                    @Override
                    public void onNext(Object object) {
                        onQuestionsLoaded((List<Question>)object);
                    }

                    public void onQuestionsLoaded(List<Question> list) {
                        dialog.dismiss();
                        showQuestions(list, type);
                        // currentPosition is zero-based, so a single question at position 0 gives
                        // a counter of "1/1".
                        int current = currentPosition + 1; //当前页码
                        int total = questions.size(); //题目总数
                        pageCounter.set(String.format("%d/%d", current, total));
                    }
                });

    }

    @Override
    public void loadData() {

    }

    @Override
    protected void showQuestions(List<Question> list, int type) {
        // questions is replaced first in every case, but the adapter is built and handed to the
        // callback only for a non-empty list when a callback exists.
        questions.clear();
        questions.addAll(list);
        if (questions != null && questions.size() != 0 && callback != null) {
            QuestionPagerAdapter adapter = new QuestionPagerAdapter(
                    activity.getSupportFragmentManager(), list, type);
            //设置adapter，同时初始化页码
            callback.setPagerAdapter(adapter, this, currentPosition);
        }
    }
}
