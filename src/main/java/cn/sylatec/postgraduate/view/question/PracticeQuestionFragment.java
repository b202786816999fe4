/*
 * Practice-mode page for one question. For types 1 and 2 the page is read-only and the adapter
 * gets answerable false; for other types, a page that leaves view drops its selections. When every
 * sub-question on the visible page is answered, the page reveals the answer and saves counts and
 * records. It then posts the question id, which QuestionActivity appends to its cache list, and
 * posts ListSource to reload the activity's presenter. If all answers are right and the setting is
 * on, it asks the activity to move to the next page.
 */
package cn.sylatec.postgraduate.view.question;

import android.os.Bundle;
import android.view.View;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.model.QuestionBody;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.model.BooleanHolder;
import cn.sylatec.postgraduate.util.model.DownloadSource;
import cn.sylatec.postgraduate.util.model.IntHolder;
import cn.sylatec.postgraduate.util.model.ListSource;
import cn.sylatec.postgraduate.view.question.adapter.QuestionInfoAdapter;
import cn.sylatec.postgraduate.view.widget.FullyLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class PracticeQuestionFragment extends QuestionInfoFragment {
    private boolean readOnly = false;    // 为 true 时离开页面不清除已选答案
    private boolean answerable = true;

    public static PracticeQuestionFragment newInstance(Question question, int type) {
        PracticeQuestionFragment fragment = new PracticeQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (state.questionType == 2 ||
                state.questionType == 1) {
            readOnly = true;
            answerable = false;
        }
        if (state.question != null) {
            adapter = new QuestionInfoAdapter(state, answerable);
            binding.questionList.setAdapter(adapter);
            binding.questionList.setLayoutManager(new FullyLinearLayoutManager(getContext()));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // A non-null view means onCreateView has run and state exists; the visibility hint can
            // arrive before the view is created.
            if (getView() != null) {
                state.answerShown.set(false);
                // Clearing both the single answer and the answer set makes the page fresh when the
                // user swipes back.
                if (!readOnly) {
                    for (QuestionBody childBody : state.question.bodyList) {
                        childBody.answerIndex = -1;
                        childBody.answerIndexSet.clear();
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onOptionClickEvent(DownloadSource s) {
        if (getUserVisibleHint() && state.allAnswered()) {
            state.answerShown.set(true);
            saveAnswer();

            adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new IntHolder(state.question.id));
            EventBus.getDefault().post(new ListSource());
        }
    }

    /**
     * Unlike the exam page, the counts rise on every call, so answering the page again after it
     * was cleared counts again.
     */
    public boolean saveAnswer() {
        state.question.done = true;
        for (QuestionBody body : state.question.bodyList) {
            if (body.correct) body.correctCount++;
            body.askCount++;
            RecordDao.getInstance(getActivity()).saveRecord(body);
            MyApplication.recordsCache.addRecord(String.valueOf(body.id), body.cateNo);
        }
        if (state.allCorrect() && MyApplication.appConfigCache.isShowAnswerNext()) {
            // 如果答案都对了则自动滑动
            getView().postDelayed(new Runnable() {
                @Override public void run() {
                    // QuestionActivity.onQuestionEvent receives BooleanHolder(false) 200 ms later
                    // and moves to the next page or, on the last one, shows a toast.
                    EventBus.getDefault().post(new BooleanHolder(false));
                }
            }, 200);
        }
        return true;
    }
}
