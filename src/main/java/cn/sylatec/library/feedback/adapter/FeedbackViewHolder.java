package cn.sylatec.library.feedback.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class FeedbackViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views;

    public FeedbackViewHolder(View itemView) {
        super(itemView);
        this.views = new SparseArray<>();
    }

    /**
     * 获取控件
     * @param viewId view Id
     * @param <T> 通用 view
     * @return "查找"到的 View 对象
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(final int viewId) {
        // Found views are cached per id, so findViewById runs once per id. A null result is stored
        // but still reads as a miss, so a missing id is searched again on each call.
        View view = this.views.get(viewId);
        if (view == null) {
            view = this.itemView.findViewById(viewId);
            this.views.put(viewId, view);
        }
        // This is an unchecked cast. A wrong T fails with ClassCastException at the caller's
        // assignment, not here.
        return (T) view;
    }

    /**
     * 设置 TextView 显示的文本
     * @param viewId viewId
     * @param text 显示的文本
     * @return 当前 ViewHolder
     */
    public FeedbackViewHolder setText(final int viewId, final String text) {
        // viewId must name a TextView, or the cast fails.
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 设置 view 是否显示
     * @param viewId viewId
     * @param visibility 显示的类型(VISIBLE, INVISIBLE, GONE)
     * @return 当前 ViewHolder
     */
    public FeedbackViewHolder setVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }
}
