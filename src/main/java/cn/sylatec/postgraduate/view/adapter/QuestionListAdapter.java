/*
 * Shows one numbered cell per question. Each cell gets a "done" or default background, plus an
 * icon rated by how accurately the question's bodies were answered. getView reuses views through
 * ViewHolder and numbers each cell by its position. It only shows the icon while showStatus is
 * true and the question is done. setQuestions swaps in a new list, turns the status display back
 * on and refreshes the list.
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

public class QuestionListAdapter extends BaseAdapter {
	private LayoutInflater	inflater;
	private List<Question>	questions;
	/**
	 * Controls only the icon; the background still follows the done flag. Only setQuestions writes
	 * it here, always back to true.
	 */
	private boolean showStatus = true;
	
	/**
	 * Counts consecutive getView calls for position 0; any other position resets it to 0.
	 */
	int firstItemRepeat = 0;
	
	public QuestionListAdapter(Context context, List<Question> questions) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.questions = questions;
	}
	
	/**
	 * Replaces the list reference itself, so later changes to the old list no longer reach this
	 * adapter.
	 */
	public void setQuestions(List<Question> questions) {
		this.showStatus = true;
		this.questions = questions;
		notifyDataSetChanged();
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the root layout params of the item layout are not
			// applied.
			convertView = inflater.inflate(R.layout.question_list_item, null);
			
			holder = new ViewHolder();
			holder.numView = (TextView) convertView.findViewById(R.id.question_list_item_numView);
			holder.switchView = (ImageView) convertView.findViewById(R.id.question_list_item_switchView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// position 为 0 时计数，计数大于 0 则显示第一题，否则显示该位置的题目
		if (position == 0) {
			firstItemRepeat ++;
		} else {
			firstItemRepeat = 0;
		}
		Question currentQuestion = null;
		// The counter was just reset for any non-zero position, so it is positive only when
		// position is 0. Row 0 therefore reads item 0, and every other row reads its own position.
		if (firstItemRepeat > 0) {
			currentQuestion = (Question) getItem(0);
		} else {
			currentQuestion = (Question) getItem(position);
		}
		
		// The shown number is always position + 1, whichever question was picked.
		holder.numView.setText((position + 1) + "");
		// A null question leaves the background and icon as the recycled view last had them.
		if (currentQuestion != null) {
			if (currentQuestion.done) {
				convertView.setBackgroundResource(R.drawable.exam_tablebg_done);
			} else {
				convertView.setBackgroundResource(R.drawable.exam_tablebg_default01);
			}

			if(!showStatus){
				holder.switchView.setVisibility(View.GONE);
			} else {
				if (currentQuestion.done) {
					holder.switchView.setVisibility(View.VISIBLE);
					
					float totalAccuracy = 0f;//正确率
					// Sums each body's correct/asked ratio. Bodies never asked add 0 but still
					// count in bodyList.size() below.
					for (QuestionBody qb : currentQuestion.bodyList) {
						if (qb.askCount > 0)
							totalAccuracy += ((float) qb.correctCount) / qb.askCount;
					}
					
					// The question counts as weak when the summed ratios fall below 60% of the
					// body count. Example: ratios 1.0, 0.5 and 0.0 sum to 1.5, which is under 3 ×
					// 0.6 = 1.8, so icon 02. An empty bodyList gives 0 < 0, which is false, so
					// icon 01.
					if (totalAccuracy >= 0 && totalAccuracy < ((float) currentQuestion.bodyList.size()) * 0.6) {
						holder.switchView.setImageResource(R.drawable.answer_secicon02);
					} else {
						holder.switchView.setImageResource(R.drawable.answer_secicon01);
					}
					
				} else {
					holder.switchView.setVisibility(View.GONE);
				}
			}
		}
		
		return convertView;
	}
	
	class ViewHolder {
		TextView	numView;
		ImageView	switchView;
	}
}
