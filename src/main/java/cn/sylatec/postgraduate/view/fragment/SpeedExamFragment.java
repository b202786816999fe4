/*
 * Shows the user's speed exams in a pull-to-refresh list that extends page by page. Loading takes
 * two steps sharing listCallback. requestExamCount sets GETCOUNT and runs ExamCountTask; a
 * non-zero count sets the paging values, switches to GETLIST and runs ExamPageTask, and the
 * returned list is shown. examLoadState tells listCallback which result type to expect. Further
 * pages come from RecordDao through ExamPagingAdapter. The empty view's button creates an exam,
 * and handleExamStatus routes the result by status: open its questions, offer to continue, or
 * reload. currentExam and progressDialog are shared across these callbacks.
 */
package cn.sylatec.postgraduate.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.api.model.PageBean;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.task.ExamCountTask;
import cn.sylatec.postgraduate.api.task.ExamLatestTask;
import cn.sylatec.postgraduate.api.task.ExamPageTask;
import cn.sylatec.postgraduate.api.task.ExamRandomTask;
import cn.sylatec.postgraduate.api.task.QuestionFilterTask;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.BaseAsyncTask;
import cn.sylatec.postgraduate.view.activity.BaseActivity;
import cn.sylatec.postgraduate.view.adapter.LoadingFooterAdapter;
import cn.sylatec.postgraduate.view.adapter.SpeedExamListAdapter;
import cn.sylatec.postgraduate.view.question.QuestionActivity;
import cn.sylatec.postgraduate.view.questionlist.SpeedInfoListActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

public class SpeedExamFragment extends Fragment implements SwipeRefreshLayout
        .OnRefreshListener {

    private ListView listView;
    /**
     * Null until the first onViewCreated. As a field it survives view recreation, so later views
     * show it without refetching.
     */
    private List<Exam> exams;
    private SpeedExamListAdapter examAdapter;
    private PageBean pageBean;
    private SwipeRefreshLayout refreshLayout;
    private ExamPagingAdapter loadMoreAdapter;
    private View emptyView;
    /**
     * Created in createExamCallback.onStart only while null. The close paths in createExamCallback
     * and handleExamStatus reset it to null.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by createExamCallback, then read by handleExamStatus, the continue dialog and
     * questionsCallback.
     */
    private Exam currentExam;
    /**
     * Rows per page, used both to turn the count into pages and as the database page length.
     */
    private int pageSize = 10;
    /**
     * Must be set before each task that reports to listCallback, because the switch there relies
     * on it to cast the result.
     */
    private ExamLoadState examLoadState;

    View rootView;

    public static enum ExamLoadState {
        GETCOUNT, GETLIST;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageBean = new PageBean();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_speed_exam_list, null);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        // The refresh fires only after a pull of 300 pixels.
        refreshLayout.setDistanceToTriggerSync(300);

        /**配置刷新圆圈的颜色*/
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color
                .holo_green_light, android.R.color.holo_orange_light, android.R.color
                .holo_red_light);
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView) rootView.findViewById(R.id.fragment_news_list_listview);
        listView.setOnItemClickListener(itemClickListener);
        emptyView = rootView.findViewById(R.id.empty);
        bindEmptyButton();
        // The ListView shows emptyView whenever the adapter is empty; it holds the create-exam
        // button.
        listView.setEmptyView(emptyView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A first view starts loading; a recreated view shows the exams already held.
        if (exams == null) {
            exams = new ArrayList<>();
            startRefresh();
        } else {
            showExams();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void startRefresh() {
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the spinner and the count request start after onViewCreated returns.
                refreshLayout.setRefreshing(true);
                requestExamCount();
            }
        });
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Exam exam = exams.get(position);
            openSpeedInfo(exam);
        }
    };


    private void showExams() {
        if (examAdapter == null) {
            examAdapter = new SpeedExamListAdapter(getActivity(), exams);
            if (loadMoreAdapter == null) {
                loadMoreAdapter = new ExamPagingAdapter(getActivity(), examAdapter);
            }

        } else {
            examAdapter.setExams(exams);
        }
        listView.setAdapter(loadMoreAdapter);
        // Each show reattaches the wrapper and calls reset on it, as a new list replaces the old
        // one.
        loadMoreAdapter.reset();
    }


    @Override
    public void onRefresh() {
        requestExamCount();
    }

    private BaseAsyncTask.Callback2 listCallback = new BaseAsyncTask.Callback2() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(Object object) {
            if (object != null) {
                // In GETCOUNT the result is an Integer count; in GETLIST it is a List of Exam. A
                // wrong type ends up in that state's catch.
                switch (examLoadState) {
                    case GETCOUNT:
                        try {
                            int totalNum = (Integer) object;
                            if (totalNum != 0) {
                                // With pageSize 10 and current page 1, a count of 23 gives 3
                                // pages.
                                updatePaging(totalNum, pageSize, 1);
                                examLoadState = ExamLoadState.GETLIST;
                                // The state switches before the task starts, so this same callback
                                // reads the next result as a list.
                                new ExamPageTask(getActivity(), listCallback, pageBean).execute();

                            } else {
                                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                                    refreshLayout.setRefreshing(false);
                                }
                                // With zero exams the list is emptied, the adapter told, and no
                                // page task runs.
                                exams.clear();
                                if (examAdapter != null) {
                                    examAdapter.setExams(exams);
                                }
                                AppUtils.showShortToast(getActivity(), getActivity().getString(R
                                        .string.message_speed_exam_empty));
                            }
                        } catch (Exception e) {
                            examLoadState = ExamLoadState.GETLIST;
                            AppUtils.showShortToast(getActivity(), "异常情况1");
                        }
                        break;
                    case GETLIST:
                        if (refreshLayout != null && refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        try {
                            // The returned list replaces exams entirely, and showExams passes it
                            // to the adapter.
                            exams = (List<Exam>) object;
                            showExams();
                        } catch (Exception e) {
                            examLoadState = ExamLoadState.GETCOUNT;
                            AppUtils.showShortToast(getActivity(), "异常情况2");
                        }
                        break;
                }

            } else {
                // A null result in either step stops the spinner and shows a generic error toast.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                AppUtils.showShortToast(getActivity(), getActivity().getString(R.string
                        .unnormal_error));
            }
        }
    };

    private void requestExamCount() {
        // Set before execute, so the callback reads the coming result as a count.
        examLoadState = ExamLoadState.GETCOUNT;
        new ExamCountTask(getActivity(), listCallback).execute();
    }

    private void openSpeedInfo(Exam exam) {
        if (exam != null) {
            Bundle bundle = new Bundle();
            // The chosen exam is sent with type 8 to the info list screen.
            bundle.putInt("type", 8);
            bundle.putSerializable("exam", exam);
            ((BaseActivity) getActivity()).openActivity(SpeedInfoListActivity.class, bundle);
        }
    }

    /**
     * 更新分页的参数
     */
    private void updatePaging(int total, int size, int current) {
        pageBean.setTotal(total);
        pageBean.setCurrent(current);
        pageBean.setSize(size);
        // Rounds up. A total of 23 with size 10 leaves remainder 3, so 2 + 1 = 3 pages, while a
        // total of 20 gives exactly 2. The size here is always pageSize (10), so the division
        // never hits zero.
        pageBean.setTotalPage(pageBean.getTotal() % pageBean.getSize() == 0 ? pageBean.getTotal() /
                pageBean.getSize() : (pageBean.getTotal() / pageBean.getSize()) + 1);
    }

    private class ExamPagingAdapter extends LoadingFooterAdapter {
        private List<Exam> cachedExams;

        public ExamPagingAdapter(Context context, ListAdapter adapter) {
            super(context, adapter);
        }

        @Override
        protected boolean loadNextPage() throws Exception {
            // Pages after the first come from the database, not ExamPageTask. The offset is
            // (current - 1) * size, so current 2 reads rows 10 to 19.
            if (!pageBean.isLastPage()) {
                pageBean.getNextPage();
                examLoadState = ExamLoadState.GETLIST;
                cachedExams = RecordDao.getInstance(getActivity()).getQuestionDao().listFinishedExamsPage
                        ((pageBean.getCurrent() - 1) * pageBean.getSize(), pageBean
                                .getSize());
            }
            // True while the page counter is below totalPage; with current 3 of 3 paging stops.
            return pageBean.getCurrent() < pageBean.getTotalPage();
        }

        @Override
        protected void appendPage() {
            if (cachedExams != null && cachedExams.size() > 0) {
                exams.addAll(cachedExams);
                examAdapter.setExams(exams);
            }
            // Cleared so that one loaded page is appended only once.
            cachedExams = null;
        }
    }

    private void bindEmptyButton() {
        // The button lives inside emptyView, so within this class an exam is created only while
        // the list is empty.
        Button emptyButton = (Button) emptyView.findViewById(R.id.speed_exam_empty_btn);
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createExam();
            }
        });
    }

    public void createExam() {
        // Activated users get a random exam; others get the latest one. Both report to
        // createExamCallback.
        if (MyApplication.userConfig.isActivated()) {
            new ExamRandomTask(getActivity(), createExamCallback).execute();
        } else {
            new ExamLatestTask(getActivity(), createExamCallback).execute();
        }
    }

    private BaseAsyncTask.Callback2 createExamCallback = new BaseAsyncTask.Callback2() {
        @Override
        public void onStart() {
            // Only one dialog is created at a time, and it can't be cancelled, so the user waits
            // for the task.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getActivity(), "", getActivity()
                        .getResources().getString(R.string.exam_creating));
                progressDialog.setCancelable(false);
            }
        }

        @Override
        public void onResult(Object object) {
            currentExam = (Exam) object;
            // Only exams with a positive id are handled. Without one the progress dialog closes.
            if (currentExam != null && currentExam.id > 0) {
                handleExamStatus();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    };

    private void handleExamStatus() {
        // Any status other than 0, 1 or 2 only closes the progress dialog.
        switch (currentExam.status) {
            case 0://未做
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Questions already cached under the exam id open straight away; otherwise
                // QuestionFilterTask loads them and questionsCallback opens the screen.
                if (MyApplication.questionCache.get(currentExam.id) != null &&
                        MyApplication.questionCache.get(currentExam.id).size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 7);
                    bundle.putInt("position", -1);
                    bundle.putInt("examShowAnswerType", 0);
                    bundle.putSerializable("exam", currentExam);
                    ((BaseActivity) getActivity()).openActivity(QuestionActivity.class, bundle);
                } else {
                    // The exam's question ids, as text, and its id as a string are the task's two
                    // arguments.
                    new QuestionFilterTask(questionsCallback, getActivity()).
                            execute(currentExam.questionIds.toString(), String.valueOf
                                    (currentExam.id));
                }
                break;
            case 1://做了一半
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Only a positive button is set. It opens SpeedInfoListActivity with type 7 rather
                // than the question screen.
                String message = getActivity().getString(R.string.message_is_continue);
                MaterialDialog.Builder builder =
                        new MaterialDialog.Builder(getActivity());
                builder.title(getActivity().getString(R.string.prompt)).content(message);
                builder.positiveText(R.string.exam_continue_question).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 7);
                        bundle.putSerializable("exam", currentExam);
                        ((BaseActivity) getActivity()).openActivity(SpeedInfoListActivity.class,
                                bundle);
                    }
                });
                builder.show();
                break;
            case 2:  //做完了
                // A finished exam reloads the count and list from the start, then closes the
                // progress dialog below.
                requestExamCount();
            default:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                break;
        }
    }

    private BaseAsyncTask.Callback2 questionsCallback = new BaseAsyncTask.Callback2() {

        @Override
        public void onStart() {
        }


        @Override
        public void onResult(Object object) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A null or empty question list opens nothing.
            List<Question> listQuestions = (List<Question>) object;
            if (listQuestions != null && listQuestions.size() > 0) {
                // Cached under the exam id, so the next status-0 exam with this id skips
                // QuestionFilterTask.
                MyApplication.questionCache.put(currentExam.id, listQuestions);
                int totalNum = 0;
                // The total counts bodies, not questions. For example, three questions with 2, 1
                // and 4 bodies give 7, and totalScore gets the same number.
                for (Question question : listQuestions) {
                    totalNum += question.bodyList.size();
                }

                currentExam.totalNum = totalNum;
                currentExam.totalScore = totalNum;

                // The updated totals are saved before the question screen opens with the exam.
                RecordDao.getInstance(getActivity()).getQuestionDao().updateExam(currentExam);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 7);
                bundle.putInt("position", -1);
                bundle.putInt("examShowAnswerType", 0);
                bundle.putSerializable("exam", currentExam);
                ((BaseActivity) getActivity()).openActivity(QuestionActivity.class, bundle);
            }
        }
    };
}
