package cn.sylatec.library.invite.api;

import cn.sylatec.library.invite.model.InviteModel;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 邀请Api
 */
public interface InviteApi {

    /**
     * 预备接口
     */
    @GET("prepare")
    Call<InviteModel> prepareInvite(
            @QueryMap Map<String, String> params
    );

    /**
     * 完成接口
     */
    @GET("complete")
    Call<JsonObject> completeInvite(
            @QueryMap Map<String, String> params
    );

}
