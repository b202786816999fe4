/*
 * Collects a free-text correction for one question, whose id comes from the questionId extra, and
 * submits it through QuestionErrorTask when the menu's submit action is chosen. Empty text gives a
 * hint toast instead, results go to a CorrectSubmitCallback bound to this activity, and any
 * progress dialog is dismissed on destroy.
 */
package cn.sylatec.postgraduate.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.data.QuestionErrorTask;
import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.StringUtils;

public class QuestionErrorCorrect extends BaseActivity {
    FragmentManager fragmentManager;
    CorrectProgressDialog progressDialog;
    private int questionId;
    private EditText contentInput;

    /**
     * An ApiException thrown while building or submitting the task is only printed, so the user
     * sees no message for it.
     */
    private void submitCorrection() {
        if (StringUtils.isEmpty(this.contentInput.getText().toString())) {
            StringUtils.showToast(this.context, getResources().getString(R.string.question_correct_hint));
            return;
        }
        try {
            new QuestionErrorTask(new CorrectSubmitCallback(this), this, this.questionId, this.contentInput.getText().toString()).submit();
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the field after dismissing makes a second call do nothing.
     */
    final void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_error_correct);
        this.fragmentManager = getSupportFragmentManager();
        setupTitle(getResources().getString(R.string.submit_correct), true);
        // A missing extra gives id 0.
        this.questionId = getIntent().getIntExtra("questionId", 0);
        this.contentInput = ((EditText) findViewById(R.id.feedback_content));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.correct_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Keeps a dialog that is still showing from outliving the activity.
        dismissProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_submit) {
            submitCorrection();
        }
        return super.onOptionsItemSelected(item);
    }
}
