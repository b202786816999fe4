/*
 * Drives the home expandable list. Group 0 is a single "random exam" row with its own layout. The
 * other groups are test headers whose children are categories with done/total counts. The start
 * row calls startRandomExam, which picks a task by activation state and try count; its Exam
 * arrives in examCallback. Depending on the first-exam flag and the exam status, examCallback
 * restarts, offers to continue, or opens the exam. When questions are not cached, it loads them
 * through questionsCallback, which caches them, fixes the totals, saves the exam and opens
 * QuestionActivity. The two callbacks share currentExam and progressDialog.
 */
package cn.sylatec.postgraduate.view.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Category;
import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.model.Test;
import cn.sylatec.postgraduate.api.task.ExamLatestTask;
import cn.sylatec.postgraduate.api.task.ExamRandomTask;
import cn.sylatec.postgraduate.api.task.QuestionFilterTask;
import cn.sylatec.postgraduate.database.DatabaseManager;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.BaseAsyncTask;
import cn.sylatec.postgraduate.view.activity.BaseActivity;
import cn.sylatec.postgraduate.view.activity.CategoryActivity;
import cn.sylatec.postgraduate.view.activity.MainActivity;
import cn.sylatec.postgraduate.view.question.QuestionActivity;
import cn.sylatec.postgraduate.view.questionlist.SpeedInfoListActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TestListAdapter extends BaseExpandableListAdapter {
    private Context                 context;
    private LayoutInflater          inflater;
    private List<Test>              tests;
    /**
     * Set from each examCallback result. startExam, questionsCallback and the continue/restart
     * dialog buttons all read it.
     */
    private Exam                    currentExam;
    /**
     * Shared by both callbacks. It is shown when an exam is requested, and dismissed and nulled
     * once questions load, the continue dialog appears or no exam can start.
     */
    protected ProgressDialog        progressDialog;

    // 开始考试
    private BaseAsyncTask.Callback2 examCallback = new BaseAsyncTask.Callback2() {
        @Override
        public void onStart() {
            // A restart issues a new request while the dialog may still be showing. The null check
            // then reuses that dialog instead of stacking a second one.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(
                        R.string.exam_creating));
                progressDialog.setCancelable(false);
            }
        }

        @Override
        public void onResult(Object result) {
            currentExam = (Exam) result;
            // An activated user's first exam is always regenerated, whatever its status.
            // restartExam clears the flag, so the next result goes through startExam instead.
            if (currentExam != null && MyApplication.userConfig.isActivated() && MyApplication.userConfig.isFirstExam()) {
                restartExam(currentExam);
            } else {
                // A null exam or a non-positive id starts nothing and closes the progress dialog.
                if (currentExam != null && currentExam.id > 0) {
                    startExam();
                } else if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    };

    private BaseAsyncTask.Callback2 questionsCallback = new BaseAsyncTask.Callback2() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(Object result) {
            // The dialog is closed before the result is checked, so a null or empty list just
            // closes it and opens nothing.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            List<Question> questions = (List<Question>) result;
            if (questions != null && questions.size() > 0) {
                // Keyed by exam id. startExam case 0 later reads this entry to skip reloading.
                MyApplication.questionCache.put(currentExam.id, questions);

                // 计算总题数
                int questionCount = 0;
                for (Question question : questions) {
                    // Counts question bodies, not questions. Questions with 1, 2 and 5 bodies give
                    // totalNum and totalScore of 8.
                    questionCount += question.bodyList.size();
                }
                currentExam.totalNum = questionCount;
                currentExam.totalScore = questionCount;
                // Stores the new totals so list screens that read the exam later see them.
                RecordDao.getInstance(context).getQuestionDao().updateExam(currentExam);
                // 启动考试界面
                Bundle bundle = new Bundle();
                // These are the same extras that startExam case 0 sends, so both paths open the
                // exam screen the same way.
                bundle.putInt("type", 7);
                bundle.putInt("position", -1);
                bundle.putInt("examShowAnswerType", 0);
                bundle.putSerializable("exam", currentExam);
                ((BaseActivity) context).openActivity(QuestionActivity.class, bundle);
            }
        }
    };

    public TestListAdapter(Context context, List<Test> newTests) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tests = newTests;
    }

    @Override
    public int getGroupCount() {
        return tests.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A test without categories has no children, so getChildView is never asked for one.
        return tests.get(groupPosition).categories == null ? 0 : tests.get(groupPosition).categories.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return tests.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return tests.get(groupPosition).categories == null ? null : tests.get(groupPosition).categories
                .get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        // The random-exam row is re-inflated on every call and ignores convertView. Only the other
        // groups use the holder.
        if (getGroupType(groupPosition) == 0) {
            // 随机组卷
            convertView = inflater.inflate(R.layout.home_list_item_start, parent, false);
            RelativeLayout startView = (RelativeLayout) convertView.findViewById(R.id.home_list_item_start_center);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.home_list_item_iconView);
            TextView titleView = (TextView) convertView.findViewById(R.id.home_list_item_titleView);

            Test test = tests.get(groupPosition);
            iconView.setImageResource(test.iconId);
            titleView.setText(test.title);

            // A new listener is attached on every bind, since the view is rebuilt each time.
            startView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    startRandomExam();

                    // umeng event
                    MobclickAgent.onEvent(context, "event_random_start");
                }
            });
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.home_list_item, parent, false);
                holder = new GroupViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.home_list_item_iconView);
                holder.titleView = (TextView) convertView.findViewById(R.id.home_list_item_titleView);
                holder.indicatorView = (ImageView) convertView.findViewById(R.id.home_list_item_indicator);
                holder.headerLine = convertView.findViewById(R.id.home_list_item_header_line);
                holder.footerLine = convertView.findViewById(R.id.home_list_item_footer_line);

                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            Test test = tests.get(groupPosition);

            // Only group 1 reaches this branch with groupPosition ≤ 1, so it alone keeps the
            // header line. Groups 2 and beyond hide it.
            if (groupPosition > 1) {
                holder.headerLine.setVisibility(View.GONE);
            } else {
                holder.headerLine.setVisibility(View.VISIBLE);
            }
            holder.iconView.setImageResource(test.iconId);
            holder.titleView.setText(test.title);

            if (isExpanded) {
                holder.indicatorView.setVisibility(View.VISIBLE);
                holder.footerLine.setVisibility(View.VISIBLE);
            } else {
                holder.indicatorView.setVisibility(View.INVISIBLE);

                // When collapsed, the footer line is hidden only on the last group; an expanded
                // group always shows it.
                if (groupPosition == getGroupCount() - 1) {
                    holder.footerLine.setVisibility(View.GONE);
                } else {
                    holder.footerLine.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        CategoryViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.category_list_item, null);

            holder = new CategoryViewHolder();
            holder.centerLayout = (RelativeLayout) convertView.findViewById(R.id.category_list_item_center);
            holder.nameView = (TextView) convertView.findViewById(R.id.category_list_item_nameView);
            holder.numView = (TextView) convertView.findViewById(R.id.category_list_item_numView);

            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        // Safe to index because getChildrenCount reports 0 children when categories is null.
        final Category category = tests.get(groupPosition).categories.get(childPosition);
        if (category != null) {
            holder.nameView.setText(DatabaseManager.getInstance(context).getCategoryName(category.cateNo));
            // Both counts are re-queried on each bind and stored on the Category before being
            // shown as done/total.
            category.doneNum = RecordDao.getInstance(context).countRecords(category.cateNo);
            category.totalNum = DatabaseManager.getInstance(context).countQuestionBodiesByCateNo(category.cateNo);
            holder.numView.setText(category.doneNum + "/" + category.totalNum);
            holder.centerLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // context is assumed to be a BaseActivity. Nothing opens unless
                    // ensureActivated returns true.
                    if (((BaseActivity) context).ensureActivated()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("cateNo", category.cateNo);
                        bundle.putString("title", category.name);
                        ((BaseActivity) context).openActivity(CategoryActivity.class, bundle);
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public int getGroupTypeCount() {
        // Two group types keep the start-row layout and the header layout in separate recycling
        // pools.
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // 随机组卷为单独类型
        return groupPosition == 0 ? 0 : 1;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; taps are handled by the listener on centerLayout instead.
        return false;
    }

    private class GroupViewHolder {
        public ImageView iconView;
        public TextView  titleView;
        public ImageView indicatorView;
        public View      headerLine;
        public View      footerLine;
    }

    private class CategoryViewHolder {
        public RelativeLayout centerLayout;
        public TextView       nameView;
        public TextView       numView;
    }

    /*
     * 随机组卷
     */
    public void startRandomExam() {
        // Activated users get ExamRandomTask. Others get ExamLatestTask while getTryCount is 0, 1
        // or 2, and the activation dialog from 3 on. Both tasks report to examCallback.
        if (MyApplication.userConfig.isActivated() == true) {
            new ExamRandomTask(context, examCallback).execute();
        } else {
            if (MyApplication.userConfig.getTryCount() < 3) {
                new ExamLatestTask(context, examCallback).execute();
            } else {
                // 提示激活
                String message = context.getString(R.string.active_message_do);
                showMessageDialog(message);
            }
        }
    }

    private void startExam() {
        // 0 uses cached questions, or loads them when the cache has none. 1 offers continue or
        // regenerate. 2 regenerates. Any other status only closes the progress dialog.
        switch (currentExam.status) {
        case 0:
            // A cached list that is empty counts as missing, and the questions are fetched again.
            if (MyApplication.questionCache.get(currentExam.id) == null
                    || MyApplication.questionCache.get(currentExam.id).size() <= 0) {
                // The fetched list comes back to questionsCallback, which dismisses the still-open
                // progress dialog.
                new QuestionFilterTask(questionsCallback, context).execute(currentExam.questionIds.toString(), String
                        .valueOf(currentExam.id));
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // 启动考试界面
                Bundle bundle = new Bundle();
                bundle.putInt("type", 7);
                bundle.putInt("position", -1);
                bundle.putInt("examShowAnswerType", 0);
                bundle.putSerializable("exam", currentExam);
                ((BaseActivity) context).openActivity(QuestionActivity.class, bundle);
            }
            break;
        case 1:
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            String message = context.getString(R.string.message_is_continue);
            MaterialDialog.Builder progressBuilder = new MaterialDialog.Builder(context);
            progressBuilder.title(context.getString(R.string.prompt))//
                    .content(message);
            // Continuing opens SpeedInfoListActivity with only type and exam, not the question
            // screen directly.
            progressBuilder.positiveText(R.string.exam_continue_question).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 7);
                    bundle.putSerializable("exam", currentExam);
                    ((BaseActivity) context).openActivity(SpeedInfoListActivity.class, bundle);
                }
            });
            progressBuilder.negativeText("重新出题").onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    restartExam(currentExam);
                }
            });
            progressBuilder.show();
            break;
        case 2:
            restartExam(currentExam);
            break;
        default:
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            break;
        }
    }

    // 重新考试
    private void restartExam(Exam exam) {
        // Clearing the flag stops examCallback from sending the next generated exam straight back
        // here in a loop.
        if (MyApplication.userConfig.isActivated() && MyApplication.userConfig.isFirstExam()) {
            MyApplication.userConfig.setFirstExam(false);
        }
        // Only a status 1 exam has its records and its stored row deleted. Other statuses keep
        // them.
        if (exam.status == 1) {
            RecordDao.getInstance(context).getQuestionDao().deleteExamRecords(exam.id);
            RecordDao.getInstance(context).getQuestionDao().deleteExam(exam.id);
        }
        List<Question> questions = MyApplication.questionCache.get(exam.id);
        if (questions != null && questions.size() > 0) {
            MyApplication.questionCache.remove(exam.id);
        }
        // The new exam goes through examCallback again, and any progress dialog still open is
        // reused there.
        startRandomExam();
    }

    /*
     * 显示激活的提示
     */
    public void showMessageDialog(String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(context.getString(R.string.prompt))//
                .content(message).positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        if(context instanceof MainActivity){
                            ((MainActivity)context).showPage(4);
                        } else {
                            // The target page travels through this static field, because the
                            // bundle passed along is null.
                            MainActivity.currentPage = 4;
                            ((BaseActivity)context).openActivity(MainActivity.class, null);
                        }
                    }
                }).negativeText(R.string.exam_continue_question).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        startFirstPart();
                    }
                }).show();
    }

    /**
     * Clears records stored under exam id 0 and exams titled with the part_1 string, resets
     * partIndex to 0, then requests an exam through startRandomExam.
     */
    public void startFirstPart() {
        RecordDao.getInstance(context).getQuestionDao().deleteExamRecords(0);
        RecordDao.getInstance(context).getQuestionDao().deleteExamByTitle(context.getString(R.string.part_1));
        MyApplication.userConfig.setPartIndex(0);
        startRandomExam();
    }
}
