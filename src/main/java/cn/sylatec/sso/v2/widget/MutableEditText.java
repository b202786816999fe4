/*
 * EditText that treats a finger lifted over its right compound drawable as a tap on that icon and
 * notifies two optional listeners. It can also forward text changes to a one-method listener.
 * EmailAutoCompleteTextView reuses its static hit test.
 */
package cn.sylatec.sso.v2.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.sylatec.sso.v2.listener.SimpleTextWatcher;

/**
 * EditText whose right-hand icon (delete, show password) can be tapped.
 */
public class MutableEditText extends AppCompatEditText {

    public interface OnDrawableClickListener {
        void onDrawableClick();
    }

    public interface OnIconClickListener {
        void onIconClick();
    }

    public interface OnTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    private OnDrawableClickListener drawableClickListener;
    private OnIconClickListener iconClickListener;

    public MutableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawableClickListener(OnDrawableClickListener listener) {
        drawableClickListener = listener;
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        iconClickListener = listener;
    }

    /**
     * Each call adds another watcher and none is ever removed, so after two calls every change
     * reaches both listeners.
     */
    public void setOnTextChangedListener(final OnTextChangedListener listener) {
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listener.onTextChanged(s, start, before, count);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When both listeners are set, both hear the same tap, the drawable listener first. The
        // touch is consumed even when neither listener is set.
        if (isRightDrawableTouched(this, event)) {
            if (drawableClickListener != null) drawableClickListener.onDrawableClick();
            if (iconClickListener != null) iconClickListener.onIconClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** A finger lifted over the right compound drawable. */
    static boolean isRightDrawableTouched(TextView view, MotionEvent event) {
        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the right icon. It
        // is null when no right icon is set.
        Drawable right = view.getCompoundDrawables()[2];
        // Only ACTION_UP counts, so down and move events still reach the base class. With width
        // 600, right padding 20 and a 48-pixel icon, any x from 532 is a hit.
        return right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= view.getWidth() - view.getPaddingRight() - right.getBounds().width();
    }
}
