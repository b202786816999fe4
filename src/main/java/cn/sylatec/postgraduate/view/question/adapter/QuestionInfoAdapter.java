/*
 * Shows one row per QuestionBody of the presenter's current question: a formatted title, a nested
 * option list and, optionally, a score. Each bind builds a new OptionAdapter that shares the
 * presenter's isMultipleChoice and answerShown flags, so picks in a row write into that row's body
 * and the reveal state is common to all rows. The item count reads questionData.question.bodyList
 * each time, so the presenter must hold a question before this list is laid out.
 */
package cn.sylatec.postgraduate.view.question.adapter;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.QuestionBody;
import cn.sylatec.postgraduate.databinding.QuestionInfoItemBinding;
import cn.sylatec.postgraduate.presenter.questionpage.QuestionPresenter;

public class QuestionInfoAdapter extends RecyclerView.Adapter<QuestionInfoAdapter.QuestionInfoHolder> {

    private QuestionPresenter questionData;
    /**
     * The initial value is always overwritten by the constructor.
     */
    private boolean showScore = true;

    public QuestionInfoAdapter(QuestionPresenter questionData, boolean showScore) {
        this.questionData = questionData;
        this.showScore = showScore;
    }

    @Override
    public QuestionInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public QuestionInfoHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_info_item, parent, false);
        return new QuestionInfoHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QuestionInfoHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(QuestionInfoHolder holder, int position) {
        QuestionBody body = questionData.question.bodyList.get(position);
        // The tip_question_title resource is filled with the year and the ask title, and the
        // result is parsed as HTML.
        Spanned spanned = Html.fromHtml(String.format(holder.itemView.getContext()
                .getString(R.string.tip_question_title), body.year, body.askTitle.toString()));
        holder.binding.askTitle.setText(spanned);
        holder.binding.optionsList.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
        // A fresh adapter on each bind means a recycled row never keeps the options of the body it
        // showed before.
        holder.binding.optionsList.setAdapter(new OptionAdapter(questionData.isMultipleChoice, body, questionData.answerShown));
        if (showScore) {
            holder.binding.scoreText.setVisibility(View.VISIBLE);
            int currentScore;
            // The rate is truncated to an int: 7 correct of 9 asked gives 77.7, shown as 77%. With
            // no asks the rate is 0 and takes the red style; 60 or more takes the green string.
            if (body.askCount > 0) {
                currentScore = (int) ((float) body.correctCount / (float) body.askCount * 100);
            } else {
                currentScore = 0;
            }
            if (currentScore >= 60) {
                holder.binding.scoreText.setText(Html.fromHtml(holder.itemView.getContext().getString(R.string.tip_score_green, currentScore + "%")));
            } else {
                holder.binding.scoreText.setText(Html.fromHtml(holder.itemView.getContext().getString(R.string.tip_score_red, currentScore + "%")));
            }
        }
    }

    @Override
    public int getItemCount() {
        return questionData.question.bodyList.size();
    }


    static class QuestionInfoHolder extends RecyclerView.ViewHolder {

        QuestionInfoItemBinding binding;

        QuestionInfoHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }
    }

}
