/*
 * Receives the outcome of a share, naming the platform; a failure comes with an Error carrying a
 * message.
 */
package cn.sylatec.library.share.api;

import cn.sylatec.library.share.Platform;
import cn.sylatec.library.share.entity.Error;

/**
 * 分享结果回调，可能在后台线程回调。
 */
public interface DxyShareListener {

    void onComplete(Platform platform);

    void onError(Platform platform, Error error);

    void onCancel(Platform platform);
}
