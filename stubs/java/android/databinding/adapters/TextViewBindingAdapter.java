package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Stand-in for the data-binding runtime's TextViewBindingAdapter: the setters the bindings call.
 */
public class TextViewBindingAdapter {

    /**
     * Null over empty text still calls setText here; the library skips it.
     */
    public static void setText(TextView view, CharSequence text) {
        if (!TextUtils.equals(view.getText(), text)) {
            view.setText(text);
        }
    }

    public static void setDrawableTop(TextView view, Drawable drawable) {
        Drawable[] drawables = view.getCompoundDrawables();
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        view.setCompoundDrawables(drawables[0], drawable, drawables[2], drawables[3]);
    }
}
