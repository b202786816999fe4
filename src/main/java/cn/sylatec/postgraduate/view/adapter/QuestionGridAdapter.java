/*
 * Fills a grid of numbered question cells for an exam, marking each cell as done or not and, in
 * answer mode, with a right or wrong icon. setQuestionsPlain and setQuestionsWithResult are the
 * two ways to load data. Each replaces the list, sets answerMode and redraws, and each ignores a
 * null list, so the previous one stays. Correctness is worked out from the question bodies on
 * every bind.
 */
package cn.sylatec.postgraduate.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Question;
import cn.sylatec.postgraduate.api.model.QuestionBody;

import java.util.List;

public class QuestionGridAdapter extends BaseAdapter {

	private List<Question> questions;
	private LayoutInflater inflater;
	/**
	 * False until setQuestionsWithResult is called; the constructor leaves the grid in plain mode.
	 */
	private boolean answerMode;
	/**
	 * Counts consecutive binds of position 0 and is reset by a bind of any other position.
	 */
	int repeatCount = 0;

	public QuestionGridAdapter(Context context, List<Question> questions) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.questions = questions;
	}

	/**
	 * 以默认模式更新并刷新题目列表
	 */
	public void setQuestionsPlain(List<Question> questions) {
		if (questions != null) {
			// 确定是否处于显示答案模式，根据此标志显示不同的答题情况
			answerMode = false;
			this.questions = questions;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QuestionItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exam_info_list_item, null);

			holder = new QuestionItemHolder();
			holder.numView = (TextView) convertView
					.findViewById(R.id.exam_info_list_item_numView);
			holder.switchView = (ImageView) convertView
					.findViewById(R.id.exam_info_list_item_switchView);
			convertView.setTag(holder);
		} else {
			holder = (QuestionItemHolder) convertView.getTag();
		}

		if (position == 0) {
			repeatCount++;
		} else {
			repeatCount = 0;
		}
		Question question;
		if (repeatCount > 0) {
			question = (Question) getItem(0);
		} else {
			question = (Question) getItem(position);
		}

		// Cells are numbered from 1, so position 0 shows "1".
		holder.numView.setText("" + (position + 1));
		if (question != null) {
			if (question.done) {
				// Both backgrounds are set explicitly, so a recycled cell never keeps the done
				// state of another question.
				convertView.setBackgroundResource(R.drawable.exam_tablebg_done);
			} else {
				convertView.setBackgroundResource(R.drawable.exam_tablebg_default01);
			}

			// 如果处于显示答案模式，则需要判断答案情况
			if (answerMode) {
				// A question counts as correct only if every body is correct, and the loop stops
				// at the first incorrect one; with an empty bodyList it stays correct.
				int isCorrect = 1;

				holder.switchView.setVisibility(View.VISIBLE);
				for (QuestionBody item : question.bodyList) {
					if (!item.correct) {
						isCorrect = 0;
						break;
					}
				}

				if (isCorrect != 0) {
					holder.switchView.setImageResource(R.drawable.exam_sec_righticon);
				} else {
					holder.switchView.setImageResource(R.drawable.exam_sec_wrongicon);
				}
			} else {
				// The icon is hidden in plain mode, so a recycled cell drops its earlier mark.
				holder.switchView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	class QuestionItemHolder {
		TextView numView;
		ImageView switchView;
	}

	/**
	 * 以显示答案模式更新并刷新题目列表
	 */
	public void setQuestionsWithResult(List<Question> questions) {
		if (questions != null) {
			// 确定是否处于显示答案模式，根据此标志显示不同的答题情况
			answerMode = true;
			this.questions = questions;
			this.notifyDataSetChanged();
		}
	}
}
