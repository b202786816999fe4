/*
 * Speed exam screen on ExamInfoActivity that obtains a new exam, loads its questions, opens it in
 * QuestionActivity, and submits or replaces it. loadQuestions picks ExamRandomTask or
 * ExamLatestTask from activation and try count; examCallback takes the returned exam into the exam
 * field and, when questionCache lacks its questions, runs QuestionFilterTask, whose
 * questionsCallback caches them, sets the totals and opens the exam. The progress dialog opened by
 * examCallback stays up across both tasks and is closed by whichever callback ends the chain.
 * After submission, the start button discards the exam through resetExam and runs the chain again.
 */
package cn.sylatec.postgraduate.view.questionlist;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.task.ExamLatestTask;
import cn.sylatec.postgraduate.api.task.ExamRandomTask;
import cn.sylatec.postgraduate.api.task.QuestionFilterTask;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.BaseAsyncTask;
import cn.sylatec.postgraduate.util.MiscUtils;
import cn.sylatec.postgraduate.view.activity.BaseActivity;
import cn.sylatec.postgraduate.view.activity.MainActivity;
import cn.sylatec.postgraduate.view.question.QuestionActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SpeedInfoListActivity extends ExamInfoActivity {

    private BaseAsyncTask.Callback2 examCallback = new BaseAsyncTask.Callback2() {

        @Override
        public void onStart() {
            // The null check keeps a second start from stacking another dialog; the dialog cannot
            // be cancelled, so only a callback closes it.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.exam_creating));
                progressDialog.setCancelable(false);
            }
        }

        @Override
        public void onResult(Object result) {
            // Only an exam with a positive id replaces the current one. Otherwise the current exam
            // stays and the progress dialog closes.
            Exam next = (Exam) result;
            if (next != null && next.id > 0) {
                exam = next;
                // With no cached questions, QuestionFilterTask gets the exam's question ids and
                // its id as strings, and the dialog stays open for questionsCallback to close.
                if (MyApplication.questionCache.get(exam.id) == null
                        || MyApplication.questionCache.get(exam.id).size() <= 0) {
                    new QuestionFilterTask(questionsCallback, context).execute(exam.questionIds.toString(), String.valueOf(exam.id));
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    startQuestionActivity();
                }
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        refreshExamInfo();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("page_speed");
    }

    public void showSpeedResult(int totalScore, int correctScore) {
        String score = MiscUtils.formatScore(correctScore);
        // The try count grows only while the first-exam flag is set; loadQuestions refuses new
        // exams to unactivated users once it reaches 3.
        if (MyApplication.userConfig.isFirstExam()) {
            MyApplication.userConfig.setTryCount(MyApplication.userConfig.getTryCount() + 1);
        }
        String tipsMsg = String.format(getResources().getString(R.string.exam_over_result_simple), totalScore, score);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.title("提示")
                .content(tipsMsg);
        // Confirming opens the review: type 7 at the saved position with examShowAnswerType -1.
        builder.positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 7);
                        bundle.putInt("position", MyApplication.appConfigCache.getPosition());
                        bundle.putInt("examShowAnswerType", -1);
                        bundle.putSerializable("exam", exam);
                        openActivity(QuestionActivity.class, bundle);
                    }
                })
                .show();
    }

    private BaseAsyncTask.Callback2 questionsCallback = new BaseAsyncTask.Callback2() {

        @Override
        public void onStart() {
        }

        @Override
        public void onResult(Object result) {
            // The dialog closes first, so it goes away even when no questions come back; in that
            // case the exam is not opened and nothing is saved.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            List<Question> questionList = (List<Question>) result;
            if (questionList != null && questionList.size() > 0) {
                MyApplication.questionCache.put(exam.id, questionList);
                // Each body counts once toward both totals: questions with 2, 1 and 4 bodies give
                // a totalNum and totalScore of 7.
                int bodySum = 0;
                for (Question question : questionList) {
                    bodySum += question.bodyList.size();
                }
                exam.totalNum = bodySum;
                exam.totalScore = bodySum;
                // The totals are stored before QuestionActivity opens with this exam.
                RecordDao.getInstance(context).getQuestionDao().updateExam(exam);
                startQuestionActivity();
            }
        }
    };

    public void loadQuestions() {
        // Activated users get ExamRandomTask; others get ExamLatestTask while tryCount is 0, 1 or
        // 2, and the activation dialog from 3 on. Both tasks report to examCallback.
        if (MyApplication.userConfig.isActivated()) {
            new ExamRandomTask(context, examCallback).execute();
        } else if (MyApplication.userConfig.getTryCount() < 3) {
            new ExamLatestTask(context, examCallback).execute();
        } else {
            showActivationDialog(context.getString(R.string.active_message_do));
        }
    }

    /**
     * Opens the current exam with type 7 at position -1 and expects a result under request 1000.
     */
    private void startQuestionActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", 7);
        bundle.putInt("position", -1);
        bundle.putSerializable("exam", exam);
        openActivityForResult(QuestionActivity.class, bundle, 1000);
    }

    /**
     * Discards the given exam before loading a new one. Activated users lose the first-exam flag
     * here, which stops later results from raising the try count. Stored records and the exam row
     * are deleted only at status 1; the cache entry is removed when present, so a later exam with
     * the same id is fetched anew by examCallback.
     */
    private void resetExam(Exam exam) {
        if (MyApplication.userConfig.isActivated() && MyApplication.userConfig.isFirstExam()) {
            MyApplication.userConfig.setFirstExam(false);
        }
        if (exam.status == 1) {
            RecordDao.getInstance(context).getQuestionDao().deleteExamRecords(exam.id);
            RecordDao.getInstance(context).getQuestionDao().deleteExam(exam.id);
        }
        List<Question> questionList = MyApplication.questionCache.get(exam.id);
        if (questionList != null && questionList.size() > 0) {
            MyApplication.questionCache.remove(exam.id);
        }
        loadQuestions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page_speed");
        MobclickAgent.onPause(this);
    }

    @Override
    protected int getQuestionType() {
        return 7;
    }

    @Override
    public void showActivationDialog(String message) {
        // Confirming sends the user to MainActivity page 4: directly when the context already is a
        // MainActivity, otherwise by setting the static currentPage before opening it. Declining
        // runs restartExam.
        new MaterialDialog.Builder(context)
                .title("提示")
                .content(message)
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).showPage(4);
                        } else {
                            MainActivity.currentPage = 4;
                            ((BaseActivity) context).openActivity(MainActivity.class, null);
                        }
                    }
                })
                .negativeText(R.string.exam_continue_question)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        restartExam();
                    }
                }).show();
    }


    /**
     * Deletes the records stored under exam id 0, sets the part index to 0, then loads again; for
     * an unactivated user past the try limit, this shows the activation dialog once more.
     */
    public void restartExam() {
        RecordDao.getInstance(context).getQuestionDao().deleteExamRecords(0);
        MyApplication.userConfig.setPartIndex(0);
        loadQuestions();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pack_up: {
                setResult(1000);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            }
            case R.id.exam_info_startView: {
                // The event is logged on every press, whether the exam resumes or is replaced.
                MobclickAgent.onEvent(context, "event_random_continue");
                if (exam.status != 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 7);
                    bundle.putInt("position", -1);
                    bundle.putSerializable("exam", exam);
                    openActivityForResult(QuestionActivity.class, bundle, 1000);
                } else {
                    // A submitted exam is replaced through resetExam unless examType is 8, in
                    // which case the press does nothing more.
                    if (examType != 8)
                        resetExam(exam);
                }
                break;
            }
            case R.id.exam_info_scoreView: {
                if (exam.status != 2 && exam.totalNum > exam.finishNum) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                    builder.title("提示")
                            .content(getResources().getString(R.string.exam_submit_incomplete_tips));
                    builder.positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            exam.correctNum = RecordDao.getInstance(context).getQuestionDao()
                                    .countCorrectRecords(exam.id);
                            // Here the score is the count of correct answers from
                            // countCorrectAnswers, passed on scaled by 10: 6 correct answers give
                            // 60, shown next to totalScore.
                            exam.correctScore = RecordDao.getInstance(context).getQuestionDao()
                                    .countCorrectAnswers(exam.id);
                            showSpeedResult(exam.totalScore, exam.correctScore * 10);
                            // The list gets the results before status 2 is saved, and the stored
                            // position is the one the review branches open at.
                            if (adapter != null)
                                adapter.setQuestionsWithResult(MyApplication.questionCache.get(exam.id));
                            exam.status = 2;
                            RecordDao.getInstance(context).getQuestionDao().updateExam(exam);
                            updateButtons(exam.status);
                            MyApplication.appConfigCache.savePosition(selectedPosition);
                        }
                    }).negativeText(R.string.cancel).show();
                } else {
                    // Reached when the exam is submitted or no question is unfinished; it opens
                    // the review at the saved position.
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 7);
                    bundle.putInt("position", MyApplication.appConfigCache.getPosition());
                    bundle.putInt("examShowAnswerType", -1);
                    bundle.putSerializable("exam", exam);
                    openActivity(QuestionActivity.class, bundle);
                }
                break;
            }
        }
    }

}
