/*
 * Retrofit declarations of the backend endpoints used by the loader tasks. Each method returns a
 * Call of raw JsonObject, which callers execute or enqueue and then parse themselves. GET methods
 * send the map as query parameters, and FormUrlEncoded POST methods send it as a form body. Paths
 * are relative to the Retrofit base URL.
 */
package cn.sylatec.postgraduate.api;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Api接口
 */
public interface ApiService {
    @GET("app-pic")
    Call<JsonObject> getAppPic(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("active_pay")
    Call<JsonObject> activePay(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("active_update")
    Call<JsonObject> activeUpdate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("check-update")
    Call<JsonObject> checkUpdate(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("update-data")
    Call<JsonObject> updateData(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("push-update-result")
    Call<JsonObject> pushUpdateResult(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("data")
    Call<JsonObject> postData(@FieldMap Map<String, String> params);

    /**
     * Serves both the news list and a single news item; the parameters sent decide which one is
     * returned.
     */
    @GET("info")
    Call<JsonObject> getInfo(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("device-token")
    Call<JsonObject> uploadDeviceToken(@FieldMap Map<String, String> params);
}
