/*
 * Reports an error text to the server and tells the caller whether it was recorded. requestData
 * checks connectivity, posts the base params plus the error field to the push-update-result
 * endpoint, and enqueues the call. The callback receives true only when the response's message
 * field is exactly 已记录. It receives false for any other or missing message, and null when the
 * response is unsuccessful or has no body.
 */
package cn.sylatec.postgraduate.api;

import android.content.Context;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.BaseLoader;
import cn.sylatec.postgraduate.util.GsonUtils;
import cn.sylatec.postgraduate.util.MiscUtils;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 错误反馈
 */
public class ErrorReportTask extends BaseLoader {

    String error;

    public ErrorReportTask(Callback2 callback, Context context, String error) {
        super(callback, context);
        this.error = error;
    }

    @Override
    protected void requestData() throws ApiException {
        if (MyApplication.isNetworkConnected()) {
            apiService.pushUpdateResult(buildParams(error)).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        String message = GsonUtils.getJsonString(response.body(), "message");
                        // The null check keeps a missing message from throwing. The comparison is
                        // exact, so any extra whitespace gives false.
                        if (message != null && message.equals("已记录")) {
                            callback.onResult(true);
                        } else {
                            callback.onResult(false);
                        }
                    } else {
                        callback.onResult(null);
                    }
                }
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    AppUtils.showLongToast(context, t.getMessage());
                }
            });
        } else {
            // Offline, nothing is sent; only a network_error toast is shown.
            AppUtils.showLongToast(context, context.getString(R.string.network_error));
        }
    }

    /**
     * Adds the error text to the shared request params built from context.
     */
    private Map<String, String> buildParams(String error) {
        Map<String, String> params = MiscUtils.buildRequestParams(context);
        params.put("error", error);
        return params;
    }
}
