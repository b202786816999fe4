/*
 * Looks up questions through loadExamQuestionsAll with a search key and an int parsed from the
 * second argument. It uses the context inherited from BaseAsyncTask and returns the list from the
 * background task.
 */
package cn.sylatec.postgraduate.api.task;

import android.content.Context;

import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.BaseAsyncTask;

import java.util.List;

public class QuestionSearchTask extends BaseAsyncTask<String, Object, Object> {

    @Override
    protected Object doInBackground(String[] query) {
        return loadQuestionsByKey(query);
    }

    public QuestionSearchTask(Callback2 callback, Context context) {
        super(callback, context);
    }

    protected List<Question> loadQuestionsByKey(String... query) {
        List<Question> questions = null;
        try {
            // Failures are caught here: a missing argument, a non-numeric second value or a DAO
            // error is printed, and null is returned.
            questions = RecordDao.getInstance(context).getQuestionDao().loadExamQuestionsAll(query[0], Integer.parseInt(query[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return questions;
    }
}
