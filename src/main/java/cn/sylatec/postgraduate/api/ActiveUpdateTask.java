/*
 * Submits an activation code to the active_update endpoint and returns the parsed activation
 * state. requestData checks connectivity, builds the form with buildParams and enqueues the call.
 * On a successful body, the type string picks the parser: "1" uses Active.parseUpdate and any
 * other value uses Active.parseUpdateResult. Parse errors, unsuccessful responses and empty bodies
 * all yield a null result.
 */
package cn.sylatec.postgraduate.api;

import android.content.Context;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Active;
import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.BaseLoader;
import cn.sylatec.postgraduate.util.MiscUtils;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 提交激活码更新
 */
public class ActiveUpdateTask extends BaseLoader {
    String activeCode;
    /**
     * Must be non-null, because the response handler calls equals on it. It is also sent unchanged
     * as the type field.
     */
    String type;

    public ActiveUpdateTask(Callback2 callback, Context context, String activeCode, String type) {
        super(callback, context);
        this.activeCode = activeCode;
        this.type = type;
    }

    @Override
    protected void requestData() throws ApiException {
        // Offline, no request is sent and only a network_error toast is shown.
        if (MyApplication.isNetworkConnected()) {
            apiService.activeUpdate(buildParams(activeCode, type)).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        try {
                            // Example: type "1" delivers the result of parseUpdate, while "2" or
                            // "" delivers the result of parseUpdateResult.
                            if (type.equals("1")) {
                                callback.onResult(Active.parseUpdate(response.body()));
                            } else {
                                callback.onResult(Active.parseUpdateResult(response.body()));
                            }
                        } catch (ApiException e) {
                            callback.onResult(null);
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
            AppUtils.showLongToast(context, context.getString(R.string.network_error));
        }
    }

    /**
     * Starts from the shared request params built from context, then adds or overrides the type
     * and activeCode entries.
     */
    private Map<String, String> buildParams(String activeCode, String type) {
        Map<String, String> params = MiscUtils.buildRequestParams(context);
        params.put("type", type);
        params.put("activeCode", activeCode);
        return params;
    }
}
