/*
 * Shows a feedback conversation as a list of chat rows. Messages are appended through addMessages
 * or addMessage. getItemViewType splits them into user rows and all other rows, and
 * onCreateViewHolder inflates the matching layout and wires the copy listener once per holder.
 * onBindViewHolder then fills in the time and either the text or a rounded-corner image loaded by
 * Glide.
 */
package cn.sylatec.library.feedback.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.library.feedback.R;
import cn.sylatec.library.feedback.model.FeedbackDetail;
import cn.sylatec.library.feedback.util.FeedbackUtils;
import cn.sylatec.library.feedback.util.RoundedCornerTransformation;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈消息列表：用户的消息在右，客服的在左；文字长按复制，图片圆角显示。
 */
public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackViewHolder> {

    /**
     * Compared with DataBean.getFrom(), and also used as the view type of user rows; every other
     * sender maps to view type 0.
     */
    private static final int FROM_USER = 1;
    /**
     * The DataBean.getType() value of a picture message; any other type is bound as text.
     */
    private static final int TYPE_PICTURE = 2;

    final Context context;
    private final List<FeedbackDetail.DataBean> messages = new ArrayList<>();

    public FeedbackAdapter(Context context) {
        this.context = context;
    }

    public void addMessages(List<FeedbackDetail.DataBean> beans) {
        messages.addAll(beans);
        // Refreshes the whole list, even when beans is empty.
        notifyDataSetChanged();
    }

    public void addMessage(FeedbackDetail.DataBean bean) {
        messages.add(bean);
        // Announces only the new last row: with 3 messages before the call, position 3 is
        // inserted.
        notifyItemInserted(messages.size() - 1);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A from of 1 gives view type 1 and the user layout; a from of 2, or any other value,
        // gives 0 and the service layout.
        return messages.get(position).getFrom() == FROM_USER ? FROM_USER : 0;
    }

    @Override
    public FeedbackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == FROM_USER ? R.layout.feedback_item_user : R.layout.feedback_item_service;
        FeedbackViewHolder holder = new FeedbackViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
        TextView contentTv = holder.getView(R.id.content);
        // Attached when the holder is created rather than in onBindViewHolder, so each holder gets
        // one listener that keeps working as the holder is rebound to other messages.
        contentTv.setOnLongClickListener(new CopyLongClickListener(this, contentTv));
        return holder;
    }

    @Override
    public void onBindViewHolder(FeedbackViewHolder holder, int position) {
        FeedbackDetail.DataBean bean = messages.get(position);
        boolean picture = bean.getType() == TYPE_PICTURE;
        // Exactly one of content and image ends up visible. Both are set on every bind because a
        // recycled holder keeps the visibility of the message it showed last.
        holder.setText(R.id.time, FeedbackUtils.formatTime(bean.getTime()))
                .setVisibility(R.id.content, picture ? View.GONE : View.VISIBLE)
                .setVisibility(R.id.image, picture ? View.VISIBLE : View.GONE);
        if (picture) {
            ImageView imageView = holder.getView(R.id.image);
            // For picture messages the content field is the image address handed to Glide.
            Glide.with(context).load(bean.getContent()).transform(new RoundedCornerTransformation(context)).into(imageView);
        } else {
            holder.setText(R.id.content, bean.getContent());
        }
    }
}
