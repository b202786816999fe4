/*
 * Shares the params to WeChat. share() checks on the calling thread that WeChat is installed and
 * registers the app id. A new thread then loads the image, builds the message and sends it, so the
 * listener is called on that thread. The scene and the reported platform are fixed per instance,
 * which lets MomentsShare reuse the same flow for the timeline.
 */
package cn.sylatec.library.share.api.wx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.sylatec.library.share.Platform;
import cn.sylatec.library.share.ShareManager;
import cn.sylatec.library.share.api.IShare;
import cn.sylatec.library.share.api.ShareParams;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 分享到微信好友：文字、图片或链接（图片作缩略图）。
 */
public class WechatShare extends IShare {

    /**
     * Edge length of the thumbnail in pixels; images are scaled to exactly 120 by 120 whatever
     * their aspect ratio.
     */
    private static final int THUMB_SIZE = 120;

    private final int scene;
    private final Platform platform;

    public WechatShare(ShareParams params) {
        this(params, SendMessageToWX.Req.WXSceneSession, Platform.WECHAT);
    }

    WechatShare(ShareParams params, int scene, Platform platform) {
        super(params);
        this.scene = scene;
        this.platform = platform;
    }

    @Override
    public void share() {
        final IWXAPI api = WXAPIFactory.createWXAPI(ShareManager.getInstance().getActivity(), ShareManager.WECHAT_APP_ID, true);
        if (!api.isWXAppInstalled()) {
            // Reported before any thread starts, so this error reaches the listener on the
            // caller's thread.
            reportError(platform, "微信未安装");
            return;
        }
        api.registerApp(ShareManager.WECHAT_APP_ID);
        // 网络图片要先下载，放到后台线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds, as text, labels the request.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = buildMessage();
                req.scene = scene;
                // Completion is reported as soon as sendReq returns true; the code does not wait
                // for any later reply from WeChat.
                if (api.sendReq(req)) {
                    reportComplete(platform);
                } else {
                    reportError(platform, "发送到微信失败");
                }
            }
        }).start();
    }

    private WXMediaMessage buildMessage() {
        Bitmap image = loadImage();
        WXMediaMessage message = new WXMediaMessage();
        message.title = params.getTitle();
        message.description = params.getText();
        // A picture needs a loaded bitmap. Type 2 with no image falls through to a text object,
        // because the next branch tests only for type 3.
        if (params.getType() == 2 && image != null) {
            message.mediaObject = new WXImageObject(image);
        } else if (params.getType() == 3) {
            message.mediaObject = new WXWebpageObject(params.getUrl());
        } else {
            message.mediaObject = new WXTextObject(params.getText());
        }
        // The thumbnail is attached for every type, including text and web pages, whenever a
        // bitmap was loaded.
        if (image != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true));
        }
        return message;
    }

    /**
     * Returns a bitmap decoded from the local path if one is set, and otherwise downloads it from
     * the URL. It returns null when neither is set, when the download throws IOException, or when
     * decoding fails. The download blocks, which is why this runs on the share thread.
     */
    private Bitmap loadImage() {
        if (!TextUtils.isEmpty(params.getImagePath())) {
            return BitmapFactory.decodeFile(params.getImagePath());
        }
        if (!TextUtils.isEmpty(params.getImageUrl())) {
            try (InputStream in = new URL(params.getImageUrl()).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
