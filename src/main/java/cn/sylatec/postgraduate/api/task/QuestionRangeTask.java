/*
 * Loads questions for two integer tag values given as strings and returns them from the background
 * task.
 */
package cn.sylatec.postgraduate.api.task;

import android.content.Context;

import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.BaseAsyncTask;

import java.util.List;

public class QuestionRangeTask extends BaseAsyncTask<String, Object, Object> {

    /**
     * This task's own reference to the constructor's context, used by loadQuestionRange.
     */
    private Context context;
    @Override
    protected Object doInBackground(String[] range) {
        return loadQuestionRange(range);
    }

    public QuestionRangeTask(Callback2 callback, Context context) {
        super(callback, context);
        this.context = context;
    }

    protected List<Question> loadQuestionRange(String... range) {
        // Both values are parsed with Integer.parseInt and nothing is caught. Non-numeric or
        // missing values therefore throw out of doInBackground instead of returning null.
        List<Question> questions = RecordDao.getInstance(context).getQuestionDao().listQuestionsByTag(Integer.parseInt(range[0]), Integer.parseInt(range[1]));
        return questions;
    }
}
