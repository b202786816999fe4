/*
 * Account field that, once init has run, rebuilds its suggestions on every text change. Each
 * suggestion is the text up to the first @ joined with one of six fixed domains. A tap on the
 * right-hand icon goes to a listener, using MutableEditText's hit test.
 */
package cn.sylatec.sso.v2.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import cn.sylatec.sso.v2.listener.SimpleTextWatcher;

/**
 * Account field that offers common mail domains after "@", with a tappable delete icon.
 */
public class EmailAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private static final String[] DOMAINS = {"qq.com", "163.com", "126.com", "sina.com", "gmail.com", "hotmail.com"};

    private MutableEditText.OnDrawableClickListener drawableClickListener;

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The constructor does not call this. Until a caller runs it, the field has no adapter and
     * offers nothing.
     */
    public void init() {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_dropdown_item_1line);
        setAdapter(adapter);
        // A single typed character is enough for the dropdown to open.
        setThreshold(1);
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                int at = text.indexOf('@');
                adapter.clear();
                // at > 0 requires text before the @. For "tom@q", at is 3 and six "tom@..."
                // entries are added, and the adapter's filter shows those starting with the typed
                // text. "@q", or text without an @, leaves the list empty.
                if (at > 0) {
                    for (String domain : DOMAINS) {
                        adapter.add(text.substring(0, at + 1) + domain);
                    }
                }
            }
        });
    }

    public void setOnDrawableClickListener(MutableEditText.OnDrawableClickListener listener) {
        drawableClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawableClickListener != null && MutableEditText.isRightDrawableTouched(this, event)) {
            drawableClickListener.onDrawableClick();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
