/*
 * Start screen for practising one exam. It shows the exam's remaining time, done count and status,
 * plus a grid of its question groups. The ExamInfo, a special flag and a type come from the
 * intent. Question groups come from the in-memory MyApplication.examQuestions map keyed by exam
 * id, or are loaded into ExamLoadCallback by SpecialExamTask or ExamTask. Status 0, 1 and 2 choose
 * the status texts, and status 2 also puts the grid in review mode. Progress is saved through
 * SqliteManager's exam DAO on reset and when a child screen returns with request code 1000, and
 * onResume refreshes the screen from the exam object and the database.
 */
package cn.sylatec.postgraduate.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.adapter.ExamGridAdapter;
import cn.sylatec.postgraduate.db.SqliteManager;
import cn.sylatec.postgraduate.net.model.ExamInfo;
import cn.sylatec.postgraduate.net.model.Question;
import cn.sylatec.postgraduate.net.model.QuestionGroup;
import cn.sylatec.postgraduate.net.task.ExamTask;
import cn.sylatec.postgraduate.net.task.SpecialExamTask;
import cn.sylatec.postgraduate.util.TaskCallback;
import cn.sylatec.postgraduate.util.TimeUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * @Description: 信息列表。刷题的start activity。
 */
public class ExamInfoListActivity extends BaseActivity {

    /**
     * Replaced by the copy returned in onActivityResult, so later saves write that returned state.
     */
    ExamInfo exam;
    private TextView timeView;
    private TextView statusView;
    private TextView hintView;
    private TextView countView;
    GridView gridView;
    private int type;
    /**
     * Picks SpecialExamTask over ExamTask when no groups are cached, and decides whether the
     * options menu is inflated.
     */
    boolean special = false;
    ExamGridAdapter adapter;
    /**
     * Last position reported back by the question screen; -1 when the result carries no position.
     */
    int position;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2130968621);
        loadExam();
    }

    private void loadExam() {
        special = getIntent().getBooleanExtra("special", false);
        exam = (ExamInfo) getIntent().getSerializableExtra("exam");
        type = getIntent().getIntExtra("type", 0);
        // Expects the "exam" extra; its title is used at once, so a missing extra fails here.
        setupActionBar(exam.title, true);
        countView = (TextView) findViewById(R.id.count);
        statusView = (TextView) findViewById(R.id.status);
        hintView = (TextView) findViewById(R.id.exam_hint);
        timeView = (TextView) findViewById(R.id.time);
        gridView = (GridView) findViewById(R.id.gridview);
        statusView.setOnClickListener(clickListener);
        hintView.setOnClickListener(clickListener);
        // Cached groups are reused only when this exam id maps to a non-empty list; a missing or
        // empty list starts a fresh load.
        if (MyApplication.examQuestions.get(exam.id) != null
                && ((List) MyApplication.examQuestions.get(exam.id)).size() > 0) {
            // The adapter is created only once; later data changes go through setData or
            // setReviewData.
            if (adapter == null) {
                adapter = new ExamGridAdapter(
                        context, (List) MyApplication.examQuestions.get(exam.id));
            }
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(itemClickListener);
            updateStatusText(exam.status);
            // Status 2 switches the grid to review data.
            if (exam.status == 2) {
                adapter.setReviewData((List) MyApplication.examQuestions.get(exam.id));
            }

        } else if (special) {
            SpecialExamTask specialTask = new SpecialExamTask(
                    callback, context);
            // The special task takes the category id and the exam id, both as strings.
            specialTask.execute(String.valueOf(exam.categoryId),
                    String.valueOf(exam.id));
        } else {
            ExamTask examTask = new ExamTask(callback,
                    context);
            // The regular task takes the question id collection rendered with toString, plus the
            // exam id.
            examTask.execute(exam.questionIds.toString(),
                    String.valueOf(exam.id));
        }
    }

    private TaskCallback callback = new ExamLoadCallback(this);
    private View.OnClickListener clickListener = new ExamStatusClickListener(this);

    private void refreshExamInfo() {
        // timeLeft is stored as a string and must parse as a long; onResume runs this right after
        // onCreate, so a non-numeric value throws here.
        timeView.setText(TimeUtils.formatTime(Long
                .parseLong(exam.timeLeft)));
        // The done count is read again from the database on every refresh, so answers saved on
        // another screen show up on return.
        exam.doneCount = SqliteManager.getInstance(context).getExamDao()
                .getDoneCount(exam.id);
        // With 3 done out of 20 the label reads "3/20)".
        countView.setText("" + exam.doneCount + "/" + exam.total
                + ")");
        updateStatusText(exam.status);
        // adapter stays null until groups are bound, and until then only the labels change.
        if (adapter != null) {
            if (exam.status == 2) {
                adapter.setReviewData((List) MyApplication.examQuestions.get(exam.id));
            } else {
                adapter.setData((List) MyApplication.examQuestions.get(exam.id));
            }
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new ExamItemClickListener(this);

    /**
     * Values other than 0, 1 and 2 leave both labels untouched.
     */
    public void updateStatusText(int status) {
        switch (status) {
            case 0:
                statusView.setText(getResources().getString(
                        2131099870));
                hintView.setText(getResources().getString(
                        2131099871));
                statusView.setTextColor(Color.BLACK);
                hintView.setTextColor(Color.BLACK);
                break;
            case 1:
                statusView.setText(getResources().getString(
                        2131099852));
                hintView.setText(getResources().getString(
                        2131099871));
                statusView.setTextColor(Color.BLACK);
                hintView.setTextColor(Color.BLACK);
                break;
            case 2:
                statusView.setText(getResources().getString(
                        2131099870));
                hintView.setText(getResources().getString(
                        2131099850));
                // Only status 2 turns the status label grey; states 0 and 1 paint it black.
                statusView.setTextColor(0xFFCBCFD1);
                hintView.setTextColor(Color.BLACK);
                break;
            default:
                break;
        }
    }

    /**
     * Reset confirmation built with the material-dialogs builder; ResetConfirmListener and
     * ResetCancelListener both receive this activity.
     */
    private void showDeleteDialog() {
        com.afollestad.materialdialogs.b_2 builder = new com.afollestad.materialdialogs.b_2(
                context);
        builder.b(("")).a(
                getResources().getString(2131099849));
        builder.b("", new ResetConfirmListener(this));
        builder.a(getString(2131099826), new ResetCancelListener(this));
        builder.b();
    }

    /**
     * Clears progress in a fixed order: status and time are reset, stored answers are deleted, the
     * exam row is saved, then every cached question is reset and the screen refreshed.
     */
    final void resetExam() {
        exam.status = 0;
        // Stored as a string, the same form refreshExamInfo parses.
        exam.timeLeft = String.valueOf(36000000);
        SqliteManager.getInstance(context).getExamDao()
                .clearAnswers(exam.id);
        SqliteManager
                .getInstance(context).getExamDao()
                .saveExam(exam);
        // Requires a cached group list for this exam; if there is none, the loop throws before
        // refreshExamInfo runs.
        for (QuestionGroup group : (List<QuestionGroup>) MyApplication.examQuestions
                .get(exam.id)) {
            group.done = false;
            for (Question question : (List<Question>) group.questions) {
                question.answered = false;
                // Together with answered = false, the -1 index and the cleared option list return
                // each question to its unanswered state.
                question.selectedIndex = -1;
                question.selectedOptions.clear();
            }
        }
        refreshExamInfo();
    }

    public void showLimitDialog(int count, int seconds) {
        // The seconds are turned into text first, then inserted with count into the message
        // resource.
        String limitText = TimeUtils.formatDuration(seconds);
        String message = String.format(getResources().getString(
                2131099865), count, limitText);
        com.afollestad.materialdialogs.b_2 builder = new com.afollestad.materialdialogs.b_2(
                context);
        builder.b(("")).a(message);
        builder.b("", new ExamLimitDialogListener(this)).b();

    }

    public void showCountDialog(int count, int total) {
        String message = String.format(getResources().getString(
                2131099864), count, total);
        com.afollestad.materialdialogs.b_2 builder = new com.afollestad.materialdialogs.b_2(
                context);
        builder.b(("")).a(message);
        builder.b("", new ExamCountDialogListener(this)).b();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1000 is handled, and the result code is not checked.
        if (requestCode != 1000)
            return;
        // With no data, the previous exam and position stay as they were.
        if (data != null) {
            exam = (ExamInfo) data
                    .getSerializableExtra("exam");
            position = data.getIntExtra("position", -1);
        }
        // Review mode also moves the shared examState to the returned position.
        if (exam.status == 2) {
            adapter.setReviewData((List) MyApplication.examQuestions.get(exam.id));
            MyApplication.examState.setCurrentPosition(position);
        } else {
            adapter.setData((List) MyApplication.examQuestions.get(exam.id));
        }
        // Saved after every handled return, even when no data came back.
        SqliteManager.getInstance(context).getExamDao()
                .saveExam(exam);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only special exams get this menu.
        if (special)
            getMenuInflater().inflate(2131623944, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // action_settings opens the reset confirmation.
        if (id == R.id.action_settings) {
            showDeleteDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Together with onResume this brackets the "page_exam" page for MobclickAgent analytics.
        MobclickAgent.onPageEnd("page_exam");
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshExamInfo();
        MobclickAgent.onPageStart("page_exam");
    }

}
