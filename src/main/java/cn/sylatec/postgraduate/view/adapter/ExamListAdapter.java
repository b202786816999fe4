/*
 * Shows a list of exams, each row with a title, a date, and either progress or a final score, both
 * read from the question records through RecordDao when the row is bound. In edit mode each row
 * also shows a delete icon. Confirming its dialog removes the exam's answer records and the exam
 * itself from storage, drops it from the shown list and from MyApplication.questionCache, redraws,
 * and then asks the owning fragment to reload. updateExams and setEditMode both redraw after
 * changing state.
 */
package cn.sylatec.postgraduate.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.util.MiscUtils;
import cn.sylatec.postgraduate.view.fragment.ExamListFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

public class ExamListAdapter extends BaseAdapter {

	private List<Exam> exams;
	private LayoutInflater inflater;
	/**
	 * Defaults to false, so rows start without the delete icon until edit mode is set.
	 */
	private boolean editMode;
	private Context context;
	/**
	 * Cast to ExamListFragment after a deletion, so it must be of that type.
	 */
	private Fragment fragment;

	public ExamListAdapter(Context context, List<Exam> exams, Fragment fragment) {
		this.context = context;
		this.fragment = fragment;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.exams = exams;
	}

	/**
	 * 更新考试列表并设置编辑模式，然后刷新
	 */
	public void updateExams(List<Exam> exams, boolean editMode) {
		this.exams = exams;
		this.editMode = editMode;
		this.notifyDataSetChanged();
	}

	/**
	 * 设置编辑模式/默认模式
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return exams.size();
	}

	@Override
	public Object getItem(int position) {
		return exams.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExamItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exam_list_item, null);
			holder = new ExamItemHolder();
			holder.titleView = (TextView) convertView
					.findViewById(R.id.exam_list_item_titleView);
			holder.dateView = (TextView) convertView
					.findViewById(R.id.exam_list_item_dateView);
			holder.progressView = (TextView) convertView
					.findViewById(R.id.exam_list_item_progressView);
			holder.editView = (ImageView) convertView
					.findViewById(R.id.exam_list_item_editView);
			convertView.setTag(holder);
		} else {
			holder = (ExamItemHolder) convertView.getTag();
		}

		final Exam exam = exams.get(position);
		if (exam != null) {
			holder.titleView.setText(exam.title);
			// createDate must hold at least 11 characters; only the first 11 are shown.
			holder.dateView.setText(exam.createDate.substring(0, 11));
			// 如果试卷未完成，显示当前进度；如果已经完成，显示最终得分
			if (exam.status != 2) {
				// The count is written back into the exam object, so the model carries the latest
				// progress after each bind.
				exam.finishNum = RecordDao.getInstance(context).getQuestionDao()
						.countExamRecords(exam.id);
				// For example, 4 answered questions out of 20 shows "进度 (4/20)".
				holder.progressView.setText("进度 (" + exam.finishNum + "/"
						+ exam.totalNum + ")");
			} else {
				// The score is summed from the stored records at bind time and kept on the exam
				// before being formatted.
				exam.correctScore = RecordDao.getInstance(context).getQuestionDao().sumCorrectScore(exam.id);
				holder.progressView.setText("得分："
						+ MiscUtils.formatScore(exam.correctScore) + "    满分："
						+ exam.totalScore);
			}
		}

		// 根据编辑/默认模式动态设置相关界面元素的显示/隐藏
		if (editMode) {
			holder.editView.setVisibility(View.VISIBLE);
			// A new listener is attached on every bind in edit mode, and it captures the exam of
			// this row at bind time.
			holder.editView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					new MaterialDialog.Builder(context)
							.title("提示")
							.content(context.getResources().getString(
									R.string.exam_list_item_del_tips))
							.positiveText(R.string.confirm)
							.onPositive(new MaterialDialog.SingleButtonCallback() {

								@Override
								public void onClick(
										MaterialDialog dialog,
										DialogAction which) {
									// 删除试卷和试卷相关的所有答题记录
									RecordDao.getInstance(context)
											.getQuestionDao().deleteExamRecords(exam.id);
									RecordDao.getInstance(context)
											.getQuestionDao().deleteExam(exam.id);
									// The in-memory list changes only after both deletions, and
									// the redraw follows so the removed row disappears before the
									// fragment reloads.
									exams.remove(exam);
									// 从缓存中删除这份改动的试卷信息
									MyApplication.questionCache.remove(exam.id);
									ExamListAdapter.this.notifyDataSetChanged();
									((ExamListFragment) fragment).refreshExams();
								}

							}).negativeText(R.string.cancel).show();

				}
			});
		} else {
			// A row hidden here keeps any listener from an earlier bind, but a gone view cannot be
			// clicked.
			holder.editView.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ExamItemHolder {
		TextView titleView;
		TextView dateView;
		TextView progressView;
		ImageView editView;
	}

}
