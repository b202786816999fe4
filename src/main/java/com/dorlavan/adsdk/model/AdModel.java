/*
 * Wraps one ad's JSON record with typed getters for its image URL, click URL, id, type and start
 * and end times, and keeps the local path of its downloaded image. preload asks ImageLoader for
 * the image, stores the path it returns and then notifies the PreloadCallback with the tag and
 * caller data it was given. Missing keys read as an empty string, 0 or false through BaseModel.
 */
package com.dorlavan.adsdk.model;

import com.dorlavan.adsdk.ad.AdProvider;
import com.dorlavan.adsdk.ad.Clickable;
import com.dorlavan.adsdk.ad.Loadable;
import com.dorlavan.adsdk.util.ImageLoader;

import java.io.Serializable;

import org.json.JSONObject;

public class AdModel
        extends BaseModel
        implements AdProvider.AdIdentity, Clickable,
        Loadable, Serializable
{
    /**
     * Empty until preload completes; the eligibility check after download relies on it.
     */
    public String localPath = "";
    public int validFlag = 0;

    public AdModel(JSONObject json)
    {
        super(json);
    }

    public String getImageUrl() {
        return getString("adImgUrl");
    }

    public long getAdTime() {
        return getLong("adTime");
    }

    public long getStartTime() {
        return getLong("startTime");
    }

    public long getEndTime() {
        return getLong("endTime");
    }

    @Override
    public String getClickUrl() {
        return getString("adUrl");
    }

    public String getId() {
        return getString("id");
    }

    public String getAdTypeId() {
        return getString("adTypeId");
    }

    public int getAdType() {
        return getInt("adType");
    }

    public boolean isDisplayable() {
        return true;
    }

    public boolean isSkippable() {
        return getBoolean("isshowskip");
    }

    public String getLocalPath() {
        return localPath;
    }

    public void preload(final int tag, String prefix, final PreloadCallback callback, final Object data) {
        String url = getImageUrl();
        ImageLoader.getInstance().load(url, prefix, new ImageLoader.ImageLoaderCallback() {
            @Override
            public void onLoaded(Error error, String url, String path) {
                // The callback runs even when error is set. The path is stored as given, and the
                // later eligibility check decides whether it is usable.
                AdModel.this.localPath = path;
                callback.onPreloaded(tag, AdModel.this, data);
            }
        });
    }


    public boolean hasClickUrl() {
        return !this.getClickUrl().isEmpty();
    }

    public interface PreloadCallback
    {
        void onPreloaded(int tag, AdModel ad, Object userData);
    }
}
