package cn.sylatec.postgraduate.view.question.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.view.question.PracticeQuestionFragment;

import java.util.List;

/**
 * One PracticeQuestionFragment page per Question, all sharing the type given here. The list is
 * held by reference, so changes to it show after notifyDataSetChanged.
 */
public class QuestionPagerAdapter extends FragmentPagerAdapter {

    private List<Question> questions;
    private int type;

    public QuestionPagerAdapter(FragmentManager fm, List<Question> questions, int type) {
        super(fm);
        this.questions = questions;
        this.type = type;
    }

    @Override
    public Fragment getItem(int position) {
        return PracticeQuestionFragment.newInstance(questions.get(position), type);
    }

    // forces pages to be recreated on notifyDataSetChanged
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    // A page is kept under this id, so a kept page is shown again only for the same question at
    // the same position; any other question gets a new page.
    @Override
    public long getItemId(int position) {
        return ((long) questions.get(position).id << 32) | position;
    }

    @Override
    public int getCount() {
        return questions.size();
    }
}
