/*
 * Runs the request, retry and refresh cycle for ad data and leaves all ad-specific work to a
 * RequestCallback. fetch cancels any pending retry and starts a request through callback.persist.
 * onResponse parses the JSON: with data, it passes the models to callback.preloadAds; without
 * data, it reports failure and may schedule a retry. onResult, called once preloading ends,
 * delivers the outcome and on failure runs the preload again. Retries and refreshes are posted on
 * a Handler created lazily on the thread that first schedules one, and flags stop the same
 * Runnable from being posted twice.
 */
package com.dorlavan.adsdk.loader;

import android.os.Handler;

import com.dorlavan.adsdk.net.HttpRequest;
import com.dorlavan.adsdk.request.Request2;
import com.dorlavan.adsdk.response.Response2;

import org.json.JSONObject;

public class AdRequestTask
        extends HttpRequest
{
    public RequestCallback callback = null;

    protected boolean loading = false;
    protected boolean retryScheduled = false;
    protected boolean refreshScheduled = false;
    protected int retryCount = 0;
    protected Handler handler = null;
    protected Runnable retryRunnable = null;
    protected Runnable refreshRunnable = null;

    public AdRequestTask(RequestCallback callback) {
        this.callback = callback;
    }

    public void fetch() {
        // A fetch while a request is loading is ignored; loading is cleared only in onResponse.
        if (!this.loading) {
            cancelRetry();
            sendRequest(false);
        }
    }

    @Override
    public void onResponse(Request2 request, Response2 response, JSONObject json) {
        this.loading = false;
        if (this.callback != null) {
            Object val = this.callback.parseJson(json);
            if (val != null) {
                val = this.callback.toModelList(val);
                this.callback.preloadAds(val);
            }
            else if (this.retryCount < 3) {
                this.callback.onDataReady(null, false);
                retryAfter(this.callback.getRetryDelay(1 + this.retryCount));
            }
            else {
                this.callback.onDataReady(null, false);
            }
        }
    }

    public void onResult(Object ads, boolean success) {
        if (this.callback != null) {
            this.callback.onDataReady(ads, success);
            // A failed preload reruns preloadAds on the same list and uses the same counter,
            // capped below 3, as the network retries.
            if ((!success) && (this.retryCount < 3)) {
                this.retryCount += 1;
                this.callback.preloadAds(ads);
            }
        }
    }

    private void sendRequest(boolean isRetry) {
        // A fresh request resets the count to 0, and each retry adds one.
        this.retryCount = (isRetry ? 1 + this.retryCount : 0);
        this.loading = true;
        this.callback.persist();
    }

    public void scheduleRefresh(long delay) {
        // While a refresh is pending, further calls are ignored, so the first delay requested
        // wins.
        if (!this.refreshScheduled) {
            prepareRefresh();
            this.refreshScheduled = true;
            this.handler.postDelayed(this.refreshRunnable, delay);
        }
    }

    public void prepareRefresh() {
        ensureHandler();
        if (this.refreshRunnable == null) {
            this.refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before fetching so that a later scheduleRefresh can post
                    // again.
                    AdRequestTask.this.refreshScheduled = false;
                    AdRequestTask.this.fetch();
                }
            };
        }
    }

    private void retryAfter(long delay) {
        // A delay of zero or less resends at once, without using the Handler.
        if (delay <= 0L) {
            sendRequest(true);
        }
        else {
            prepareRetry();
            this.retryScheduled = true;
            this.handler.postDelayed(this.retryRunnable, delay);
        }
    }

    private void ensureHandler() {
        if (this.handler == null) {
            this.handler = new Handler();
        }
    }

    private void prepareRetry() {
        ensureHandler();
        if (this.retryRunnable == null) {
            this.retryRunnable = new Runnable() {
                @Override
                public void run() {
                    AdRequestTask.this.retryScheduled = false;
                    AdRequestTask.this.sendRequest(true);
                }
            };
        }
    }

    private void cancelRetry() {
        if (this.retryScheduled) {
            this.retryScheduled = false;
            this.handler.removeCallbacks(this.retryRunnable);
        }
    }

    public interface RequestCallback
    {
        void persist();

        Object parseJson(JSONObject json);

        Object toModelList(Object json);

        void preloadAds(Object dataObject);

        void onDataReady(Object dataObject, boolean result);

        long getRetryDelay(int retryCount);
    }
}
