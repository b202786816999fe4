/*
 * Keeps one process-wide instance that remembers the Activity set by init. The share classes read
 * it through getActivity to create their platform clients.
 */
package cn.sylatec.library.share;

import android.app.Activity;

/**
 * 分享入口：持有发起分享的 Activity，分享前先 init。
 */
public class ShareManager {

    /**
     * The app's WeChat AppID is not in the sources: a placeholder.
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private static final ShareManager instance = new ShareManager();

    /**
     * Null until init is called; a later init replaces it.
     */
    private Activity activity;

    public static ShareManager getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
