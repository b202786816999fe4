/*
 * Builds the maps and headers sent with feedback requests, reading login state from FeedbackStore.
 * commonParams gives each request a fresh map of app, device and user fields. For a doctor login
 * proof with an app uid and sign key, it also adds a timestamp, a 32-character nonce and an MD5
 * signature from sign. buildFeedbackParams gathers the submission fields, and toRequestBodies
 * converts a map for multipart upload.
 */
package cn.sylatec.library.feedback.util;

import android.content.Context;
import android.text.TextUtils;

import cn.sylatec.library.feedback.FeedbackStore;
import cn.sylatec.library.feedback.model.FBLoginProofForDoctor;
import cn.sylatec.library.device.AppInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class RequestParams {
    /**
     * 授权
     * @return 授权 head
     */
    public static Map<String, String> authHeaders() {

        Map<String, String> headerMap = new HashMap<>();

        // The header is added only when a login proof exists with a non-empty token; otherwise the
        // map is empty, and any exception from the proof is ignored.
        if (null != FeedbackStore.loginProof) {
            try {
                if (!TextUtils.isEmpty(FeedbackStore.loginProof.getToken())) {
                    headerMap.put("DXY-AUTH-TOKEN", FeedbackStore.loginProof.getToken());
                }
            } catch (Exception ignored) {
            }
        }
        return headerMap;
    }

    /**
     * 构造 feedback 请求参数
     * @param contact   联系方式
     * @param content   内容
     * @param labelIdStr 标签
     * @param deviceToken  设备唯一标志
     * @param sessionId 消息序列号
     * @param type 提交类型
     * @param pic picture path
     * @return params
     */
    public static Map<String, Object> buildFeedbackParams(String contact, String content, String labelIdStr,
                                                          String deviceToken, String sessionId, int type, String pic) {
        // HashMap accepts null values, so absent arguments are stored as null entries; type is
        // boxed to an Integer.
        Map<String, Object> params = new HashMap<>();

        params.put("contact", contact);
        params.put("content", content);
        params.put("labelIdStr", labelIdStr);
        params.put("deviceToken", deviceToken);
        params.put("sessionId", sessionId);
        params.put("type", type);
        params.put("pic", pic);

        return params;
    }

    /**
     * 获取公共参数
     * @param context context
     * @return 公共参数 hashmap(String, Object)
     */
    public static Map<String, Object> commonParams(Context context) {
        Map<String, Object> params = new HashMap<>();

        params.put("ac", AppInfo.getMetaDataAppCode(context));
        params.put("mc",  AppInfo.getAppCode(context));
        params.put("u",   FeedbackStore.userId);

        params.put("vs",  AppInfo.getOsVersion());
        params.put("vc", AppInfo.getVersionName(context));

        params.put("hardName", AppInfo.getDeviceModel());
        params.put("deviceName",AppInfo.getDeviceBrand());
        params.put("sdk", "2.0.5");

        // The bv value is the current calendar year as text.
        String year = Calendar.getInstance().get(Calendar.YEAR) + "";
        params.put("bv", year);

        if (null != FeedbackStore.loginProof) {
            try {
                // Signing fields are added only for FBLoginProofForDoctor with a non-empty appuid
                // and sign key; an appuid alone adds just appuid, and any exception keeps whatever
                // was put before it.
                if (FeedbackStore.loginProof instanceof FBLoginProofForDoctor) {
                    String appUid = ((FBLoginProofForDoctor) FeedbackStore.loginProof).getAppuid();
                    if (!TextUtils.isEmpty(appUid)) {
                        params.put("appuid", appUid);
                        String signKey = ((FBLoginProofForDoctor) FeedbackStore.loginProof).getAppSignKey();
                        if (!TextUtils.isEmpty(signKey)) {
                            long currentTimeMillis = System.currentTimeMillis();
                            // The timestamp is in whole seconds: 1700000000123 ms becomes
                            // "1700000000".
                            String time = String.valueOf(currentTimeMillis / 1000);
                            String noncestr = FeedbackUtils.randomString(32);
                            params.put("timestamp", time);
                            params.put("noncestr", noncestr);
                            params.put("appsign", sign(signKey, appUid, noncestr, time));
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return params;
    }

    /**
     * map(String, Object) -> map(String, RequestBody)
     * @param params map(String, Object)
     * @return map(String, RequestBody)
     */
    public static Map<String, RequestBody> toRequestBodies(Map<String, Object> params) {
        Map<String, RequestBody> paramsWithBody = new HashMap<>();
        for (String key : params.keySet()) {
            // Each value is sent as its toString() text with no media type, so every value must be
            // non-null.
            paramsWithBody.put(key, RequestBody.create(null, params.get(key).toString()));
        }
        return paramsWithBody;
    }

    /**
     * 签名
     */
    public static String sign(String signKey, String method, String nonceStr, String timestamp) {
        StringBuilder sb = new StringBuilder(128);

        // Joins the four values with colons as key:method:nonce:timestamp and hashes that;
        // commonParams passes appUid as method.
        sb.append(signKey).append(':').append(method).append(':').append(nonceStr).append(':').append(timestamp);

        return Md5Utils.md5(sb.toString());
    }
}
