/*
 * Lists exams with title, date and a progress line. On each bind, the progress line is rebuilt
 * from record counts in RecordDao. Those counts are also written back into the Exam objects of the
 * list. Unfinished exams show done/total. Finished exams (status 2) show either a correct-answer
 * count or a score, chosen by exam type.
 */
package cn.sylatec.postgraduate.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Exam;
import cn.sylatec.postgraduate.database.RecordDao;

import java.util.List;

public class SpecialExamListAdapter extends BaseAdapter {
    private Context         context;
    private LayoutInflater  inflater;
    private List<Exam>      exams;

    public SpecialExamListAdapter(Context context, List<Exam> newExams) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.exams = newExams;
    }

    /**
     * Swaps the list reference and redraws; the adapter never copies the list.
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
        SpecialExamViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the item root's layout params are dropped.
            convertView = inflater.inflate(R.layout.special_exam_list_item, null);

            holder = new SpecialExamViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.exam_list_item_titleView);
            holder.dateView = (TextView) convertView.findViewById(R.id.exam_list_item_dateView);
            holder.progressView = (TextView) convertView.findViewById(R.id.exam_list_item_progressView);
            convertView.setTag(holder);
        } else {
            holder = (SpecialExamViewHolder) convertView.getTag();
        }

        // Every bind queries the database, so scrolling re-counts records for each visible row.
        Exam exam = exams.get(position);
        if (exam != null) {
            holder.titleView.setText(exam.title);
            // Keeps the first 11 characters of createDate. A shorter or null createDate throws
            // here.
            holder.dateView.setText(exam.createDate.substring(0, 11));
            
            // Any status other than 2 is treated as in progress, counted by records saved for this
            // exam id.
            if (exam.status != 2) {
                // The count is stored on the Exam itself, so other holders of the same object see
                // the updated finishNum.
                exam.finishNum = RecordDao.getInstance(context).getQuestionDao().countExamRecords(exam.id);
                holder.progressView.setText("进度 (" + exam.finishNum + "/" + exam.totalNum + ")");
            } else {
                exam.correctNum = RecordDao.getInstance(context).getQuestionDao().countCorrectRecords(exam.id);
                // Types 10, 20, 40 and 80 read correctNum as questions answered right out of
                // totalNum. Every other type shows the same two numbers as score and full marks.
                if (exam.type == 10 || exam.type == 20 || exam.type == 40
                        || exam.type == 80) {
                    holder.progressView.setText("答对：" + exam.correctNum + "题\t\t共：" + exam.totalNum + "题");
                } else {
                    holder.progressView.setText("得分：" + exam.correctNum + "\t\t总分：" + exam.totalNum);
                }
            }
        }

        return convertView;
    }

    class SpecialExamViewHolder {
        TextView titleView;
        TextView dateView;
        TextView progressView;
    }
}
