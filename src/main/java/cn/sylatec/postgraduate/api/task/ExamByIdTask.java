/*
 * Builds a random exam from the first exam passed to execute, using the question DAO reached
 * through RecordDao, and returns it as the task result. At least one exam must be supplied.
 */
package cn.sylatec.postgraduate.api.task;

import android.content.Context;

import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.BaseAsyncTask;

/**
 * 加载试卷
 */

public class ExamByIdTask extends BaseAsyncTask<Exam, Object, Object> {

    @Override
    protected Object doInBackground(Exam[] paper) {
        return loadExamById(paper);
    }

    public ExamByIdTask(Context context, Callback2 callback) {
        super(callback, context);
    }

    protected Exam loadExamById(Exam... paper) {
        Exam exam = RecordDao.getInstance(context).getQuestionDao().createRandomExam(paper[0]);
        return exam;
    }
}
