/*
 * Loads one page of finished exams in the background, with paging taken from the PageBean given at
 * construction. The query strings are not read.
 */
package cn.sylatec.postgraduate.api.task;

import android.content.Context;

import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.api.model.PageBean;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.BaseAsyncTask;

import java.util.List;

/**
 * 试卷分页列表
 */

public class ExamPageTask extends BaseAsyncTask<String, Object, Object> {

    /**
     * Holds the 1-based current page and the page size. Both are read when the task runs, not when
     * it is built.
     */
    private PageBean pageBean;
    private Context context;

    @Override
    protected Object doInBackground(String[] query) {
        return loadExamPage(query);
    }

    public ExamPageTask(Context context, Callback2 callback, PageBean pageBean) {
        super(callback, context);
        this.pageBean = pageBean;
        this.context = context;
    }

    protected List<Exam> loadExamPage(String... query) {
        List<Exam> exams = null;
        try {
            // The offset is (current - 1) * size, so page 3 with size 10 asks for 10 exams
            // starting at offset 20. Any exception yields null instead of a list.
            exams =  RecordDao.getInstance(context).getQuestionDao().listFinishedExamsPage((pageBean.getCurrent()-1)* pageBean.getSize(), pageBean.getSize());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exams;
    }
}
