/*
 * Hosts a feedback fragment in the umeng_container view. The fragment is added only on a fresh
 * start, because after recreation the fragment manager restores the old one. The empty onNewIntent
 * ignores intents delivered to a running instance.
 */
package cn.sylatec.postgraduate.view.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.sylatec.library.feedback.ui.FeedbackFragment;
import cn.sylatec.postgraduate.R;

public class FeedbackActivity extends BaseActivity {
    private FeedbackFragment feedbackFragment;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        if (null == savedInstanceState) {
            String tag = FeedbackFragment.class.getName();
            feedbackFragment = new FeedbackFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.umeng_container, feedbackFragment, tag).commit();
        }
    }

    @Override protected void onNewIntent(Intent intent) {
    }
}
