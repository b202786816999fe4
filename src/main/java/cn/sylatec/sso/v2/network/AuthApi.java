/*
 * Declares the account endpoints as Retrofit methods whose relative paths resolve against the base
 * URL that ApiFactory.createAuthApi picks. Most calls send form-encoded fields and return a Call
 * whose body Gson parses into a model bean. checkSmsReceived returns an Observable through the
 * RxJava adapter, and getCaptcha returns the raw body unparsed. Several endpoints form numbered
 * multi-step groups that share fields such as phone, key, token or tempToken between steps.
 */
package cn.sylatec.sso.v2.network;

import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.model.SSOCompleteBean;
import cn.sylatec.sso.v2.model.SSOPasswordBean;
import cn.sylatec.sso.v2.model.SSORegBean;
import cn.sylatec.sso.v2.model.SSOSmsBean;
import cn.sylatec.sso.v2.model.SSOUserBean;
import cn.sylatec.sso.v2.model.SSOWechatCheckBean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import rx.Observable;

public interface AuthApi {

    /**
     * Returned as a raw ResponseBody that Gson does not touch, so the caller reads the bytes and
     * must close the body itself.
     */
    @GET("captcha")
    Call<ResponseBody> getCaptcha();

    /**
     * Used by SsoRequests.loginRequest through a client that has the signing interceptors, with u
     * and p also placed in the signed params map.
     */
    @FormUrlEncoded
    @POST("login/v2")
    Call<SSOUserBean> loginWithPassword(@Field("u") String u,
                                        @Field("p") String p,
                                        @Field("mc") String mc,
                                        @Field("ac") String ac);

    @FormUrlEncoded
    @POST("oauth2/wechat/register")
    Call<SSOUserBean> registerWechat(@Field("accessToken") String accessToken,
                                     @Field("openId") String openId,
                                     @Field("ac") String ac,
                                     @Field("mc") String mc);

    /**
     * The auth token is passed by the caller on each call as a request header, while the other
     * values go in the form body.
     */
    @FormUrlEncoded
    @POST("oauth2/wechat/bind")
    Call<SSOBaseBean> bindWechat(@Header("DXY-AUTH-TOKEN") String authToken,
                                 @Field("accessToken") String accessToken,
                                 @Field("openId") String openId,
                                 @Field("ac") String ac,
                                 @Field("mc") String mc);

    /**
     * Belongs to the getpasswd group with requestPasswordInfo and resetPassword. resetPassword
     * sends both passwd and repasswd, so the caller supplies the new password twice along with the
     * token and code.
     */
    @FormUrlEncoded
    @POST("getpasswd/sms")
    Call<SSOSmsBean> verifyPasswordSms(@Field("username") String username,
                                       @Field("code") String code,
                                       @Field("ac") String ac);

    @FormUrlEncoded
    @POST("getpasswd/reset")
    Call<SSOBaseBean> resetPassword(@Field("username") String username,
                                    @Field("token") String token,
                                    @Field("code") String code,
                                    @Field("passwd") String passwd,
                                    @Field("repasswd") String repasswd,
                                    @Field("ac") String ac);

    @FormUrlEncoded
    @POST("getpasswd")
    Call<SSOPasswordBean> requestPasswordInfo(@Field("account") String account,
                                              @Field("ac") String ac);

    /**
     * The only method returning an Observable; with the RxJava adapter the request is not sent
     * until the Observable is subscribed.
     */
    @FormUrlEncoded
    @POST("sms/isReceivedCode")
    Observable<SSOBaseBean> checkSmsReceived(@Field("mobile") String mobile);

    @GET("reg/usms")
    Call<SSOBaseBean> requestRegSms(@Query("phone") String phone);

    @GET("oauth2/wechat/check")
    Call<SSOWechatCheckBean> checkWechatBinding(@Query("accessToken") String accessToken,
                                                @Query("openId") String openId,
                                                @Query("ac") String ac,
                                                @Query("mc") String mc);

    /**
     * Step one of phone registration, reached through SsoRequests.sendRegCode on a client that may
     * carry a captcha code. Step two is verifyRegCodeStep and step three is setRegPassword, and
     * both send the same phone and key fields.
     */
    @FormUrlEncoded
    @POST("reg2/phone/s1")
    Call<SSOBaseBean> startPhoneRegistration(@Field("phone") String phone, @Field("ac") String ac);

    @FormUrlEncoded
    @POST("reg2/phone/s2")
    Call<SSOBaseBean> verifyRegCodeStep(@Field("code") String code,
                                        @Field("key") String key,
                                        @Field("phone") String phone,
                                        @Field("ac") String ac);

    /**
     * Uses PUT with a form-encoded body; Retrofit accepts FormUrlEncoded on any HTTP method that
     * carries a body.
     */
    @FormUrlEncoded
    @PUT("reg2/phone/s3")
    Call<SSORegBean> setRegPassword(@Field("phone") String phone,
                                    @Field("key") String key,
                                    @Field("password") String password,
                                    @Field("ac") String ac);

    /**
     * Both completion steps take a tempToken field. LoginFlow reports a non-empty tempToken from a
     * successful login through LoginListener.onPhoneRequired.
     */
    @FormUrlEncoded
    @POST("complete/phone/s1")
    Call<SSOBaseBean> startPhoneCompletion(@Field("phone") String phone,
                                           @Field("ac") String ac,
                                           @Field("username") String username,
                                           @Field("tempToken") String tempToken);

    @FormUrlEncoded
    @POST("complete/phone/s2")
    Call<SSOCompleteBean> completePhoneRegistration(@Field("phone") String phone,
                                                    @Field("code") String code,
                                                    @Field("username") String username,
                                                    @Field("tempToken") String tempToken);
}
