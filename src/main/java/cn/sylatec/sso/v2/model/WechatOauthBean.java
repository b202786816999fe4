/*
 * Gson maps the JSON keys access_token and openid onto these camel-case fields.
 */
package cn.sylatec.sso.v2.model;

import com.google.gson.annotations.SerializedName;

public class WechatOauthBean {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("openid")
    public String openId;
}
