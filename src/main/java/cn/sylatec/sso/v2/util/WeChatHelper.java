/*
 * Wraps the WeChat open SDK for login. It checks that the app id and secret are set in SsoPrefs
 * and that WeChat is installed and new enough, then registers the app id and sends an
 * authorization request. Each method creates its own IWXAPI from the stored app id instead of
 * sharing one.
 */
package cn.sylatec.sso.v2.util;

import android.content.Context;
import android.text.TextUtils;

import cn.sylatec.sso.v2.SsoPrefs;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatHelper {
  public static boolean isWeChatInstalled(Context context, String appId) {
    // The true flag asks the SDK to check the WeChat app's signature.
    IWXAPI wxapi = WXAPIFactory.createWXAPI(context, appId, true);
    return wxapi.isWXAppInstalled();
  }

  public static boolean isWeChatSupportApi(Context context, String appId) {
    boolean result = false;
    IWXAPI wxapi = WXAPIFactory.createWXAPI(context, appId, true);
    int supportApi = wxapi.getWXAppSupportAPI();
    // minimum WeChat API level required
    if (supportApi >= Build.OPENID_SUPPORTED_SDK_INT) {
      result = true;
    }
    return result;
  }

  /**
   * Returns false without touching the SDK when appId or appSecret is empty. appSecret is only
   * checked and never passed on.
   */
  public static boolean isWeChatAvailable(Context context) {
    boolean available = false;
    SsoPrefs sp = SsoPrefs.getInstance(context);
    String appId = sp.wechatAppId;
    String appSecret = sp.wechatAppSecret;

    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret)) {
      // Short-circuits, so the supported API level is only queried when WeChat is installed.
      available = isWeChatInstalled(context, appId) && isWeChatSupportApi(context, appId);
    }
    return available;
  }

  public static void registerWeChat(Context context) {
    SsoPrefs sp = SsoPrefs.getInstance(context);
    String appId = sp.wechatAppId;
    IWXAPI wxapi = WXAPIFactory.createWXAPI(context, appId, true);
    wxapi.registerApp(appId);
  }

  public static void sendWeChatAuth(Context context) {
    SsoPrefs sp = SsoPrefs.getInstance(context);
    String appId = sp.wechatAppId;
    IWXAPI wxapi = WXAPIFactory.createWXAPI(context, appId, true);

    SendAuth.Req req = new SendAuth.Req();
    // The snsapi_userinfo scope asks for access to user profile data. The fixed state string is
    // echoed back in the auth response, so the reply can be matched to this request.
    req.scope = "snsapi_userinfo";
    req.state = "dxy_sso_wechat_auth_sdk";
    wxapi.sendReq(req);
  }
}
