/*
 * Lists the choices of one QuestionBody as checkbox rows and records the user's picks straight
 * into that body. The constructor splits body.options into non-blank lines, one row each.
 * bindOption draws a row from body.answerIndex or answerIndexSet and from body.answer, and its
 * click listener edits those same fields and recomputes body.correct. The two ObservableBoolean
 * flags are read at bind and click time, so single or multiple choice and answer reveal follow
 * whoever sets them, but rows redraw only when the adapter is notified.
 */
package cn.sylatec.postgraduate.view.question.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.QuestionBody;
import cn.sylatec.postgraduate.databinding.QuestionOptionsItemBinding;
import cn.sylatec.postgraduate.util.MiscUtils;
import cn.sylatec.postgraduate.util.model.DownloadSource;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Set;

class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {

    private List<String> options;
    private QuestionBody body;
    private final ObservableBoolean multiChoice;
    private final ObservableBoolean answerShown;

    OptionAdapter(ObservableBoolean multiChoice, QuestionBody body, ObservableBoolean answerShown) {
        this.multiChoice = multiChoice;
        this.body = body;
        options = MiscUtils.splitNonBlankLines(body.options.toString());
        this.answerShown = answerShown;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public OptionHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_options_item, parent, false);
        return new OptionHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(OptionHolder holder, int position) {
        holder.bindOption(options.get(position), position);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    class OptionHolder extends RecyclerView.ViewHolder {

        private QuestionOptionsItemBinding binding;

        OptionHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
            // Saving is turned off so the platform does not restore a checked state over the one
            // bindOption sets from body.
            binding.checkBox.setSaveEnabled(false);
        }

        public void bindOption(String option, final int index) {
            Spanned spanned = Html.fromHtml(option);
            binding.setAnswer(spanned);
            // A holder may have shown another option before, so the answer icon and the option
            // image start as the layout has them, and the tick is set from body either way.
            binding.answerIcon.setVisibility(View.GONE);
            binding.optionIcon.setImageResource(R.drawable.exam_sec_wrongicon);
            if (answerShown.get()) {
                // Multi-choice answers hold several letters, so contains tests membership: for
                // answer "AC", rows 0 and 2 get the icon.
                if (body.answer.contains(indexToLetter(index))) {
                    binding.answerIcon.setVisibility(View.VISIBLE);
                }
            }
            if (multiChoice.get()) {
                binding.checkBox.setButtonDrawable(R.drawable.multi_answer_checkbox_selector);
                binding.checkBox.setChecked(body.answerIndexSet.contains(index));
                if (body.answer.contains(indexToLetter(index))) {
                    binding.optionIcon.setImageResource(R.drawable.answer_right);
                }
            } else {
                binding.checkBox.setChecked(index == body.answerIndex);
                // For a single choice, an answer string that is not exactly one letter A to H maps
                // to -1 and so marks no row as right.
                if (index == letterToIndex(body.answer)) {
                    binding.optionIcon.setImageResource(R.drawable.answer_right);
                }
            }
            // The icon shows only on checked options while answerShown is set; every other row hides
            // it.
            if (binding.checkBox.isChecked() && answerShown.get()) {
                binding.optionIcon.setVisibility(View.VISIBLE);
            } else {
                binding.optionIcon.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // answers can only be changed while they are not revealed
                    if (!answerShown.get()) {
                        if (multiChoice.get()) {
                            if (body.answerIndexSet.contains(index)) {
                                // Only the clicked row's checkbox is changed here; a multi-choice
                                // toggle leaves the other rows as they are, so no full rebind is
                                // needed.
                                body.answerIndexSet.remove(index);
                                binding.checkBox.setChecked(false);
                            } else {
                                body.answerIndexSet.add(index);
                                binding.checkBox.setChecked(true);
                            }
                            // correct holds only for an exact match of the chosen set with the
                            // answer letters; see isAnswerComplete.
                            body.correct = isAnswerComplete(body.answerIndexSet, body.answer);
                        } else {
                            // Clicking the option that is already chosen changes nothing, and no
                            // event is posted for it.
                            if (body.answerIndex != index) {
                                body.answerIndex = index;
                                // A full rebind is needed because the row that was ticked before
                                // must be unchecked as well.
                                notifyDataSetChanged();
                                body.correct = (letterToIndex(body.answer) == index);
                                // A DownloadSource event is posted on each change of the single
                                // choice, never for multi-choice toggles.
                                EventBus.getDefault().post(new DownloadSource());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Maps a single capital letter A to H onto positions 0 to 7; anything else, including
     * lowercase or multi-letter strings such as "AB", gives -1.
     */
    private static int letterToIndex(String letter) {
        int index;
        if (letter.equals("A")) {
            index = 0;
        } else if (letter.equals("B")) {
            index = 1;
        } else if (letter.equals("C")) {
            index = 2;
        } else if (letter.equals("D")) {
            index = 3;
        } else if (letter.equals("E")) {
            index = 4;
        } else if (letter.equals("F")) {
            index = 5;
        } else if (letter.equals("G")) {
            index = 6;
        } else if (letter.equals("H")) {
            index = 7;
        } else {
            index = -1;
        }
        return index;
    }

    /**
     * True only when the picked set and the answer have the same size and the letter of every
     * picked index occurs in the answer. For answer "AC", {0, 2} passes, {0, 1} fails on B, and
     * {0} fails on size.
     */
    private static boolean isAnswerComplete(Set<Integer> answerIndexSet, String answer) {
        if (answerIndexSet.size() == answer.length()) {
            for (int index : answerIndexSet) {
                if (!answer.contains(indexToLetter(index))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Inverse of letterToIndex for 0 to 7; any other index gives an empty string.
     */
    private static String indexToLetter(int index) {
        String letter;
        switch (index) {
            case 0:
                letter = "A";
                break;
            case 1:
                letter = "B";
                break;
            case 2:
                letter = "C";
                break;
            case 3:
                letter = "D";
                break;
            case 4:
                letter = "E";
                break;
            case 5:
                letter = "F";
                break;
            case 6:
                letter = "G";
                break;
            case 7:
                letter = "H";
                break;
            default:
                letter = "";
                break;
        }
        return letter;
    }
}
