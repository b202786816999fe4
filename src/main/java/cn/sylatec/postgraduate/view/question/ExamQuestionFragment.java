/*
 * Records exam-mode answers for one question page. onViewCreated reads the exam id and builds the
 * sub-question list. It passes false to QuestionInfoAdapter in the slot where
 * PracticeQuestionFragment passes its answerable flag, and it shows the answer at once when status
 * is 2. When an option-click event arrives and every sub-question on the visible page is answered,
 * saveAnswer updates the counts and writes records. A ListSource event then asks QuestionActivity
 * to reload its presenter data.
 */
package cn.sylatec.postgraduate.view.question;

import android.os.Bundle;
import android.view.View;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.model.QuestionBody;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.model.DownloadSource;
import cn.sylatec.postgraduate.util.model.ListSource;
import cn.sylatec.postgraduate.view.question.adapter.QuestionInfoAdapter;
import cn.sylatec.postgraduate.view.widget.FullyLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class ExamQuestionFragment extends QuestionInfoFragment {
    private int examId;

    /**
     * QuestionPresenter and onViewCreated read these arguments. "type" carries the page type.
     */
    public static ExamQuestionFragment newInstance(Question question, int type, int status, int examId) {
        ExamQuestionFragment fragment = new ExamQuestionFragment();
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putInt("type", type);
        args.putInt("status", status);
        args.putInt("examId", examId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Kept so saveAnswer can stamp each sub-question with the exam it belongs to.
        examId = getArguments().getInt("examId");
        // state comes from the base onCreateView; with no question no list is built and adapter
        // stays null.
        if (state.question != null) {
            adapter = new QuestionInfoAdapter(state, false);
            binding.questionList.setAdapter(adapter);
            binding.questionList.setLayoutManager(new FullyLinearLayoutManager(getContext()));
        }
        if (state.questionStatus == 2) state.answerShown.set(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onOptionClickEvent(DownloadSource s) {
        // Every fragment the pager keeps alive is registered for this event, so only the page the
        // user sees acts on the click.
        if (getUserVisibleHint() && state.allAnswered()) {
            saveAnswer();
            // QuestionActivity handles ListSource by calling presenter.loadData.
            EventBus.getDefault().post(new ListSource());
        }

    }

    /**
     * Counts each sub-question as asked, and as correct when it is, on the question's first answer
     * only; a changed answer later just rewrites the records. Type 4 writes only the exam record.
     * Type 7 also writes the practice record and recordsCache. Always returns true.
     */
    public boolean saveAnswer() {
        // done is read before it is set, so a second save finds counted true and skips the
        // counters.
        boolean counted = state.question.done;
        state.question.done = true;
        for (QuestionBody body : state.question.bodyList) {
            if (!counted) {
                if (body.correct) body.correctCount++;
                body.askCount++;
            }
            if (state.questionType == 4) {
                body.examId = examId;
                RecordDao.getInstance(getActivity()).saveExamRecord(body, state.question.questionType);
            } else if (state.questionType == 7) {
                body.examId = examId;
                RecordDao.getInstance(getActivity()).saveExamRecord(body, state.question.questionType);
                RecordDao.getInstance(getActivity()).saveRecord(body);
                MyApplication.recordsCache.addRecord(String.valueOf(body.id), body.cateNo);
            }
        }
        return true;
    }

}
