/*
 * Turns an ad tap into reporting and navigation. handleAdResult acts only for an ad with a click
 * URL and a host. It reports event 3 only when clicked is true, then always reports event 8 and
 * opens the click URL in an AdDetailView shown through ADActivity on the host's activity. The
 * view's resume and pause callbacks do nothing here.
 */
package com.dorlavan.adsdk.loader;

import android.app.Activity;

import com.dorlavan.adsdk.ad.AdItem;
import com.dorlavan.adsdk.uikit.ADActivity;
import com.dorlavan.adsdk.uikit.AdDetailView;

public class AdClickListener
        implements AdDetailView.AdDetailCallback
{
    private AdClickHost host;

    public AdClickListener(AdClickHost host) {
        this.host = host;
    }

    public void handleAdResult(AdItem ad, boolean clicked) {
        if ((ad != null) && (!ad.getClickUrl().isEmpty()) && (this.host != null)) {
            if ((clicked) && (this.host != null)) {
                this.host.onAdEvent(ad, 3);
            }
            openAdDetail(ad);
        }
    }

    private void openAdDetail(AdItem ad) {
        host.onAdEvent(ad, 8);
        ADActivity.show(host.getActivity(this), new AdDetailView(ad.getClickUrl(), this));
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    public interface AdClickHost {
        Activity getActivity(AdClickListener source);

        void onAdEvent(AdItem ad, int event);
    }

}
