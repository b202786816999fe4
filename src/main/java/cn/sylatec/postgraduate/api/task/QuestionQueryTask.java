package cn.sylatec.postgraduate.api.task;

import android.content.Context;

import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.database.QuestionSelector;
import cn.sylatec.postgraduate.util.BaseAsyncTask;

import java.util.List;

public class QuestionQueryTask extends BaseAsyncTask {

    @Override
    protected Object doInBackground(Object[] query) {
        // The cast sits outside the try, so a wrong array type still throws.
        return loadQuestions((String[]) query);
    }

    public QuestionQueryTask(Callback2 callback, Context context) {
        super(callback, context);
    }

    protected List<Question> loadQuestions(String... query) {
        List<Question> questions = null;
        // Any failure, including an empty query array, is printed and yields null, so callers must
        // handle a null list.
        try {
            questions = new QuestionSelector(context).getQuestionsWithRecords(query[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return questions;
    }

}
