/*
 * Shows one exam's questions as a grid and manages the buttons and progress text around it.
 * onCreate reads the "type", "exam" and "special" extras, then loadQuestions either reuses the
 * question list cached in MyApplication.questionCache under exam.id or starts one of three fetch
 * tasks whose loadCallback fills that cache and binds the adapter. Tapping a cell opens
 * QuestionActivity with request code 1000, and onActivityResult takes back the updated exam,
 * rebinds the grid and persists the exam through RecordDao. The class is abstract, so concrete
 * subclasses supply getQuestionType and the onClick handling for the start and score views.
 */
package cn.sylatec.postgraduate.view.questionlist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.api.task.QuestionFilterTask;
import cn.sylatec.postgraduate.api.task.QuestionRangeTask;
import cn.sylatec.postgraduate.api.task.QuestionSearchTask;
import cn.sylatec.postgraduate.databinding.ExamInfoBinding;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.BaseAsyncTask;
import cn.sylatec.postgraduate.util.MiscUtils;
import cn.sylatec.postgraduate.view.activity.BaseActivity;
import cn.sylatec.postgraduate.view.adapter.QuestionGridAdapter;
import cn.sylatec.postgraduate.view.question.QuestionActivity;

import java.util.List;

public abstract class ExamInfoActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Read from the "type" extra and defaulting to 0. A value of 7 or 8 selects
	 * QuestionFilterTask; 8 also switches the progress text to correct/total, and 7 keeps the
	 * start button black when status is 2.
	 */
	protected int examType;
	/**
	 * Chooses QuestionRangeTask over QuestionSearchTask and is passed on to QuestionActivity.
	 */
	protected boolean special=false;
	/**
	 * Its id is the key into questionCache; it is replaced by the copy that QuestionActivity
	 * returns.
	 */
	protected Exam exam;
	protected ExamInfoBinding binding;
	/**
	 * Created at most once, by whichever runs first: the cache path or loadCallback.
	 */
	protected QuestionGridAdapter adapter;
	/**
	 * Position returned by QuestionActivity, -1 when that extra is absent; it is saved only when
	 * status is 2.
	 */
	protected int selectedPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The binding must exist before loadQuestions, which wires listeners onto its views.
		binding = DataBindingUtil.setContentView(this, R.layout.exam_info);
		examType=getIntent().getIntExtra("type",0);
		exam=(Exam) getIntent().getSerializableExtra("exam");
		special=getIntent().getBooleanExtra("special",false);
		loadQuestions();
	}
	private void loadQuestions(){
		setupActionBar(exam.title, true);
		binding.startView.setOnClickListener(this);
		binding.scoreView.setOnClickListener(this);
// cache
		if(MyApplication.questionCache.get(exam.id)!=null&&MyApplication.questionCache.get(exam.id).size()>0){
			if(adapter==null){
				adapter=new QuestionGridAdapter(context, MyApplication.questionCache.get(exam.id));
			}
			binding.examGridView.setAdapter(adapter);
			binding.examGridView.setOnItemClickListener(itemClickListener);
			updateButtons(exam.status);
			if(exam.status==2){
				adapter.setQuestionsWithResult(MyApplication.questionCache.get(exam.id));
			}
		}else{
			// Filter and search tasks receive the string form of questionIds plus the id; the
			// range task receives exam.type plus the id.
			if(examType==7||examType==8){
				new QuestionFilterTask(loadCallback,context).execute(exam.questionIds.toString(),String.valueOf(exam.id));
			}else{
				if(special){//special
					new QuestionRangeTask(loadCallback,context).execute(String.valueOf(exam.type),String.valueOf(exam.id));
				}else{
					new QuestionSearchTask(loadCallback,context).execute(exam.questionIds.toString(),String.valueOf(exam.id));
				}
			}
		}
	}
	/**
	 * onStart shows a non-cancelable dialog that onResult dismisses. A null or empty result leaves
	 * the grid without an adapter or click listener.
	 */
	protected BaseAsyncTask.Callback2 loadCallback=new BaseAsyncTask.Callback2() {

		@Override
		public void onStart() {
			progressDialog=ProgressDialog.show(context, "", getResources().getString(R.string.exam_question_getting));
			progressDialog.setCancelable(false);
		}

		@Override
		public void onResult(Object result) {
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			// The result is cast to a List without checking, so the tasks must deliver a List.
			if(result!=null&&((List)result).size()>0){
				MyApplication.questionCache.put(exam.id, (List)result);
				if(adapter==null){
					adapter=new QuestionGridAdapter(context, MyApplication.questionCache.get(exam.id));
					// The adapter is attached only when first created; an existing adapter is
					// already on the grid and just gets new data.
					binding.examGridView.setAdapter(adapter);
				}
				if(exam.status==2){
					adapter.setQuestionsWithResult(MyApplication.questionCache.get(exam.id));
				}else{
					adapter.setQuestionsPlain(MyApplication.questionCache.get(exam.id));
				}
				binding.examGridView.setOnItemClickListener(itemClickListener);
				updateButtons(exam.status);
			}
		}

	};
	protected AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// examShowAnswerType is always 0 here, and request code 1000 is what onActivityResult
			// matches.
			Bundle bundle=new Bundle();
			bundle.putInt("type", getQuestionType());
			bundle.putInt("position", position);
			bundle.putBoolean("special", special);
			bundle.putInt("examShowAnswerType", 0);
			bundle.putSerializable("exam", exam);
			openActivityForResult(QuestionActivity.class, bundle, 1000);
		}
	};
	// the "type" value handed on to QuestionActivity
	protected abstract int getQuestionType();
	protected void refreshExamInfo(){
		// exam.time is parsed as a long, so a non-numeric value throws NumberFormatException.
		// finishNum is then recounted from stored records, not taken from the exam. Example:
		// examType 8 with correctNum 3 and totalNum 10 shows "正确比：(3/10)".
		binding.timeView.setText(MiscUtils.formatDuration(Long.parseLong(exam.time)));
		exam.finishNum=RecordDao.getInstance(context).getQuestionDao().countExamRecords(exam.id);
		if(examType==8){
			binding.progressView.setText(String.format("正确比：(%d/%d)",exam.correctNum,exam.totalNum));
		}else{
			binding.progressView.setText(String.format("进度(%d/%d)", exam.finishNum,exam.totalNum));
		}
		updateButtons(exam.status);
		if (adapter != null) {
			if (exam.status == 2) {
				adapter.setQuestionsWithResult(MyApplication.questionCache.get(exam.id));
			} else {
				adapter.setQuestionsPlain(MyApplication.questionCache.get(exam.id));
			}
		}
	}

	/**
	 * Statuses 0 and 1 produce identical buttons. Status 2 changes the score label and recolours
	 * the start button. Any other value leaves both buttons as they were.
	 */
	public void updateButtons(int status){
		switch(status){
		case 0:
			binding.startView.setText(getResources().getString(R.string.exam_continue_question));
			binding.scoreView.setText(getResources().getString(R.string.exam_submit));
			binding.startView.setTextColor(0xFF000000);
			binding.scoreView.setTextColor(0xFF000000);
			break;
		case 1:
			binding.startView.setText(getResources().getString(R.string.exam_continue_question));
			binding.scoreView.setText(getResources().getString(R.string.exam_submit));
			binding.startView.setTextColor(0xFF000000);
			binding.scoreView.setTextColor(0xFF000000);
			break;
		case 2:
			binding.startView.setText(getResources().getString(R.string.exam_continue_question));
			binding.scoreView.setText(getResources().getString(R.string.exam_continue_answer_speed));
			if(examType!=7){
				binding.startView.setTextColor(0xFFCBCFD1);
			}
			binding.scoreView.setTextColor(0xFF000000);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any resultCode. If data is null, the current exam and selectedPosition stay,
		// and the exam is still written back through updateExam.
		if(requestCode==1000){
			if(data!=null){
				exam=(Exam) data.getSerializableExtra("exam");
				selectedPosition=data.getIntExtra("position",-1);
			}
			if(exam!=null&&adapter!=null){
				if(exam.status==2){
					adapter.setQuestionsWithResult(MyApplication.questionCache.get(exam.id));
					MyApplication.appConfigCache.savePosition(selectedPosition);
				}else{
					adapter.setQuestionsPlain(MyApplication.questionCache.get(exam.id));
				}
				RecordDao.getInstance(context).getQuestionDao().updateExam(exam);
			}
		}
	}
}
