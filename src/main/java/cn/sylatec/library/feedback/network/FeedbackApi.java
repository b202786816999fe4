package cn.sylatec.library.feedback.network;

import cn.sylatec.library.feedback.model.FeedbackDetail;
import cn.sylatec.library.feedback.model.FeedbackResult;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Both post methods use the same "feedback" path. postFeedback sends form fields, and
 * postFeedbackWithPic sends multipart parts plus one file part. fetchDetail sends every entry as a
 * query parameter.
 */
interface FeedbackApi {

    /**
     * 反馈建议
     * @param params params
     * @return 反馈结果(bean)
     */
    @FormUrlEncoded
    @POST("feedback")
    Observable<FeedbackResult> postFeedback(@FieldMap Map<String, Object> params);

    /**
     * 反馈建议
     * @param params params
     * @param file file
     * @return 反馈结果(bean)
     */
    @Multipart
    @POST("feedback")
    Observable<FeedbackResult> postFeedbackWithPic(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

    /**
     * 获取消息详情
     * @param params 公共参数及 deviceToken, sessionId
     * @return 与服务端交互的信息 (bean)
     */
    @GET("feedback/detail")
    Observable<FeedbackDetail> fetchDetail(@QueryMap Map<String, Object> params);
}
