/*
 * Either asks the server whether updates are available or downloads the update data, depending on
 * type. requestData calls checkUpdate for CHECK_TYPE and updateData for any other value, sending
 * the base params plus since. It enqueues the call without a connectivity check. What the callback
 * receives depends on the mode, as described in the response handler.
 */
package cn.sylatec.postgraduate.api;

import android.content.Context;

import cn.sylatec.postgraduate.api.model.Update;
import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.BaseLoader;
import cn.sylatec.postgraduate.util.GsonUtils;
import cn.sylatec.postgraduate.util.MiscUtils;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 更新检查
 */
public class UpdateCheckTask extends BaseLoader {

    /**
     * Compared with CHECK_TYPE via equals, so it must be non-null. Any value other than
     * CHECK_TYPE, including UPDATE_TYPE, selects the data download.
     */
    String type;
    String since;

    public static String CHECK_TYPE = "checkupdate";
    public static String UPDATE_TYPE = "update";

    public UpdateCheckTask(Callback2 callback, Context context, String type, String since) {
        super(callback, context);
        this.type = type;
        this.since = since;
    }

    @Override
    protected void requestData() throws ApiException {
        // Both branches build the same params, so only the endpoint differs.
        Call<JsonObject> call = type.equals(CHECK_TYPE) ?
                    apiService.checkUpdate(buildParams(since))
                    : apiService.updateData(buildParams(since));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The callback result type depends on type: an Integer count for checks, an Update
                // or null for updates. Null is also reported for a non-2xx response or an empty
                // body, and for a failed request (onFailure).
                if (response != null && response.isSuccessful() && response.body() != null) {
                    if (type.equals(CHECK_TYPE)) {
                        // Example: have_update true with num 5 reports 5, while have_update false
                        // reports 0 without reading num.
                        boolean haveUpdate = GsonUtils.getBoolean(response.body(), "have_update", false);
                        if (haveUpdate) {
                            callback.onResult(GsonUtils.getInt(response.body(), "num"));
                        } else {
                            callback.onResult(0);
                        }
                    } else {
                        try {
                            // An ApiException from parsing is reported as null, the same as a
                            // failed response.
                            Update update = Update.parse(response.body());
                            callback.onResult(update);
                        } catch (ApiException e) {
                            callback.onResult(null);
                        }
                    }
                } else {
                    callback.onResult(null);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Here a transport failure is passed to the callback as null and no toast is
                // shown.
                callback.onResult(null);
            }
        });
    }

    /**
     * String.valueOf turns a null since into the text null, so the since field is always present.
     */
    private Map<String, String> buildParams(String since) {
        Map<String, String> params = MiscUtils.buildRequestParams(context);
        params.put("since", String.valueOf(since));
        return params;
    }
}
