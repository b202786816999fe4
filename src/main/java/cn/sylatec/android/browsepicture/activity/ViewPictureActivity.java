package cn.sylatec.android.browsepicture.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.e;
import android.view.MenuItem;
import android.widget.TextView;

import cn.sylatec.android.browsepicture.BrowsePictureIds;
import cn.sylatec.android.browsepicture.adapter.PictureFragmentAdapter;
import cn.sylatec.android.browsepicture.view.HackyViewPager;

import com.d.a.a.a.b.c;
import com.d.a.b.a.g;
import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.e_2;

import java.util.Arrays;

public class ViewPictureActivity extends e {

    private TextView pageIndicator;

    private HackyViewPager viewPager;

    private PictureFragmentAdapter pagerAdapter;

    /**
     * Static so PictureFragment can build its save directory from it. That class copies the value
     * only once, when it is first loaded.
     */
    public static String savePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BrowsePictureIds.LayoutIds.activityLayoutId);
        // Runs before the pager is filled, so the d_2 setup below comes before the d_2.a() call
        // each PictureFragment makes.
        initImageLoader();
        final int startPosition = getIntent().getIntExtra("position", 0);
        // The caller must pass "imgs"; its length is read below without a null check.
        String[] imgs = getIntent().getStringArrayExtra("imgs");

        // Must be set before the adapter creates the first PictureFragment, because that class
        // reads savePath once into a static final field.
        savePath = getIntent().getStringExtra("savepath");

        final int total = imgs.length;
        pageIndicator = (TextView) findViewById(BrowsePictureIds.ViewIds.titleTextId);
        viewPager = (HackyViewPager) findViewById(BrowsePictureIds.ViewIds.viewPagerId);
        pageIndicator.setText("(1/" + total + ")");
        pagerAdapter = new PictureFragmentAdapter(getSupportFragmentManager(), Arrays.asList(imgs));
        viewPager.a(pagerAdapter);
        viewPager.a(new ViewPager.j() {
            @Override
            public void b(int position) {
                // Pager positions start at 0 and the indicator starts at 1: position 2 of 5 shows
                // "(3/5)".
                pageIndicator.setText("(" + (position + 1) + "/" + total + ")");
            }
        });
        viewPager.b(startPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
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
        c_2 options = new c_2.a_2()
                .a(BrowsePictureIds.ImageIds.imageResId)
                .b(BrowsePictureIds.ImageIds.imageResId)
                .c(BrowsePictureIds.ImageIds.imageResId)
                .a(true)
                .b(true)
                .a();
        e_2.a_2 builder = new e_2.a_2(getApplicationContext()).a(options).a(3)
                .a().a(new c())
                .a(g.LIFO);
        d_2.a().a(builder.b());
    }

}
