/*
 * Holds analytics event and page identifiers and sends them as a broadcast limited to the app's
 * own package.
 */
package cn.sylatec.sso.v2.util;

import android.content.Context;
import android.content.Intent;

public class StatisticsEvents {
  /**
   * Event ids for the eventId argument. They are mutable static fields, so any code can reassign
   * them.
   */
  public static String registered = "app_e_click_registered";
  public static String loginCancel = "app_e_click_login_cancel";
  public static String wechatLogin = "app_e_click_wechat_login";
  public static String loginClick = "app_e_click_login_click";
  public static String loginSuccess = "app_e_click_login_succuss";
  public static String loginFail = "app_e_click_login_fail";
  public static String forgotPassword = "app_e_click_forgot_password";
  public static String mobileSubmit = "app_e_click_mobile_submit";
  public static String mobileCode = "app_e_click_mobile_code";
  public static String mobileNoCode = "app_e_click_mobile_no_code";
  public static String verificationCodeShow = "app_e_click_verificationcode_show";
  public static String verificationCodeFail = "app_e_click_verificationcode_fail";
  public static String verificationCodeChange = "app_e_click_verificationcode_change";
  public static String registerDialogContinue = "app_e_click_register_dialog_continue";
  public static String registerDialogDownload = "app_e_click_register_dialog_download";


  public static String userLogin = "app_p_user_login";
  public static String mobileRegistered = "app_p_mobile_registered";

  public static void sendEvent(Context context, String eventId, String pageName) {
    // A null context drops the event without throwing.
    if (context == null) {
      return;
    }
    Intent intent = new Intent("cn.sylatec.intent.action.DXY_STATICS_ACTION");
    intent.putExtra("dxy_statics_event_id", eventId);
    intent.putExtra("dxy_statics_page_name", pageName);
    // setPackage makes the broadcast explicit to this app, so receivers in other apps never get
    // it.
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }
}
