/*
 * Unwraps an HttpResult for an Rx map step. A successful result passes its data through as it is,
 * even when null. A failure becomes a RuntimeException carrying the server message, or a fixed
 * network-disconnected text when that message is blank.
 */
package cn.sylatec.postgraduate.util.network;

import cn.sylatec.postgraduate.api.model.http.HttpResult;
import cn.sylatec.postgraduate.util.AppUtils;

import rx.functions.Func1;

public class ResultMapper<T> implements Func1<HttpResult<T>, T> {

    @Override
    public T call(HttpResult<T> httpResult) {
        if (httpResult.success) {
            return httpResult.data;
        }
        if(AppUtils.isNotBlank(httpResult.message)){
            throw new RuntimeException(httpResult.message);
        } else {
            throw new RuntimeException("网络似乎已经断开，请联网后查看");
        }
    }

}
