/*
 * Sends the feedback module's three network calls (detail fetch, text submission and submission
 * with a picture) through one lazily created FeedbackApi. Each method starts from a fresh map of
 * common parameters from RequestParams and adds its own fields. It then subscribes the caller's
 * Subscriber with the request on the io scheduler and results delivered on the Android main
 * thread, so the subscriber may update views directly.
 */
package cn.sylatec.library.feedback.network;

import android.content.Context;

import cn.sylatec.library.feedback.model.FeedbackDetail;
import cn.sylatec.library.feedback.model.FeedbackResult;
import cn.sylatec.library.feedback.util.RequestParams;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedbackRepository {

    static private FeedbackApi api;

    /**
     * Builds the API from the context given on the first call and reuses it afterwards; contexts
     * passed on later calls are ignored.
     */
    public static FeedbackApi getApi(Context context) {
        if (null == api) {
            api = FeedbackApiFactory.create(context);
        }
        return api;
    }

    /**
     * 拉取反馈消息
     * @param context context
     * @param deviceToken 设备唯一标识码
     * @param sessionId  消息序列号
     * @param subscriber 订阅者
     */
    public static void loadDetail(Context context, String deviceToken, String sessionId, Subscriber<FeedbackDetail> subscriber) {
        Map<String, Object> params = RequestParams.commonParams(context);

        params.put("deviceToken", deviceToken);
        params.put("sessionId", sessionId);

        getApi(context).fetchDetail(params)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 提交反馈
     * @param context context
     * @param params params
     * @param subscriber 订阅者
     */
    public static void submit(Context context, Map<String, Object> params, Subscriber<FeedbackResult> subscriber) {
        Map<String, Object> common = RequestParams.commonParams(context);

        // Caller values are copied over the common ones, so a key present in both takes the
        // caller's value.
        common.putAll(params);

        getApi(context).postFeedback(common)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 提交反馈和图片
     * @param context context
     * @param params params
     * @param subscriber 订阅者
     */
    public static void submitWithPic(Context context, Map<String, Object> params, Subscriber<FeedbackResult> subscriber) {
        Map<String, Object> common = RequestParams.commonParams(context);

        common.putAll(params);

        Map<String, RequestBody> paramsWithBody = RequestParams.toRequestBodies(common);
        // Needs a "pic" entry whose string value is a file path; that path also stays in
        // paramsWithBody as a text part, next to the file part named "pic" built below.
        String imagePath = common.get("pic").toString();
        File file = new File(imagePath);

        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

        MultipartBody.Part body =
                MultipartBody.Part.createFormData("pic", file.getName(), requestFile);


        getApi(context).postFeedbackWithPic(paramsWithBody, body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
