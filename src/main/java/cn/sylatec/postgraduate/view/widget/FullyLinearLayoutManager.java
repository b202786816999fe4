/*
 * A LinearLayoutManager that sizes the RecyclerView to the total of its items along the
 * orientation, instead of to the space offered. onMeasure walks every adapter position and has
 * measureChild fetch, measure and recycle each view. measureChild writes the result into the
 * shared childSize array, and onMeasure sums it along the orientation while taking the cross size
 * from the first item.
 */
package cn.sylatec.postgraduate.view.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FullyLinearLayoutManager extends LinearLayoutManager {
    private final static String TAG=FullyLinearLayoutManager.class.getSimpleName();

    /**
     * Scratch pair [width, height] written by measureChild and read straight after by onMeasure.
     */
    private int[] childSize = new int[2];

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public FullyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** The list takes the height of all its rows, as onMeasure sums them. */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    /**
     * Example: vertical with rows of measured height 40, 50 and 60, each with 5px top and bottom
     * margins, gives height 50+60+70 = 180, and width comes from row 0. An EXACTLY spec then
     * replaces the sum with the spec size. Any other mode keeps the summed size.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        for (int i = 0; i < getItemCount(); i++) {
            // Positions at or past state.getItemCount() are not measured, so they add the last
            // size left in childSize.
            if (i < state.getItemCount()) {
                // An UNSPECIFIED height spec lets each child take its natural height; the parent's
                // width spec is passed through.
                measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), childSize);
            }

            if (getOrientation() == HORIZONTAL) {
                width += childSize[0];
                if (i == 0) {
                    height = childSize[1];
                }
            } else {
                height += childSize[1];

                if (i == 0) {
                    width = childSize[0];
                }
            }
        }

        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
            case View.MeasureSpec.AT_MOST:
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:
        }

        setMeasuredDimension(width, height);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int wSpec, int hSpec, int[] measuredDimension) {
        try {
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // Padding is subtracted through getChildMeasureSpec, and margins are added
                // afterwards so the totals include them.
                int childFstWidthSpec = ViewGroup.getChildMeasureSpec(wSpec,getPaddingLeft()+getPaddingRight(), params.width);
                int childFstHeightSpec = ViewGroup.getChildMeasureSpec(hSpec, getPaddingTop()+getPaddingBottom(), params.height);

                view.measure(childFstWidthSpec, childFstHeightSpec);
                //add margin
                measuredDimension[0] = view.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                measuredDimension[1] = view.getMeasuredHeight() + params.bottomMargin + params.topMargin;

                // The view is returned to the recycler so that layout can reuse it.
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
