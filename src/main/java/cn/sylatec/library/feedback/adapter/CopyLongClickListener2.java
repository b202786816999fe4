package cn.sylatec.library.feedback.adapter;

import android.view.View;
import android.widget.TextView;

import cn.sylatec.library.feedback.util.FeedbackUtils;

class CopyLongClickListener2 implements View.OnLongClickListener {
        final TextView val$contentTv;
        final FeedbackAdapter this$2;

        CopyLongClickListener2(FeedbackAdapter this2, TextView textView) {
            this.this$2 = this2;
            this.val$contentTv = textView;
        }

        @Override
        public boolean onLongClick(View view) {
            // The text is read at long-press time, so the current contents of contentTv are
            // copied.
            FeedbackUtils.copyToClipboard(this.this$2.context, this.val$contentTv.getText().toString());
            // Returning true consumes the long press.
            return true;
        }
    }
