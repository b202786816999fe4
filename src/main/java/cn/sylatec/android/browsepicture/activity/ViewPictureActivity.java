/*
 * Shows a full-screen, swipeable gallery of the image URLs passed in the intent, with a
 * "(n/total)" caption. onCreate first configures the shared ImageLoader. It then reads the start
 * position, the URL array and the save path, hands the URLs to a PictureFragmentAdapter on the
 * HackyViewPager, and keeps the caption in step through a page-change listener. The save path goes
 * into a static field that PictureFragment reads when it writes a picture to storage.
 */
package cn.sylatec.android.browsepicture.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import cn.sylatec.android.browsepicture.BrowsePictureIds;
import cn.sylatec.android.browsepicture.adapter.PictureFragmentAdapter;
import cn.sylatec.android.browsepicture.view.HackyViewPager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Arrays;

public class ViewPictureActivity extends AppCompatActivity {

    private TextView pageIndicator;

    private HackyViewPager viewPager;

    private PictureFragmentAdapter pagerAdapter;

    /**
     * Static so PictureFragment can read it; each onCreate overwrites it from the intent extra.
     */
    public static String savePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BrowsePictureIds.LayoutIds.activityLayoutId);
        // Runs before the pager is filled, so the ImageLoader init below comes before the
        // ImageLoader.getInstance() call each PictureFragment makes.
        initImageLoader();
        final int startPosition = getIntent().getIntExtra("position", 0);
        // The intent must carry this array, because its length is read below without a null check.
        String[] imgs = getIntent().getStringArrayExtra("imgs");

        savePath = getIntent().getStringExtra("savepath");

        final int total = imgs.length;
        pageIndicator = (TextView) findViewById(BrowsePictureIds.ViewIds.titleTextId);
        viewPager = (HackyViewPager) findViewById(BrowsePictureIds.ViewIds.viewPagerId);
        // The caption starts at page 1. When startPosition is not 0, setCurrentItem below fires
        // onPageSelected, so with startPosition 2 of 5 images the caption becomes (3/5).
        pageIndicator.setText("(1/" + total + ")");
        pagerAdapter = new PictureFragmentAdapter(getSupportFragmentManager(), Arrays.asList(imgs));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is zero-based, hence the +1.
                pageIndicator.setText("(" + (position + 1) + "/" + total + ")");
            }
        });
        viewPager.setCurrentItem(startPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The action-bar home button closes the gallery; any other item goes to the default
            // handling.
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    // 初始化 ImageLoader,用于大图浏览器加载图片
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(BrowsePictureIds.ImageIds.imageResId)
                .showImageForEmptyUri(BrowsePictureIds.ImageIds.imageResId)
                .showImageOnFail(BrowsePictureIds.ImageIds.imageResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // LIFO makes the most recently requested image load first, so the page just swiped to is
        // served before older queued ones. Disk cache file names are MD5 hashes of the URLs.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options).threadPriority(3)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO);
        // Sets up the process-wide singleton that each PictureFragment's displayImage call uses.
        ImageLoader.getInstance().init(builder.build());
    }

}
