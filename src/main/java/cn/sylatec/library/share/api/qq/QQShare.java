/*
 * Shares the params to QQ through a Tencent client built on ShareManager's Activity, passing the
 * title, text, link and one image. Its completion and error callbacks map to reportComplete and
 * reportError with Platform.QQ.
 */
package cn.sylatec.library.share.api.qq;

import android.text.TextUtils;

import cn.sylatec.library.share.Platform;
import cn.sylatec.library.share.ShareManager;
import cn.sylatec.library.share.api.IShare;
import cn.sylatec.library.share.api.ShareParams;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * 分享到 QQ：文字、链接和图片。
 */
public class QQShare extends IShare {

    public QQShare(ShareParams params) {
        super(params);
    }

    @Override
    public void share() {
        // A non-empty local path is used; otherwise the URL is used, which may itself be null.
        String image = TextUtils.isEmpty(params.getImagePath()) ? params.getImageUrl() : params.getImagePath();
        new Tencent(ShareManager.getInstance().getActivity()).shareToQQ(params.getTitle(), params.getText(),
                params.getUrl(), image, new IUiListener() {
                    @Override
                    public void onComplete() {
                        reportComplete(Platform.QQ);
                    }

                    @Override
                    public void onError(String message) {
                        reportError(Platform.QQ, message);
                    }
                });
    }
}
