/*
 * A ViewPager that watches touch events as they pass through interception and records the last
 * large horizontal swipe direction in pagingEnabled, which isPagingEnabled reads. Touch handling
 * itself is left entirely to ViewPager.
 */
package cn.sylatec.postgraduate.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class QuestionViewPager extends ViewPager {

    private boolean pagingEnabled;
    private float lastX;

    public QuestionViewPager(Context context) {
        super(context);
        this.pagingEnabled = true;
        lastX = 0.0f;
    }

    public QuestionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;
        lastX = 0.0f;
    }

    public boolean isPagingEnabled() {
        return this.pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        trackSwipe(event);
        return super.onInterceptTouchEvent(event);
    }

    public void trackSwipe(MotionEvent event) {
        // delta is positive when the finger moved left since the last intercepted event, and moves
        // of 100 or less leave the flag as it was. For example, lastX 300 and x 150 give a delta
        // of 150, so pagingEnabled becomes false, while x 450 gives -150, which sets it true.
        float delta = lastX - event.getX();
        lastX = event.getX();

        if (Math.abs(delta) > 100) {
            pagingEnabled = delta < 0;
        }

    }
}
