/*
 * Loads exam questions in the background from two string arguments. The first is passed through as
 * it is, and the second is parsed as an int.
 */
package cn.sylatec.postgraduate.api.task;

import android.content.Context;

import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.BaseAsyncTask;

import java.util.List;

public class QuestionFilterTask extends BaseAsyncTask<String, Object, Object> {

    private Context context;
    @Override
    protected Object doInBackground(String[] query) {
        return loadQuestionsFiltered(query);
    }

    public QuestionFilterTask(Callback2 callback, Context context) {
        super(callback, context);
        this.context = context;
    }

    protected List<Question> loadQuestionsFiltered(String... query) {
        List<Question> questions = null;
        try {
            // Both query[0] and query[1] must be present. A missing or non-numeric second value,
            // or any DAO failure, is printed and the task returns null.
            questions = RecordDao.getInstance(context).getQuestionDao().loadExamQuestions(query[0], Integer.parseInt(query[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return questions;
    }
}
