/*
 * Drives splash ads for one activity. The constructor initializes the SDK, sets up a
 * SplashAdLoader for splash type 1 on slot "1" and seeds it with ads read from a serialized cache
 * file. load asks the loader to fetch fresh ads. When a fetch succeeds, the inner LoaderListener
 * writes the list back to the cache and reports success or failure to the registered
 * SplashListener, and it turns the loader's numeric event codes into listener callbacks. show
 * opens the ad page in a new ADActivity only when ads are present and the activity is not
 * finishing.
 */
package com.dorlavan.adsdk;

import android.app.Activity;

import com.dorlavan.adsdk.loader.SplashAdLoader;
import com.dorlavan.adsdk.model.AdModel;
import com.dorlavan.adsdk.model.BaseModel;
import com.dorlavan.adsdk.page.AdPage;
import com.dorlavan.adsdk.uikit.ADActivity;
import com.dorlavan.adsdk.util.ActivityUtils;
import com.dorlavan.adsdk.util.ErrorLogger;
import com.dorlavan.adsdk.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Date;

public class SplashAdController
{
    public interface SplashListener extends AdListener
    {
        void onAdvertisementViewDidHide();
    }

    private class LoaderListener implements SplashAdLoader.AdLoaderListener
    {

        @Override
        public void onAdsLoaded(
                ArrayList<AdModel> ads,
                boolean success) {
            if (success) {
                try {
                    // A failed cache write is only logged, and the listener is still told that the
                    // load succeeded.
                    SplashAdController.this.saveCache(ads);
                } catch (IOException e) {
                    ErrorLogger.log(e);
                }
                if (SplashAdController.this.listener != null) {
                    SplashAdController.this.listener.onAdvertisementDataDidLoadSuccess();
                }
            }
            else if (SplashAdController.this.listener != null) {
                SplashAdController.this.listener.onAdvertisementDataDidLoadFailure();
            }
        }

        @Override
        public boolean isAdEligible(AdModel ad, boolean isExpired) {
            // Ads without a click URL are never eligible. In the post-download check (isExpired
            // true) a downloaded local path is also required; in the pre-download check an image
            // URL is required.
            if (!ad.hasClickUrl()) {
                return false;
            }

            return isExpired ? !ad.getLocalPath().isEmpty() : !ad.getImageUrl().isEmpty();
        }

        @Override
        public void onAdEvent(String adId, int event) {
            if (SplashAdController.this.listener != null) {
                // Codes 2, 3, 4 and 8 map to show, click, hide and new intent; any other code is
                // ignored.
                switch (event) {
                    case 2:
                        SplashAdController.this.listener.onAdvertisementViewDidShow();
                        break;
                    case 3:
                        SplashAdController.this.listener.onAdvertisementViewDidClick();
                        break;
                    case 4:
                        SplashAdController.this.listener.onAdvertisementViewDidHide();
                        break;
                    case 8:
                        SplashAdController.this.listener.onAdvertisementViewWillStartNewIntent();
                }
            }
        }
    }


    private static final String cacheFilePath;
    private SplashListener listener = null;
    private SplashAdLoader loader = new SplashAdLoader();

    static{
        // Resolved once, when the class is loaded, from the storage directory plus "splash.dat".
        cacheFilePath = StorageUtils.getStorageDir() + File.separator + "splash.dat";
    }


    public SplashAdController(Activity mainActivity, String appKey)
    {
        SdkInitializer.init(mainActivity.getApplicationContext(), appKey);

        loader.adType = 1;
        loader.activity = mainActivity;
        loader.slotId = "1";

        try {
            // A missing file, such as on first run, or an unreadable one is logged and leaves
            // loader.ads at its null default, so hasAds is false until a fetch succeeds.
            loader.ads = loadCache();
        } catch (ClassNotFoundException e) {
            ErrorLogger.log(e);
        } catch (IOException e) {
            ErrorLogger.log(e);
        }

        loader.listener = new LoaderListener();
    }

    public void setListener(SplashListener listener) {
        this.listener = listener;
    }

    public boolean hasAds() {
        return loader.hasAds();
    }

    public void load() {
        loader.refresh();
    }

    public boolean show() {
        boolean bResult = false;
        // Needs a non-empty ad list and an activity that is not finishing; otherwise nothing is
        // shown and false is returned.
        if (hasAds() && !ActivityUtils.isFinishing(loader.activity)) {
            AdPage adPage = new AdPage(loader);
            ADActivity.show(loader.activity, adPage);
            bResult = true;
        }

        return bResult;
    }

    private void saveCache(Object ads)
            throws IOException
    {
        File file = new File(cacheFilePath);
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        // Replaces any previous cache. The list is written first and the save time second, and
        // loadCache reads them back in that same order.
        FileOutputStream fos = new FileOutputStream(file);
        ObjectOutputStream out = new ObjectOutputStream(fos);
        out.writeObject(ads);
        out.writeObject(new Date());
        out.close();
    }

    private ArrayList<AdModel> loadCache()
            throws IOException, ClassNotFoundException
    {
        FileInputStream fis = new FileInputStream(cacheFilePath);
        // Only ArrayList, Date, AdModel and BaseModel may be resolved. Any other class name in the
        // stream stops the read with InvalidClassException, which the constructor logs as an
        // IOException.
        ObjectInputStream in = new ObjectInputStream(fis) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!ArrayList.class.getName().equals(name)
                        && !Date.class.getName().equals(name)
                        && !AdModel.class.getName().equals(name)
                        && !BaseModel.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "Unexpected class in cache file");
                }
                return super.resolveClass(desc);
            }
        };
        ArrayList ads = (ArrayList)in.readObject();
        if (ads != null) {
            int index = 0;
            // Drops null entries and those whose isValid is false, in place. The index advances
            // only when an entry is kept, so the element that shifts into a removed slot is
            // checked next.
            do
            {
                if (index >= ads.size()) {
                    break;
                }
                AdModel ad = (AdModel)ads.get(index);
                if ((ad != null) && (ad.isValid())) {
                    index++;
                }
                else {
                    ads.remove(index);
                }
            } while (true);
        }
        // The stored Date is read but not used for the decision; expiry is judged from the first
        // ad's time window, and an expired cache yields null.
        ArrayList result = isCacheExpired(ads, (Date)in.readObject()) ? null : ads;
        in.close();

        return result;
    }

    private boolean isCacheExpired(ArrayList<AdModel> ads, Date savedAt) {
        boolean isExpired = false;
        // For a null or empty list nothing is scheduled and the cache counts as not expired.
        if ((ads != null) && (ads.size() > 0)) {
            AdModel ad = ads.get(0);
            long fromTime = ad.getStartTime();
            long endTime = ad.getEndTime();
            long now = System.currentTimeMillis();

            // Example: if the first ad ends 90 500 ms from now, the refresh is scheduled for 90 s.
            // If now is outside the start and end times, the delta is forced to 1000 ms, so the
            // refresh comes after 1 s. A delta under 1000 ms inside the window becomes 0 s, which
            // the loader ignores.
            long deltaTime = endTime - now;
            if ((now > endTime) || (now < fromTime)) {
                isExpired = true;
                deltaTime = 1000L;
            }

            loader.scheduleRefresh(deltaTime / 1000L);
        }

        return isExpired;
    }

}
