/*
 * Shares the params to Weibo through a WbShareHandler built on ShareManager's Activity, sending
 * one text and one image. Its success and failure callbacks are passed to the listener with
 * Platform.SINA_WEIBO.
 */
package cn.sylatec.library.share.api.sina;

import android.text.TextUtils;

import cn.sylatec.library.share.Platform;
import cn.sylatec.library.share.ShareManager;
import cn.sylatec.library.share.api.IShare;
import cn.sylatec.library.share.api.ShareParams;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * 分享到新浪微博：链接附在文字后，图片随文字发出。
 */
public class SinaWBShare extends IShare {

    public SinaWBShare(ShareParams params) {
        super(params);
    }

    @Override
    public void share() {
        // For example, text "Study" and url "u" give "Study u"; with no url the text is sent
        // alone.
        String text = TextUtils.isEmpty(params.getUrl()) ? params.getText() : params.getText() + " " + params.getUrl();
        String image = TextUtils.isEmpty(params.getImagePath()) ? params.getImageUrl() : params.getImagePath();
        new WbShareHandler(ShareManager.getInstance().getActivity()).shareMessage(text, image, new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                reportComplete(Platform.SINA_WEIBO);
            }

            @Override
            public void onWbShareFail() {
                // The failure callback carries no reason, so a fixed message is reported.
                reportError(Platform.SINA_WEIBO, "微博分享失败");
            }
        });
    }
}
