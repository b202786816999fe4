/*
 * A ScrollView that reports every scroll offset change to one optional listener, passing itself
 * and the new and old x and y offsets. Setting a listener replaces the previous one, and setting
 * null turns reporting off.
 */
package cn.sylatec.postgraduate.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

	public interface ScrollListener {
		void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
	}

	private ScrollListener scrollListener = null;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		// The superclass runs first, so the view's own scroll handling is done before the listener
		// sees the change.
		super.onScrollChanged(x, y, oldX, oldY);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}
}
