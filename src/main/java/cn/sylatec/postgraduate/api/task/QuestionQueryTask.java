/*
 * Loads questions together with their records for the first query string, through a new
 * QuestionSelector, off the main thread.
 */
package cn.sylatec.postgraduate.api.task;

import android.content.Context;

import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.database.QuestionSelector;
import cn.sylatec.postgraduate.util.BaseAsyncTask;

import java.util.List;

public class QuestionQueryTask extends BaseAsyncTask<String, Void, Object> {

    @Override
    protected Object doInBackground(String... query) {
        return loadQuestions(query);
    }

    public QuestionQueryTask(Callback2 callback, Context context) {
        super(callback, context);
    }

    protected List<Question> loadQuestions(String... query) {
        List<Question> questions = null;
        try {
            // A fresh selector is built for each run. Any exception, including a missing query
            // argument, is printed and null is returned instead of a list.
            questions = new QuestionSelector(context).getQuestionsWithRecords(query[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return questions;
    }

}
