/*
 * Supplies a ViewPager with one ExamQuestionFragment per question, giving each page the question
 * at its position, the shared type, and the exam status and id. Those two ints are copied when the
 * adapter is built, so a later change to the Exam object reaches no page until a new adapter is
 * made.
 */
package cn.sylatec.postgraduate.view.question.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.view.question.ExamQuestionFragment;

import java.util.List;

public class ExamPagerAdapter extends FragmentPagerAdapter {

    private List<Question> questions;
    private int type;
    private int status;
    private int examId;

    public ExamPagerAdapter(FragmentManager fm, List<Question> questions, int type, Exam exam) {
        super(fm);
        this.questions = questions;
        this.type = type;
        // With a null exam, status and examId keep their default 0, and every page receives those.
        if (exam != null) {
            this.status = exam.status;
            this.examId = exam.id;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return ExamQuestionFragment.newInstance(questions.get(position), type, status, examId);
    }

    // forces pages to be recreated on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return questions.size();
    }
}
