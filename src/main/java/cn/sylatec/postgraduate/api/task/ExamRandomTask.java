/*
 * Returns, as the task result, the exam from getOrCreateSmartExam with the fixed arguments 7 and
 * 20, with the lookup run in the background.
 */
package cn.sylatec.postgraduate.api.task;

import android.content.Context;

import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.BaseAsyncTask;

/**
 * 加载随机试卷
 */

public class ExamRandomTask extends BaseAsyncTask<Exam, Object, Object> {

    /**
     * This task's own reference to the constructor's context, used by loadRandomExams.
     */
    private Context context;

    @Override
    protected Object doInBackground(Exam[] params) {
        // The exams given are ignored.
        return loadRandomExams(params);
    }

    public ExamRandomTask(Context context, Callback2 callback) {
        super(callback, context);
        this.context = context;
    }

    protected Exam loadRandomExams(Exam... paper) {
        // Exceptions from the DAO are not caught here.
        Exam exam = RecordDao.getInstance(context).getQuestionDao().getOrCreateSmartExam(7, 20);
        return exam;
    }


}
