/*
 * Compares the server's HTTP Date header with the device clock after each response. When they
 * differ by more than three minutes, it posts TimeErrorDialog to the main thread. The response
 * passes through unchanged.
 */
package cn.sylatec.sso.v2.interceptor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.sylatec.sso.v2.util.TimeErrorDialog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpDate;

public final class DateCheckInterceptor implements Interceptor {

    private Context context;

    public DateCheckInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        String dateHeader = response.header("Date");
        // A response without a Date header skips the check.
        if (!TextUtils.isEmpty(dateHeader)) {
            long serverTime = HttpDate.parse(dateHeader).getTime();
            long localTime = System.currentTimeMillis();
            // The difference is absolute, so a clock running fast or slow both count. For example,
            // 200000 ms apart exceeds the 180000 ms limit and triggers the dialog.
            long differ = Math.abs(serverTime - localTime);
            // 时钟超过3分钟弹出提示
            if (differ > 3 * 60 * 1000) {
                // intercept may run off the main thread and the dialog must be shown on it, so the
                // call is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        TimeErrorDialog.showTimeErrorDialog(context);
                    }
                });
            }
        }
        return response;
    }
}
