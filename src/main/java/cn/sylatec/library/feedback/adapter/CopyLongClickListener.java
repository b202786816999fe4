/*
 * Copies a feedback message's text to the clipboard on a long press. FeedbackAdapter makes one
 * listener for each view holder and passes in itself and the holder's content view. The listener
 * reads the adapter's context only when it fires.
 */
package cn.sylatec.library.feedback.adapter;

import android.view.View;
import android.widget.TextView;

import cn.sylatec.library.feedback.util.FeedbackUtils;

class CopyLongClickListener implements View.OnLongClickListener {
        /**
         * The view whose text is copied, which is also the view the listener is attached to.
         */
        final TextView contentTv;
        final FeedbackAdapter adapter;

        CopyLongClickListener(FeedbackAdapter adapter, TextView textView)  {
            this.adapter = adapter;
            this.contentTv = textView;
        }

        @Override
        public boolean onLongClick(View view) {
            // The text is read at long-press time, so the current contents of contentTv are
            // copied.
            FeedbackUtils.copyToClipboard(this.adapter.context, this.contentTv.getText().toString());
            // Returning true consumes the long press.
            return true;
        }
    }
