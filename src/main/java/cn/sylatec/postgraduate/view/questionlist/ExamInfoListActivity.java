/*
 * Exam info screen for one stored exam, built on ExamInfoActivity, whose exam, special, adapter,
 * context and selectedPosition fields it reads and writes. Its buttons start or resume the exam in
 * QuestionActivity, submit it, or open a review of its answers once submitted, and in special mode
 * a menu action wipes all progress. Submitting and clearing both write the exam through the
 * question DAO before the screen updates, and onResume refreshes the screen again after
 * QuestionActivity returns.
 */
package cn.sylatec.postgraduate.view.questionlist;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.model.QuestionBody;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.MiscUtils;
import cn.sylatec.postgraduate.view.question.QuestionActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ExamInfoListActivity extends ExamInfoActivity {

    @Override
    protected int getQuestionType() {
        return 4;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from QuestionActivity, so the screen reflects
        // the exam as it is at that moment.
        refreshExamInfo();
        MobclickAgent.onPageStart("page_exam");
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only special exams get the clear action.
        if (special)
            getMenuInflater().inflate(R.menu.special_exam_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.special_exam_menu_clear) {
            showClearDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing happens only after the user confirms; cancel just dismisses the dialog.
     */
    private void showClearDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(getString(R.string.prompt))
                .content(getResources().getString(R.string.exam_clear_tips))
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        clearExam();
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }


    /**
     * Returns the exam to status 0 with a fresh time value, removes its answer records, persists
     * it, and resets every cached question and body so no page shows a choice. The cache must hold
     * a list for exam.id when this runs.
     */
    private void clearExam() {
        exam.status = 0;
        // 10 hours in milliseconds
        exam.time = String.valueOf(10 * 60 * 60 * 1000);
        RecordDao.getInstance(context).getQuestionDao().deleteExamRecords(exam.id);
        RecordDao.getInstance(context).getQuestionDao().updateExam(exam);
        List<Question> questionList = MyApplication.questionCache.get(exam.id);
        for (Question question : questionList) {
            question.done = false;
            for (QuestionBody body : question.bodyList) {
                body.correct = false;
                // -1 matches no option position, so no row is ticked in single choice.
                body.answerIndex = -1;
                body.answerIndexSet.clear();
            }
        }
        refreshExamInfo();
    }

    /**
     * Shows a one-button dialog with the total and the formatted correct score; it only informs
     * and changes no state.
     */
    public void showExamResult(int totalScore, int correctScore) {
        String score = MiscUtils.formatScore(correctScore);
        String tipsMsg = String.format(getResources().getString(R.string.exam_over_result), totalScore, score);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(getString(R.string.prompt))
                .content(tipsMsg);
        builder.positiveText(R.string.confirm).show();
    }

    public void showCountResult(int totalNum, int correctNum) {
        String tipsMsg = String.format(getResources().getString(R.string.exam_over_count_result), totalNum, correctNum);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title(getString(R.string.prompt))
                .content(tipsMsg);
        builder.positiveText(R.string.confirm).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page_exam");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pack_up: {
                // Sets result code 1000, finishes, then applies the slide-out animation to that
                // finish.
                setResult(1000);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            }
            case R.id.exam_info_startView: {
                // A submitted exam (status 2) is not started again from here; the page opens at
                // position -1 and its result comes back under request 1000.
                if (exam.status != 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 4);
                    bundle.putInt("position", -1);
                    bundle.putBoolean("special", special);
                    bundle.putSerializable("exam", exam);
                    openActivityForResult(QuestionActivity.class, bundle, 1000);
                }
                break;
            }
            case R.id.exam_info_scoreView: {
                // Confirmation is asked only when the exam is unsubmitted and some questions are
                // unfinished; a submitted or fully done exam goes to the review branch instead.
                if (exam.status != 2 && exam.totalNum > exam.finishNum) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                    builder.title(getString(R.string.prompt))
                            .content(getResources().getString(R.string.exam_submit_incomplete_tips));
                    builder.positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Both totals come from the stored records, not from the cache, so
                            // only answers already saved count.
                            exam.correctNum = RecordDao.getInstance(context).getQuestionDao()
                                    .countCorrectRecords(exam.id);
                            exam.correctScore = RecordDao.getInstance(context).getQuestionDao()
                                    .sumCorrectScore(exam.id);
                            if (special)
                                showCountResult(exam.totalNum, exam.correctNum);
                            else
                                showExamResult(exam.totalScore, exam.correctScore);

                            // The list is given the results before status 2 is saved;
                            // updateButtons gets the new status, and selectedPosition is stored so
                            // the review branch can open at it through getPosition.
                            if (adapter != null)
                                adapter.setQuestionsWithResult(MyApplication.questionCache.get(exam.id));
                            exam.status = 2;
                            RecordDao.getInstance(context).getQuestionDao().updateExam(exam);
                            updateButtons(exam.status);
                            MyApplication.appConfigCache.savePosition(selectedPosition);
                        }
                    }).negativeText(R.string.cancel).show();
                } else {
                    exam.correctScore = RecordDao.getInstance(context).getQuestionDao()
                            .sumCorrectScore(exam.id);
                    // correctNum here is the value already on the exam; when every question was
                    // right there is nothing to review, so a toast takes the place of the review
                    // screen.
                    if (exam.totalNum == exam.correctNum) {
                        AppUtils.showShortToast(context, getString(R.string.exam_no_incorrect));
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 4);
                    bundle.putInt("position", MyApplication.appConfigCache.getPosition());
                    // The review opens at the saved position with examShowAnswerType -1 and
                    // without a result request.
                    bundle.putInt("examShowAnswerType", -1);
                    bundle.putSerializable("exam", exam);
                    openActivity(QuestionActivity.class, bundle);
                }
                break;
            }
        }
    }

}
