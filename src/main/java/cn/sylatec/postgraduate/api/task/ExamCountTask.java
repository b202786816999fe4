/*
 * Counts finished exams in the background; the query arguments are not read.
 */
package cn.sylatec.postgraduate.api.task;

import android.content.Context;

import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.BaseAsyncTask;

/**
 * 统计试卷数量
 */

public class ExamCountTask extends BaseAsyncTask<String, Object, Object> {

    /**
     * This task's own copy of the constructor's context, used by countExams.
     */
    private Context context;
    @Override
    protected Object doInBackground(String[] query) {
        return countExams(query);
    }

    public ExamCountTask(Context context, Callback2 callback) {
        super(callback, context);
        this.context = context;
    }

    protected Integer countExams(String... query) {
        Integer result = 0;
        // Any exception is printed and the count falls back to 0, so callers cannot tell a failed
        // query from having no finished exams.
        try {
            result =  RecordDao.getInstance(context).getQuestionDao().countFinishedExams();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
