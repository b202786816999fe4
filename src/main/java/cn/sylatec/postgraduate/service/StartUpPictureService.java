/*
 * For each start intent, runs on the IntentService worker thread and requests the start-up picture
 * with codeType -1, picType 5 and a fixed appType. The call is enqueued, so the response arrives
 * asynchronously after onHandleIntent has returned. Only a parsed, successful reply saves the
 * picture path and url into the app config cache. Failures and exceptions are dropped without any
 * retry.
 */
package cn.sylatec.postgraduate.service;

import android.app.IntentService;
import android.content.Intent;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.api.ApiClient;
import cn.sylatec.postgraduate.api.model.StartUpBean;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartUpPictureService extends IntentService {

    public StartUpPictureService() {
        super("StartUpPictureService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            ApiClient.getService()
                    .getAppPic(buildPictureParams(-1, 5)).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response != null && response.body() != null) {
                        StartUpBean data = StartUpBean.parseJson(response.body());
                        // A missing body or an unsuccessful reply leaves the previously saved
                        // picture untouched.
                        if (data != null && data.success) {
                            StartUpBean.PictureUrlBean bean =
                                    StartUpBean.getPicUrl(data.data);
                            MyApplication.appConfigCache.saveStartUpPicture(bean.picPath, bean.picUrl);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                }
            });
        } catch(Exception e) {
            //do nothing
        }
    }

    /**
     * 构建图片的参数
     * @param authority codeType参数
     * @param type picType参数
     */
    public Map<String, String> buildPictureParams(int authority, int type) {
        // Every value is sent as a string; for example, buildPictureParams(-1, 5) gives codeType
        // "-1", picType "5" and appType "30".
        Map<String, String> params = new HashMap<String, String>();
        params.put("codeType", String.valueOf(authority));
        params.put("picType", String.valueOf(type));
        params.put("appType", "30");
        return params;
    }
}
