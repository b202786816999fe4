/*
 * Holds the feedback module's process-wide state in static fields: user id, contact, login proof
 * and device token set through the setters, plus status flags and a counter. RequestParams reads
 * userId and loginProof from here for every request, so set them before requests go out.
 */
package cn.sylatec.library.feedback;

import cn.sylatec.library.feedback.model.FBLoginProof;

public class FeedbackStore {

    public static boolean enabled = false;

   /**
    *  用户id
    */
    public static String userId = "";

   /**
    *  联系方式
    */
    public static String contact = "";

   /**
    *  登录凭证
    */
    public static FBLoginProof loginProof;

   /**
    *  设备唯一标识码
    */
    public static String deviceToken = "";

    public static int count = 0;

    public static boolean finished = false;

    public static boolean dirty = false;

    /**
     * Both marker methods only set their flag to true; nothing in this class clears dirty or
     * finished.
     */
    public static void markDirty(){
        dirty = true;
    }

    public static void markFinished(){
        finished = true;
    }

   /**
    * 设置唯一标识码
    */
    public static void setDeviceToken(String deviceToken) {
        FeedbackStore.deviceToken = deviceToken;
    }

   /**
    * 设置 userId
    */
    public static void setUserId(String userId) {
        FeedbackStore.userId = userId;
    }

   /**
    * 设置联系方式
    */
    public static void setContact(String contact) {
        FeedbackStore.contact = contact;
    }

   /**
    * 设置 LoginProof
    */
    public static void setLoginProof(FBLoginProof loginProof) {
        FeedbackStore.loginProof = loginProof;
    }
}
