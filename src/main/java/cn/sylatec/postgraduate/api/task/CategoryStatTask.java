/*
 * Loads the categories for one category number in a background task and fills in progress counts
 * for each category before returning them.
 */
package cn.sylatec.postgraduate.api.task;

import android.content.Context;

import cn.sylatec.postgraduate.api.model.Category;
import cn.sylatec.postgraduate.database.DatabaseManager;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.BaseAsyncTask;

import java.util.List;

public class CategoryStatTask extends BaseAsyncTask<String, Void, Object> {

    @Override
    protected Object doInBackground(String... cateNo) {
        return loadCategories(cateNo);
    }

    public CategoryStatTask(Callback2 callback, Context context) {
        super(callback, context);
    }

    protected List<Category> loadCategories(String... cateNo) {
        // A fixed subject type is passed to getCategories. Only the first argument is used as the
        // category number, so at least one must be given.
        int subjectType = 4;
        List<Category> categories = DatabaseManager.getInstance(context).getCategories(subjectType, cateNo[0]);
        // 完成数量
        for (Category category : categories) {
            // The done count comes from RecordDao and the total from DatabaseManager, with
            // separate queries for each category. There is no try/catch, so a failing query ends
            // the whole load.
            category.doneNum = RecordDao.getInstance(context).countRecords(category.cateNo);
            // 总数
            category.totalNum = DatabaseManager.getInstance(context).countQuestionBodiesByCateNo(category.cateNo);
        }

        return categories;
    }
}
