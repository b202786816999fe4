/*
 * Declares the endpoints served from the base URL chosen in ApiFactory.createSsoApi, whose client
 * adds HeaderInterceptor and LogInterceptor but no signing. Gson parses each login-type response
 * into SSODoctorData.
 */
package cn.sylatec.sso.v2.network;

import cn.sylatec.sso.v2.model.SSODoctorData;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SsoApi {

    /**
     * ts and tp are sent as their decimal text in the form body.
     */
    @FormUrlEncoded
    @POST("nickname/add")
    Call<SSODoctorData> addNickname(@Field("unique_id") String uniqueId,
                                    @Field("ts") long ts,
                                    @Field("tp") int tp,
                                    @Field("secret") String secret,
                                    @Field("ac") String ac,
                                    @Field("mc") String mc);

    @GET("login/dxy_app")
    Call<SSODoctorData> loginWithTicket(@Query("ticket") String ticket,
                                        @Query("mc") String mc,
                                        @Query("ac") String ac);

    /**
     * Retrofit sends the boolean header as the text true or false, and the image body comes back
     * unparsed.
     */
    @GET("common/captcha")
    Call<ResponseBody> getCaptchaImage(@Header("X-Protect-path") String path,
                                       @Header("X-Protect-refresh") boolean useCache);

    @FormUrlEncoded
    @POST("app/login")
    Call<SSODoctorData> loginApp(@Field("uid") String uid,
                                 @Field("ts") long ts,
                                 @Field("tp") int tp,
                                 @Field("secret") String secret,
                                 @Field("ac") String ac,
                                 @Field("mc") String mc);
}
