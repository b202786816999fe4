/*
 * Lists the locally stored custom mock exams, counts the unfinished ones, and creates new ones up
 * to ten. refreshExams reloads the list from RecordDao on every resume, rebinds the adapter and
 * counters, and reports the edit mode to MainActivity. createExam builds a default exam and saves
 * it through ExamByIdTask, whose callback appends the result without reloading. Edit mode, set
 * from outside through setEditMode, disables the add button and stops item taps from opening
 * ExamInfoListActivity.
 */
package cn.sylatec.postgraduate.view.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.api.task.ExamByIdTask;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.BaseAsyncTask;
import cn.sylatec.postgraduate.util.MiscUtils;
import cn.sylatec.postgraduate.view.activity.BaseActivity;
import cn.sylatec.postgraduate.view.activity.MainActivity;
import cn.sylatec.postgraduate.view.adapter.ExamListAdapter;
import cn.sylatec.postgraduate.view.questionlist.ExamInfoListActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 模拟测试
 */
public class ExamListFragment extends Fragment {

    private Button addButton;
    private TextView tipView;
    private ListView listView;

    private TextView unfinishedNumView;
    private TextView examNumView;

    /**
     * Counts exams with status 0 or 1. It is recomputed by refreshExams and incremented by
     * createCallback between reloads.
     */
    private int unfinishedCount;
    private int examCount;

    private boolean editMode;

    /**
     * Never null after refreshExams, which replaces a null or empty result with an empty list;
     * createExam and createCallback rely on this.
     */
    private List<Exam> exams;
    private ExamListAdapter examAdapter;

    private Exam selectedExam;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exam_list, null);
        // Views are bound here, before onResume calls refreshExams, which writes to them.
        initViews(view);
        return view;
    }

    /**
     * 初始化UI
     */
    private void initViews(View view) {

        unfinishedNumView = (TextView) view.findViewById(R.id.exam_list_unfinishNum);
        examNumView = (TextView) view.findViewById(R.id.exam_list_examNum);
        addButton = (Button) view.findViewById(R.id.exam_list_addBtn);
        tipView = (TextView) view.findViewById(R.id.exam_list_tipView);
        listView = (ListView) view.findViewById(R.id.exam_list_listview);

        addButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Precondition: refreshExams has run at least once, because examAdapter is created there.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        examAdapter.setEditMode(editMode);
        if (editMode) {
            addButton.setEnabled(false);
        } else {
            addButton.setEnabled(true);
        }
    }

    /**
     * True before the first refresh, when the list is null, and when no exams are stored.
     */
    public boolean isEmpty() {
        return exams == null || exams.size() <= 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshExams();
    }

    public void refreshExams() {
        unfinishedCount = 0;
        // A null or empty result shows the tip view and continues with an empty list.
        exams = RecordDao.getInstance(getActivity()).getQuestionDao().listCustomExams();
        if (exams != null && exams.size() > 0) {
            tipView.setVisibility(View.GONE);
        } else {
            exams = new ArrayList<Exam>();
            tipView.setVisibility(View.VISIBLE);
        }

        // The adapter is created on the first refresh and reused afterwards with the current
        // editMode.
        if (examAdapter == null) {
            examAdapter = new ExamListAdapter(getActivity(), exams, this);
        } else {
            examAdapter.updateExams(exams, editMode);
        }
        listView.setAdapter(examAdapter);

        for (int i = 0; i < exams.size(); i++) {
            Exam exam = exams.get(i);
            // Status 0 and 1 count as unfinished. For example, exams with statuses 0, 1 and 2 give
            // 2 unfinished out of 3.
            if (exam.status == 0 || exam.status == 1) {
                unfinishedCount++;
            }
        }
        examCount = exams.size();
        unfinishedNumView.setText(String.valueOf(unfinishedCount));
        examNumView.setText(String.valueOf(examCount));

        // With no exams, edit mode is forced off and the add button enabled; MainActivity is told
        // the resulting mode in either case.
        if (exams.size() <= 0) {
            editMode = false;
            addButton.setEnabled(true);
        }
        ((MainActivity) getActivity()).setExamEditMode(editMode);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.exam_list_addBtn:
                // ensureActivated gates creation; when it returns false, nothing is created.
                if (((BaseActivity) getActivity()).ensureActivated()) {
                    createExam();
                }
                break;
            }
            // Logged for every click on this listener, whether or not an exam was created.
            MobclickAgent.onEvent(getActivity(), "event_exam_new");
        }
    };

    private void createExam() {
        // Creation stops at ten exams and shows a toast instead.
        if (exams.size() < 10) {
            tipView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // 创建试卷
            Exam exam = new Exam();
            if (exams.size() <= 0) {
                exam.title = "模拟试题卷一";
            } else {
                // Each later exam's title is derived from the title of the last exam in the list.
                exam.title = MiscUtils.getMockExamName(exams.get(exams.size() - 1).title);
            }
            exam.createDate = MiscUtils.formatDateTime(System.currentTimeMillis());
            // 考试时长3小时（毫秒）
            exam.time = String.valueOf(10800000);
            // Status 0, which refreshExams counts as unfinished, is why createCallback adds one to
            // unfinishedCount.
            exam.totalNum = 180;
            exam.status = 0;
            exam.type = 1;
            exam.correctScore = 0;
            exam.totalScore = 300;

            new ExamByIdTask(getActivity(), createCallback).execute(exam);
        } else {
            AppUtils.showShortToast(getActivity(), getActivity().getResources()
                .getString(R.string.exam_create_too_much));
        }
    }

    private BaseAsyncTask.Callback2 createCallback = new BaseAsyncTask.Callback2() {
        @Override
        public void onStart() {
            progressDialog = ProgressDialog.show(getActivity(), "",
                getResources().getString(R.string.exam_creating));
            // Not cancelable, so the user cannot leave the dialog while the exam is being saved.
            progressDialog.setCancelable(false);
        }

        @Override
        public void onResult(Object o) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Exam result = (Exam) o;
            // Only a saved exam with a positive id is appended. The counters are updated in place
            // instead of reloading from the database.
            if (result != null && result.id > 0) {
                exams.add(result);
                examAdapter.updateExams(exams, editMode);
                unfinishedCount++;
                examCount = exams.size();
                unfinishedNumView.setText(String.valueOf(unfinishedCount));
                examNumView.setText(String.valueOf(examCount));

                AppUtils.showShortToast(getActivity(), getResources().getString(R.string.exam_create_success));
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // In edit mode a tap opens nothing; the analytics event is still logged.
            if (!editMode) {
                selectedExam = (Exam) examAdapter.getItem(position);
                // 跳到试卷信息列表界面
                if (((BaseActivity) getActivity()).ensureActivated()) {
                    Intent intent = new Intent(getActivity(), ExamInfoListActivity.class);
                    intent.putExtra("exam", selectedExam);
                    // When the user returns, onResume reloads the list and counters.
                    startActivityForResult(intent, 1);
                }
            }
            MobclickAgent.onEvent(getActivity(), "event_exam_start");
        }
    };
}
