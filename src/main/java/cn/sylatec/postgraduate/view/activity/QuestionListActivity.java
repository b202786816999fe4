/*
 * Lists the questions of one category in a grid. onCreate reads cateNo and title from the extras
 * and binds an initially empty adapter. onResume starts a QuestionQueryTask when needsLoad is set,
 * and loadCallback shows a progress dialog and fills the adapter with the result. Tapping an item
 * opens QuestionActivity at that position and marks the list for reloading on return.
 */
package cn.sylatec.postgraduate.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.task.QuestionQueryTask;
import cn.sylatec.postgraduate.database.DatabaseManager;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.BaseAsyncTask;
import cn.sylatec.postgraduate.view.adapter.QuestionListAdapter;
import cn.sylatec.postgraduate.view.question.QuestionActivity;

import java.util.ArrayList;
import java.util.List;

public class QuestionListActivity extends BaseActivity {
  List<Question> questions;
  QuestionListAdapter adapter;
  GridView gridView;
  String categoryNo;
  String title;
  int questionCount;
  /**
   * Starts true so that the first onResume loads the list.
   */
  boolean needsLoad = true;

  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
      Bundle data = new Bundle();
      // Type 6 with the category number and the tapped index tells QuestionActivity where to
      // start.
      data.putInt("type", 6);
      data.putString("cateNo", categoryNo);
      data.putInt("position", i);
      Intent intent = new Intent(QuestionListActivity.this, QuestionActivity.class);
      intent.putExtras(data);
      startActivity(intent);
      // Set so that the list is queried again when this screen resumes after the question screen.
      QuestionListActivity.this.needsLoad = true;
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getExtras returns null when the intent carries no extras, so the launching intent must
    // include them.
    categoryNo = getIntent().getExtras().getString("cateNo");
    title = getIntent().getExtras().getString("title");
    setContentView(R.layout.question_list);
    gridView = (GridView) findViewById(R.id.gridview_question_info_list);
    setupActionBar(title, true);
    questions = new ArrayList<>();
    adapter = new QuestionListAdapter(context, questions);
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(itemClickListener);
  }

  @Override protected void onResume() {
    super.onResume();
    // A null or empty categoryNo skips loading entirely.
    if (needsLoad && !TextUtils.isEmpty(categoryNo)) {
      questionCount = DatabaseManager.getInstance(context).countQuestionBodiesByCateNo(categoryNo);
      new QuestionQueryTask(loadCallback, context).execute(categoryNo);
      // Cleared so that resuming without a tap, for example after the screen was covered, does not
      // query again.
      this.needsLoad = false;
    }
  }

  private BaseAsyncTask.Callback2 loadCallback = new BaseAsyncTask.Callback2() {
    @Override public void onStart() {
      // Stored in the inherited progressDialog, so BaseActivity.onPause also closes it.
      progressDialog = AppUtils.showProgressDialog(QuestionListActivity.this);
    }

    @SuppressWarnings("unchecked") @Override public void onResult(Object result) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      questions = (List<Question>) result;
      // A null or empty result leaves the adapter's previous list in place.
      if (questions != null && questions.size() > 0) {
        adapter.setQuestions(questions);
      }
    }
  };
}
