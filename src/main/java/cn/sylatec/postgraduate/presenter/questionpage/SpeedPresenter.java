/*
 * Runs an exam session in the question pager. The constructor resumes or starts the exam, starts a
 * one-second Timer unless the exam is finished, takes the questions from
 * MyApplication.questionCache, picks the start page and installs an ExamPagerAdapter. Each timer
 * tick runs on the Timer thread, updates exam.time (down, or up for type 7) and posts to
 * timerHandler, which refreshes progressText and, when a countdown runs out with questions left,
 * finishes the exam. loadData counts answered records and finishes the exam once all are done.
 * finishExam scores the exam, shows the result dialog, stops the timer and saves the exam as
 * finished.
 */
package cn.sylatec.postgraduate.presenter.questionpage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.model.QuestionBody;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.MiscUtils;
import cn.sylatec.postgraduate.util.model.BooleanHolder;
import cn.sylatec.postgraduate.util.model.CacheSource;
import cn.sylatec.postgraduate.view.question.adapter.ExamPagerAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SpeedPresenter extends ActionbarQuestionModel {

  /**
   * special switches the result to a count of correct questions out of the total. showAnswerType
   * stays 0 unless a finished exam is reopened, and a negative value pages only incorrect bodies,
   * starting from the first page.
   */
  private boolean special = false;
  private int showAnswerType = 0;

  public SpeedPresenter(FragmentActivity activity, Bundle bundle, ActionbarQuestionModel.Callback
      callback) {
    super(activity, bundle, callback);

    special = bundle.getBoolean("special");

    // status: 0 = not started, 1 = in progress, 2 = finished
    if (exam.status != 2) {
      if (exam.status == 0) {
        exam.status = 1;
      }
      // A new Timer is created on every construction. timerTask already exists here because field
      // initializers run before the constructor body, and release cancels it.
      Timer timer = new Timer();
      timer.schedule(timerTask, 0, 1000);
    } else {
      showAnswerType = bundle.getInt("examShowAnswerType");
    }

    List<Question> questions = MyApplication.questionCache.get(exam.id);
    if (questions == null) {
      // Nothing cached for the exam (a new process): it opens as an exam without questions.
      questions = new ArrayList<>();
    }
    // A negative showAnswerType restarts at the first page. Otherwise the bundle position is used.
    if (showAnswerType < 0 && questions.size() > 0) {
      this.currentPosition = 0;
    } else {
      this.currentPosition = bundle.getInt("position");
    }

    // Only a negative position triggers the search for the first question not yet done.
    if (this.currentPosition < 0) {
      this.currentPosition = findStartPosition(this.currentPosition, questions);
    }

    // In the negative-showAnswerType case, only questions with at least one incorrect body are
    // paged.
    if (showAnswerType < 0) {
      showQuestions(filterIncorrectBodies(questions), type);
    } else {
      showQuestions(questions, type);
    }

    // exam.time must parse as a long, or this throws NumberFormatException.
    progressText.set(MiscUtils.formatDuration(Long.parseLong(exam.time)));
    int total = this.questions.size();
    int current = this.currentPosition + 1;
    pageCounter.set(current + "/" + total);
  }

  @Override protected void showQuestions(List<Question> questions, int type) {
    super.questions.clear();
    // A null or empty list leaves the shared list empty, so no adapter is installed.
    if (questions != null && questions.size() != 0) {
      super.questions.addAll(questions);
    }

    if (super.questions == null || super.questions.size() == 0 || callback == null) {
      return;
    }

    // ExamPagerAdapter receives the exam as well as the questions.
    ExamPagerAdapter pagerAdapter = new ExamPagerAdapter(activity.getSupportFragmentManager
        (), questions, type, exam);
    callback.setPagerAdapter(pagerAdapter, this, currentPosition);
  }

  @Override public void loadData() {
    // Starting the exam here also persists the status, whereas the constructor changes it only in
    // memory.
    if (exam.status == 0) {
      exam.status = 1;
      RecordDao.getInstance(activity).getQuestionDao().updateExam(exam);
    }

    int total = exam.totalNum;
    // finishNum is refreshed from the stored records on each call. For example, with totalNum 20
    // and 20 records the exam finishes now; with 19, a BooleanHolder(false) is posted on the
    // default EventBus 200 ms later.
    exam.finishNum = RecordDao.getInstance(activity).getQuestionDao().countExamRecords(exam.id);
    int complete = exam.finishNum;
    // An exam with status 2 is never finished again here.
    if (exam.status != 2) {
      if (complete >= total) {
        finishExam();
      } else {
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
          @Override public void run() {
            EventBus.getDefault().post(new BooleanHolder(false));
          }
        }, 200);
      }
    }
  }

  private void finishExam() {
    // Type 7 scores by counting correct answers, and other types by summing the stored scores.
    int correct = RecordDao.getInstance(activity).getQuestionDao().countCorrectRecords(exam.id);
    exam.correctNum = correct;
    // type 7 is the timed test mode
    if (type == 7) {
      exam.correctScore = RecordDao.getInstance(activity).getQuestionDao().countCorrectAnswers(exam.id);
    } else {
      exam.correctScore = RecordDao.getInstance(activity).getQuestionDao().sumCorrectScore(exam.id);
    }
    // Type 7 scales the count by 10, so 6 correct answers show as 60 against totalScore. Special
    // exams show correct questions out of totalNum.
    if (type == 7) {
      showResult(exam.totalScore, exam.correctScore * 10);
    } else {
      if (special) {
        showResult(exam.totalNum, exam.correctNum);
      } else {
        showResult(exam.totalScore, exam.correctScore);
      }
    }
    // cancel stops later ticks. The updated exam, including correctNum and correctScore, is then
    // written with status 2.
    timerTask.cancel();
    exam.status = 2;
    RecordDao.getInstance(activity).getQuestionDao().updateExam(exam);
  }

  private List<Question> filterIncorrectBodies(List<Question> questions) {
    // Builds new Question objects that hold only the bodies whose correct flag is false, leaving
    // the original questions unchanged. Questions without bodies, or with every body correct, are
    // dropped, and only the listed fields are copied to the new objects.
    List<Question> filteredList = new ArrayList<>();
    for (Question question : questions) {
      if (question == null || question.bodyList == null || question.bodyList.size() <= 0) {
        continue;
      }

      Question aQuestion = new Question();
      aQuestion.bodyList = new ArrayList<>();
      for (int i = 0, size = question.bodyList.size(); i < size; i++) {
        QuestionBody body = question.bodyList.get(i);
        if (!body.correct) {
          aQuestion.bodyList.add(body);
        }
      }

      if (aQuestion.bodyList.size() > 0) {
        aQuestion.id = question.id;
        aQuestion.cateNo = question.cateNo;
        aQuestion.cateName = question.cateName;
        aQuestion.title = question.title;
        aQuestion.comment = question.comment;
        aQuestion.type = question.type;
        aQuestion.year = question.year;
        aQuestion.tag = question.tag;
        aQuestion.questionType = question.questionType;
        aQuestion.done = question.done;
        filteredList.add(aQuestion);
      }
    }
    return filteredList;
  }

  private int findStartPosition(int currentPosition, List<Question> questions) {
    // The start is clamped into the list. With an empty list it becomes -1 and is returned as is.
    if (currentPosition < 0) {
      currentPosition = 0;
    }
    if (currentPosition >= questions.size()) {
      currentPosition = questions.size() - 1;
    }

    // Walks forward to the first question not marked done. The loop stops before the last index,
    // so when everything from the start is done it lands on the last question. For example, done
    // flags true, true, false, true starting from 0 give 2, and three questions all done also give
    // 2.
    for (int index = currentPosition; index < questions.size() - 1; index++) {
      Question question = questions.get(index);
      if (!question.done) {
        currentPosition = index;
        break;
      }
      currentPosition = index + 1;
    }

    return currentPosition;
  }

  private TimerTask timerTask = new TimerTask() {

    @Override public void run() {
      // In a countdown, each tick subtracts 1000 while more than 1000 remains. Type 7 instead
      // counts up by 1000 per tick, with no limit.
      if (Long.parseLong(exam.time) > 1000 && type != 7) {
        exam.time = String.valueOf(Long.parseLong(exam.time) - 1000);
      } else {
        if (type == 7) {
          exam.time = String.valueOf(Long.parseLong(exam.time) + 1000);
        } else {
          // When a countdown runs out, the exam ends with a toast only if questions remain
          // unanswered. If all are answered, the task keeps running and only refreshes the
          // display.
          int nums = exam.totalNum;
          exam.finishNum = RecordDao.getInstance(activity).getQuestionDao().countExamRecords(exam.id);
          if (exam.finishNum < nums) {
            // Work that touches toasts, dialogs and bound fields is sent to timerHandler instead
            // of running on the Timer thread.
            timerHandler.sendEmptyMessage(3);
            cancel();
          }
        }
      }
      timerHandler.sendEmptyMessage(2);
    }
  };

  /**
   * The no-argument Handler binds to the looper of the thread that constructs the presenter, and
   * messages 2 and 3 are handled there.
   */
  private Handler timerHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
      if (msg.what == 2) {
        progressText.set(MiscUtils.formatDuration(Long.parseLong(exam.time)));
      }
      if (msg.what == 3) {
        AppUtils.showShortToast(activity, activity.getString(R.string.message_exam_end));
        finishExam();
      }
    }
  };

  @Override public void release() {
    super.release();
    // Cancelling the task stops the ticks and the end-of-countdown handling once the screen is
    // released.
    timerTask.cancel();
  }

  public void showResult(int nums, int correct) {
    String correctFormat = MiscUtils.formatScore(correct);
    String msg;
    if (type == 7) {
      // Each finished type 7 exam adds one to the stored try count before the dialog is built.
      MyApplication.userConfig.setTryCount(MyApplication.userConfig.getTryCount() + 1);
      msg = String.format(activity.getString(R.string.exam_over_result_simple), nums, correctFormat);
    } else if (special) {
      msg = String.format(activity.getString(R.string.exam_over_count_result), nums, correct);
    } else {
      msg = String.format(activity.getString(R.string.exam_over_result), nums, correctFormat);
    }

    AlertDialog.Builder builder;
    // Night mode uses the holo dark dialog theme.
    if (MyApplication.appConfigCache.isNightMode()) {
      builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_DARK);
    } else {
      builder = new AlertDialog.Builder(activity);
    }
    // The dialog cannot be dismissed except through its button, whose click posts a CacheSource
    // event on the default EventBus.
    builder.setCancelable(false);
    builder.setTitle("提示").setMessage(msg);
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new CacheSource());
              }
            }
    ).show();
  }
}
