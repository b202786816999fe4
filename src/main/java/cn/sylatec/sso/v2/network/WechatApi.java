/*
 * Declares the two WeChat OAuth calls, resolved against the fixed base URL in
 * ApiFactory.createWechatApi with no test-mode switch.
 */
package cn.sylatec.sso.v2.network;

import cn.sylatec.sso.v2.model.WechatOauthBean;
import cn.sylatec.sso.v2.model.WechatUserInfoBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WechatApi {

    @GET("userinfo")
    Call<WechatUserInfoBean> getWechatUserInfo(@Query("access_token") String accessToken,
                                               @Query("openid") String openId);

    @GET("oauth2/access_token?grant_type=authorization_code")
    Call<WechatOauthBean> getWechatAccessToken(@Query("appid") String appId,
                                               @Query("secret") String appSecret,
                                               @Query("code") String code);
}
