/*
 * Lists timed exams: the date, then one line such as "答对5道,答错3道". The number after 对 is green and
 * the number after 错 is red. Each bind re-counts correct answers from RecordDao and stores the
 * count on the Exam. The wrong count is derived as totalNum minus correctNum.
 * createHighlightedText colours only the digits between a one-character tag and the closing 道.
 */
package cn.sylatec.postgraduate.view.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.database.RecordDao;

import java.util.List;

public class SpeedExamListAdapter extends BaseAdapter {
    private Context         context;
    private LayoutInflater  inflater;
    private List<Exam>      exams;

    public SpeedExamListAdapter(Context context, List<Exam> newExams) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.exams = newExams;
    }

    /**
     * Replaces the list reference and asks the view to redraw.
     */
    public void setExams(List<Exam> newExams) {
        this.exams = newExams;
        notifyDataSetChanged();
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
        SpeedExamViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.speed_exam_list_item, null);

            holder = new SpeedExamViewHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.speed_exam_list_item_dateView);
            holder.progressView = (TextView) convertView.findViewById(R.id.speed_exam_list_item_progressView);
            convertView.setTag(holder);
        } else {
            holder = (SpeedExamViewHolder) convertView.getTag();
        }

        Exam exam = exams.get(position);
        if (exam != null) {
            holder.dateView.setText(exam.createDate);
            // Recomputed on every bind, so scrolling repeats the database query for each visible
            // row.
            exam.correctNum = RecordDao.getInstance(context).getQuestionDao().countCorrectRecords(exam.id);
            SpannableStringBuilder correctBuilder = createHighlightedText("答对" + exam.correctNum + "道", "对", "道",
                    context.getResources().getColor(R.color.speed_exam_text_green_color));
            correctBuilder.append(",");
            // Wrong answers are not counted separately. With totalNum 8 and correctNum 5 this
            // shows 3.
            SpannableStringBuilder wrongBuilder = createHighlightedText("答错"
                    + (exam.totalNum - exam.correctNum) + "道", "错", "道", context.getResources().getColor(
                    R.color.speed_exam_text_red_color));
            // Appending a Spanned keeps its spans, so the red colour survives on the combined text
            // after the comma.
            correctBuilder.append(wrongBuilder);
            holder.progressView.setText(correctBuilder);
        }

        return convertView;
    }

    /**
     * Colours the text after the first startTag up to the first endTag. start + 1 skips the tag
     * and assumes it is one character. Example: "答对12道" has 对 at 1 and 道 at 4, so the span covers
     * indices 2 to 4, the "12". Both tags must be present, with startTag first, for the range to
     * be valid.
     */
    private SpannableStringBuilder createHighlightedText(String text, String startTag, String endTag, int color) {
        int start = text.indexOf(startTag);
        int end = text.indexOf(endTag);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        builder.setSpan(colorSpan, start + 1, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    class SpeedExamViewHolder {
        TextView dateView;
        TextView progressView;
    }
}
