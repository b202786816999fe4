/*
 * A debug screen that opens QuestionActivity for the question id typed in. It sends type 9 at
 * position 0 and waits for a result under request code 1000.
 */
package cn.sylatec.postgraduate.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.view.question.QuestionActivity;

/**
 * 用于调试的页面
 */
public class TestQuestionActivity extends BaseActivity {
	
	private EditText questionNumEdit;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_question);
		questionNumEdit = (EditText) findViewById(R.id.test_edit_text_question_num);
		okButton = (Button) findViewById(R.id.test_btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text is passed as a string extra without any check, so an empty
				// field sends an empty id.
				String qnum = questionNumEdit.getText().toString().trim();
				Bundle data = new Bundle();
				data.putInt("type", 9);
				data.putInt("position", 0);
				data.putBoolean("special", false);
        data.putInt("examShowAnswerType", 0);
				data.putString("questionid", qnum);
				openActivityForResult(QuestionActivity.class, data, 1000);
			}
		});
	}
}
