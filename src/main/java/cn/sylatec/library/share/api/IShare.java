/*
 * Base of the platform share classes: it holds the ShareParams, an optional listener, and helpers
 * that forward results to the listener when one is set.
 */
package cn.sylatec.library.share.api;

import cn.sylatec.library.share.Platform;
import cn.sylatec.library.share.entity.Error;

/**
 * 一次分享：内容加结果回调，回调可以不设。
 */
public abstract class IShare {

    protected final ShareParams params;

    /**
     * May stay null, in which case the report methods drop the result without notice. IShare has
     * no helper that calls onCancel.
     */
    private DxyShareListener listener;

    protected IShare(ShareParams params) {
        this.params = params;
    }

    public void setDxyShareListener(DxyShareListener listener) {
        this.listener = listener;
    }

    public abstract void share();

    protected void reportComplete(Platform platform) {
        if (listener != null) {
            listener.onComplete(platform);
        }
    }

    protected void reportError(Platform platform, String message) {
        if (listener != null) {
            listener.onError(platform, new Error(message));
        }
    }
}
