/*
 * Computes a request signature once, at construction. Its input is the caller's params plus the
 * app id, the app sign key, a timestamp in whole seconds and a 16-character nonce. buildHeaders
 * then hands those values out as header entries.
 */
package cn.sylatec.sso.v2.network;

import android.content.Context;
import android.text.TextUtils;

import cn.sylatec.sso.v2.SsoPrefs;
import cn.sylatec.sso.v2.util.Md5Util;
import cn.sylatec.sso.v2.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class RequestSigner {

    private String appId;
    private String appSignKey;
    private String timestamp;
    private String nonce;
    private String sign;

    public RequestSigner(Context context, Map<String, String> params) {
        final SsoPrefs prefs = SsoPrefs.getInstance(context);
        appId = prefs.getAppId();
        appSignKey = prefs.getAppSecret();
        timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        nonce = StringUtils.randomString(16);
        // TreeMap orders keys by String.compareTo, and the pairs are joined with no separator. For
        // params u=a and p=b, the input is appId=…appSignKey=…nonce=…p=btimestamp=…u=a. The puts
        // override any caller params with the same name.
        TreeMap<String, String> signs = new TreeMap<>(params);
        signs.put("appId", appId);
        signs.put("appSignKey", appSignKey);
        signs.put("timestamp", timestamp);
        signs.put("nonce", nonce);
        // 按键排序拼接参数后签名
        StringBuilder builder = new StringBuilder();
        for (String key : signs.keySet()) {
            builder.append(key).append("=").append(signs.get(key));
        }
        sign = Md5Util.hash(builder.toString());
    }

    /**
     * sign, timestamp and nonce stay fixed for this instance. cv is new on every call and is not
     * part of the signature.
     */
    public Map<String, String> buildHeaders(String vcode) {
        Map<String, String> headers = new HashMap<>();
        headers.put("cv", StringUtils.randomString(16));
        headers.put("appId", appId);
        headers.put("sign", sign);
        headers.put("timestamp", timestamp);
        headers.put("nonce", nonce);
        if (!TextUtils.isEmpty(vcode)) {
            headers.put("vcode", StringUtils.urlEncode(vcode));
        }
        return headers;
    }
}
