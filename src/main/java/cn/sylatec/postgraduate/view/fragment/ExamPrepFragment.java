/*
 * Shows the exams returned by the question DAO's listExamsByTypes in a list, and opens
 * ExamInfoListActivity for a tapped exam once the host activity confirms a login. onCreateView
 * finds the list and attaches the click listener. onResume calls reloadExams, which refills the
 * shared exams list and sets the adapter. The listener then reads the tapped item back out of that
 * adapter. Page start and end are reported to MobclickAgent in onResume and onPause.
 */
package cn.sylatec.postgraduate.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.view.activity.BaseActivity;
import cn.sylatec.postgraduate.view.adapter.SpecialExamListAdapter;
import cn.sylatec.postgraduate.view.questionlist.ExamInfoListActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ExamPrepFragment extends Fragment {

    private ListView examListView;

    private SpecialExamListAdapter examAdapter;

    /**
     * When exams exist, this is the same list handed to the adapter, and reloadExams clears and
     * refills it in place. The empty branch replaces it with a new list.
     */
    private List<Exam> exams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.special_exam_list, null);
        // Must be set before onResume runs, because reloadExams touches examListView without a
        // null check.
        examListView = (ListView) view.findViewById(R.id.special_exam_list_listview);
        examListView.setOnItemClickListener(itemClickListener);
        return view;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Looks up the row through the adapter, which holds the list reloadExams last loaded,
            // so the position matches the visible row.
            Exam exam = (Exam) examAdapter.getItem(position);
            BaseActivity activity = (BaseActivity) getActivity();
            // The host must be a BaseActivity or this cast throws. If ensureLoggedIn returns
            // false, nothing is started.
            boolean isLogin = activity.ensureLoggedIn();
            if (isLogin) {
                Intent intent = new Intent(getActivity(),
                        ExamInfoListActivity.class);
                intent.putExtra("special", true);
                intent.putExtra("exam", exam);
                getActivity().startActivity(intent);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in other screens show up when the user returns
        // here.
        reloadExams();
        MobclickAgent.onPageStart("page_examprep");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page_examprep");
    }


    public void reloadExams() {
        if (exams == null) {
            exams = new ArrayList<Exam>();
        } else {
            exams.clear();
        }
        exams.addAll(RecordDao.getInstance(getActivity()).getQuestionDao().listExamsByTypes());
        boolean haveExams = exams != null && exams.size() > 0;
        if (haveExams) {
            examListView.setVisibility(View.VISIBLE);
            if (examAdapter == null) {
                examAdapter = new SpecialExamListAdapter(getActivity(), exams);
            } else {
                examAdapter.setExams(exams);
            }
            // Setting the adapter again, even when it already exists, makes the ListView rebuild
            // its rows from the refilled list.
            examListView.setAdapter(examAdapter);
        } else {
            // With no exams, the list gets a new empty list and adapter and is hidden. The adapter
            // stays non-null, so the click listener never dereferences null.
            exams = new ArrayList<Exam>();
            examAdapter = new SpecialExamListAdapter(getActivity(), exams);
            examListView.setAdapter(examAdapter);
            examListView.setVisibility(View.GONE);
        }
    }

}
