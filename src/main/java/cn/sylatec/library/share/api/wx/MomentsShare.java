/*
 * Reuses WechatShare's whole flow, only sending to the timeline scene and reporting results as
 * Platform.WECHAT_MOMENTS.
 */
package cn.sylatec.library.share.api.wx;

import cn.sylatec.library.share.Platform;
import cn.sylatec.library.share.api.ShareParams;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * 分享到微信朋友圈。
 */
public class MomentsShare extends WechatShare {

    public MomentsShare(ShareParams params) {
        super(params, SendMessageToWX.Req.WXSceneTimeline, Platform.WECHAT_MOMENTS);
    }
}
