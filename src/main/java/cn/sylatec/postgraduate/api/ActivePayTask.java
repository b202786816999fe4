/*
 * Submits a payment request for an order and hands the parsed payment result to the caller.
 * requestData, run through BaseLoader, checks connectivity, builds form parameters with
 * buildPayParams and posts them asynchronously via apiService.activePay. A successful body is
 * parsed by AliPayResult.constructPayResult, using the same type that was sent. A parse error, an
 * unsuccessful response or an empty body is reported to callback as a null result.
 */
package cn.sylatec.postgraduate.api;

import android.content.Context;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.AliPayResult;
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
 * 提交支付信息
 */
public class ActivePayTask extends BaseLoader {
    /**
     * Payment type; it is sent as the type field and also passed to the result parser.
     */
    int type;
    /**
     * Sent to the server only when type is 2.
     */
    String orderId;

    public ActivePayTask(Callback2 callback, Context context, int type, String orderId) {
        super(callback, context);
        this.type = type;
        this.orderId = orderId;
    }

    @Override
    protected void requestData() {
        // Without connectivity no request is made, and a network_error toast is shown instead.
        if (MyApplication.isNetworkConnected()) {
            apiService.activePay(buildPayParams(type, orderId)).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        try {
                            callback.onResult(AliPayResult.constructPayResult(response.body(), type));
                        } catch (ApiException e) {
                            callback.onResult(null);
                        }
                    } else {
                        callback.onResult(null);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Shows the transport failure message as a long toast.
                    AppUtils.showLongToast(context, t.getMessage());
                }
            });
        } else {
            AppUtils.showLongToast(context, context.getString(R.string.network_error));
        }
    }

    private Map<String, String> buildPayParams(int type, String orderId) {
        Map<String, String> params = MiscUtils.buildRequestParams(context);
        params.put("type", String.valueOf(type));
        // Example: type 2 with orderId A1 adds type=2 and orderId=A1 to the base params. Type 1
        // sends only type=1, so orderId may be null for any type other than 2.
        if (type == 2) {
            params.put("orderId", orderId);
        }
        return params;
    }
}
