/*
 * Retrofit interface for the sync endpoints. Each method POSTs the given map as form-encoded
 * fields to its relative path and returns the reply, wrapped in HttpResult, as an RxJava
 * observable. The question-sync endpoint serves several modes, chosen by a load field in the map.
 */
package cn.sylatec.postgraduate.api.sync;

import cn.sylatec.postgraduate.api.model.Init;
import cn.sylatec.postgraduate.api.model.http.HttpRecord;
import cn.sylatec.postgraduate.api.model.http.HttpResult;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface SyncService {

    @FormUrlEncoded //定义Form格式的请求
    @POST("init")
    Observable<HttpResult<Init>> fetchInit(@FieldMap Map<String, String> params);

    @FormUrlEncoded //定义Form格式的请求
    @POST("sync_question")
    Observable<HttpResult<List<HttpRecord>>> syncQuestions(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("sync_question_collect")
    Observable<HttpResult<String>> syncCollect(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("error_correction")
    Observable<HttpResult<ResponseBody>> reportError(@FieldMap Map<String, String> params);
}
