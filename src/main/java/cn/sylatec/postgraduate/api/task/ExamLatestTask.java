/*
 * Returns, as the task result, the exam given by getOrCreateCurrentExam on the question DAO, with
 * the lookup run in the background.
 */
package cn.sylatec.postgraduate.api.task;

import android.content.Context;

import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.BaseAsyncTask;

/**
 * 加载最新一份试卷
 */

public class ExamLatestTask extends BaseAsyncTask<Exam, Object, Object> {

    /**
     * This task's own reference to the constructor's context, read by loadLatestExam.
     */
    private Context context;

    @Override
    protected Object doInBackground(Exam[] paper) {
        // The exams given are never read. The latest exam is loaded regardless.
        return loadLatestExam(paper);
    }

    public ExamLatestTask(Context context, Callback2 callback) {
        super(callback, context);
        this.context = context;
    }

    protected Exam loadLatestExam(Exam... paper) {
        // There is no try/catch, so an exception from the DAO is not caught in this task.
        Exam exam = RecordDao.getInstance(context).getQuestionDao().getOrCreateCurrentExam();
        return exam;
    }
}
