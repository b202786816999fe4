/*
 * A ViewPager whose touch handling can be switched off by a locked flag. It treats an
 * IllegalArgumentException from the base intercept logic as "not intercepted" instead of letting
 * it propagate through touch dispatch.
 */
package cn.sylatec.android.browsepicture.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    private boolean locked;

    public HackyViewPager(Context context) {
        super(context);
        locked = false;
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the one-argument constructor assigns locked, and it assigns false, which is also
        // the field default. While it stays false, both overrides defer to ViewPager.
        if (!locked) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!locked) {
            return super.onTouchEvent(event);
        }
        return false;
    }
}
