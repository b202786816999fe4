/*
 * Shows the subcategories under the category number passed in the launching intent, and opens a
 * question list when one is tapped. initView reads the "cateNo" and "title" extras and attaches
 * the click listener. onResume calls loadData every time the screen comes back, which runs a
 * CategoryStatTask in the background and passes its list to showCategories. The adapter exists
 * only once the first result has arrived, and the click listener reads rows from it.
 */
package cn.sylatec.postgraduate.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Category;
import cn.sylatec.postgraduate.api.task.CategoryStatTask;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.BaseAsyncTask;
import cn.sylatec.postgraduate.view.adapter.CategoryListAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CategoryActivity extends BaseActivity {

    private ListView listView;
    private CategoryListAdapter adapter;
    /**
     * Category number from the "cateNo" extra; it is the only argument passed to CategoryStatTask.
     */
    private String categoryNo;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category);
        initView();
    }
    private void initView() {
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, because getExtras returns null when there are
        // none and this call would then throw.
        categoryNo = bundle.getString("cateNo");
        setupActionBar(bundle.getString("title"), true);
        listView = (ListView) findViewById(R.id.category_listview);
        if (listView != null) {
            listView.setOnItemClickListener(onItemClickListener);
        }
    }
    /**
     * The dialog shown in onStart cannot be cancelled and is dismissed only in onResult, so the
     * screen stays blocked until the task reports back.
     */
    private void loadData() {
        CategoryStatTask task = new CategoryStatTask(new BaseAsyncTask.Callback2() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResult(Object result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A null result leaves the current rows untouched, so a failed reload keeps the
                // previous list on screen.
                if (result != null) {
                    showCategories((List<Category>) result);
                }
            }

            @Override
            public void onStart() {
                progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.message_progress_loading));
                progressDialog.setCancelable(false);
            }
        }, context);
        task.execute(categoryNo);
    }

    /**
     * The first result creates the adapter and attaches it to the list view; later results go
     * through updateCategories, so the same adapter is reused on each resume.
     */
    private void showCategories(List<Category> result) {
        if (null == adapter) {
            adapter = new CategoryListAdapter(context, result);
            listView.setAdapter(adapter);
        } else {
            adapter.updateCategories(result);
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MobclickAgent.onEvent(context, "event_category_start");
            Category cate = (Category)adapter.getItem(position);
            // 检查是否已激活
            if (ensureActivated()) {
                // 检查有无题目
                if (cate.totalNum > 0) {
                    // The subcategory's prefix becomes the next screen's "title" extra and its
                    // cateNo the "cateNo" extra, the same keys this activity reads in initView.
                    openQuestionList(cate.prefix, cate.cateNo);
                } else {
                    AppUtils.showLongToast(context, getString(R.string.tip_no_question));
                }
            }
        }
    };

    @Override protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the counts each time the user returns,
        // for example after leaving a question list.
        loadData();
        MobclickAgent.onPageStart("page_home_subcategory");
        MobclickAgent.onResume(this);
    }

    private void openQuestionList(String subtitle, String categoryNo) {
        Bundle bundle = new Bundle();
        bundle.putString("title", subtitle);
        bundle.putString("cateNo", categoryNo);
        Intent intent = new Intent(this, QuestionListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page_home_subcategory");
        MobclickAgent.onPause(this);
    }

}
