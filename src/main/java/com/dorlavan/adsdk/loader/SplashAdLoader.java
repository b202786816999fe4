/*
 * Loads, filters, preloads and reports ads for one slot. It is the callback for its AdRequestTask,
 * the host for its AdClickListener and the preload callback for every AdModel. Server JSON is cut
 * down to eligible entries and turned into AdModels, and each model's image is downloaded. Once
 * every model in the batch has reported back, the batch is filtered again with the post-download
 * eligibility check and handed to the request task. A successful list replaces ads, and every
 * outcome goes to the AdLoaderListener.
 */
package com.dorlavan.adsdk.loader;

import android.app.Activity;

import com.dorlavan.adsdk.ad.AdItem;
import com.dorlavan.adsdk.model.AdModel;
import com.dorlavan.adsdk.net.EventReporter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashAdLoader
        implements AdModel.PreloadCallback,
        AdClickListener.AdClickHost,
        AdRequestTask.RequestCallback
{
    public String slotId;
    public int adType;
    public Activity activity;
    public AdLoaderListener listener;
    public ArrayList<AdModel> ads = null;

    private AdRequestTask requestTask = new AdRequestTask(this);
    private AdClickListener clickListener = new AdClickListener(this);
    /**
     * One reusable model whose json is swapped for each entry, so parseJson can run the
     * eligibility check without building a model per item.
     */
    private AdModel tempModel = new AdModel(null);

    /**
     * Counts preload completions for one list, so the loader can tell when the last image has
     * reported back.
     */
    private static class AdBatch {
        public ArrayList<AdModel> ads = null;
        public int loadedCount = 0;

        public AdBatch(ArrayList<AdModel> ads) {
            this.ads = ads;
        }
    }

    public interface AdLoaderListener
    {
        void onAdsLoaded(ArrayList<AdModel> ads, boolean success);

        boolean isAdEligible(AdModel ad, boolean expired);

        void onAdEvent(String adId, int event);
    }

    public void refresh() {
        this.requestTask.fetch();
    }

    public void scheduleRefresh(long delay) {
        if ((delay > 0L) && (this.requestTask != null)) {
            // Takes seconds and converts them to milliseconds; zero or negative values are
            // ignored.
            this.requestTask.scheduleRefresh(delay * 1000L);
        }
    }

    public boolean hasAds() {
        return (this.ads != null) && (this.ads.size() > 0);
    }

    @Override
    public Activity getActivity(AdClickListener source) {
        return this.activity;
    }

    public void dispatchAdResult(AdItem ad, boolean clicked) {
        this.clickListener.handleAdResult(ad, clicked);
    }

    @Override
    public void onAdEvent(AdItem ad, int event) {
        reportAdEvent((AdModel)ad, event);
    }

    @Override
    public void onPreloaded(int tag, AdModel ad, Object userData) {
        AdBatch batch = (AdBatch)userData;
        batch.loadedCount += 1;
        // Returns early until the final model of the batch reports. For three ads, the first two
        // calls only increment loadedCount.
        if ((batch.loadedCount < batch.ads.size()) ||
                (this.listener == null) ||
                (this.requestTask == null)) {
            return;
        }

        ArrayList<AdModel> adModels = batch.ads;

        int validCount = 0;
        for(AdModel adm : adModels) {
            adm.validFlag = (this.listener.isAdEligible(adm, true) ? 1 : 0);
            validCount += adm.validFlag;
        }

        // Entries are removed only when some, but not all, passed. If none passed, the full list
        // is reported as a failure; if all passed, it is left as it is.
        if ((validCount > 0) && (validCount < adModels.size())) {
            int i = 0;
            while(i < adModels.size()) {
                if(adModels.get(i).validFlag > 0) {
                    i++;
                }
                else {
                    // The index is not advanced after a removal, because the next element has
                    // shifted into position i.
                    adModels.remove(i);
                }
            }
        }
        this.requestTask.onResult(adModels, validCount > 0);
    }

    @Override
    public void persist() {
        EventReporter.requestAds(this.adType, this.requestTask);
    }

    @Override
    public Object parseJson(JSONObject json) {
        JSONArray result = null;
        if (json != null) {
            Object data = json.opt("data");
            JSONArray adlist = null;
            // data may be an array or a single object, which is wrapped as a one-element array. A
            // missing value or JSON null gives no result.
            if (JSONArray.class.isInstance(data)) {
                adlist = (JSONArray)data;
            }
            else if ((data != null) && (!JSONObject.NULL.equals(data))) {
                adlist = new JSONArray();
                adlist.put(data);
            }

            if ((adlist != null) && (adlist.length() > 0)) {
                result = new JSONArray();
                for (int i = 0; i < adlist.length(); i++) {
                    JSONObject item = adlist.optJSONObject(i);
                    this.tempModel.json = item;
                    if (this.listener.isAdEligible(this.tempModel, false)) {
                        result.put(item);
                    }
                }

                // An empty filtered list becomes null, so onResponse treats it as a failed load.
                if (result.length() <= 0) {
                    result = null;
                }
            }
        }

        return result;
    }

    @Override
    public Object toModelList(Object json) {
        JSONArray jsonArray = (JSONArray) json;
        ArrayList modelArrayList = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject element = jsonArray.optJSONObject(i);
            modelArrayList.add(new AdModel(element));
        }
        return modelArrayList;
    }

    @Override
    public void preloadAds(Object dataObject) {
        String adTypeStr = null;
        // The name chosen here is passed to the image loader as the prefix for each download.
        switch (this.adType) {
            case 1:
                adTypeStr = "Splash";
                break;
            case 2:
                adTypeStr = "Intersti";
                break;
            case 3:
                adTypeStr = "Banner";
                break;
            default:
                adTypeStr = "";
        }

        ArrayList<AdModel> modelArrayList = (ArrayList<AdModel>)dataObject;
        AdBatch batch = new AdBatch(modelArrayList);
        for (AdModel model : modelArrayList) {
            // validFlag is reset before each preload; onPreloaded sets it again from the
            // eligibility check.
            model.validFlag = 0;
            model.preload(1, adTypeStr, this, batch);
        }
    }

    @Override
    public void onDataReady(Object dataObject, boolean result) {
        if (result) {
            // On failure ads keeps its previous list, and the listener receives that old list
            // together with false.
            ads = (ArrayList<AdModel>) dataObject;
        }
        this.listener.onAdsLoaded(ads, result);
    }

    @Override
    public long getRetryDelay(int retry) {
        long delay = 0L;
        // Only ad types 0 and 6 wait 30 s before a retry. Others, including splash type 1, retry
        // at once.
        switch (adType) {
            case 0:
            case 6:
                delay = 30000L;
                break;
            default:
                delay = 0L;
        }

        return delay;
    }

    public void reportAdEvent(AdModel ad, int event) {
        reportEvent(ad.getId(), String.valueOf(ad.getAdType()), ad.getAdTypeId(), event);
    }

    public void reportEvents(ArrayList<AdModel> models, int event)
    {
        for (AdModel ad : models) {
            reportEvent(ad.getId(), String.valueOf(ad.getAdType()), ad.getAdTypeId(), event);
        }
    }

    public void reportEvent(String adId, String adType, String adTypeId, int event) {
        EventReporter.reportEvent(adId, adType, adTypeId, event, null);
        // Every event goes both to EventReporter and, by id, to the loader's listener.
        this.listener.onAdEvent(adId, event);
    }

}
