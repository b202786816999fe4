/*
 * Supplies the picture pager with one PictureFragment per URL, built on demand from the list
 * position. As a FragmentStatePagerAdapter it may destroy off-screen pages while keeping their
 * saved state, and it calls getItem again when they come back.
 */
package cn.sylatec.android.browsepicture.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.sylatec.android.browsepicture.fragment.PictureFragment;

import java.util.List;

public class PictureFragmentAdapter extends FragmentStatePagerAdapter {

    private List<String> imageUrls;

    private boolean showLoadingPage = false;

    public PictureFragmentAdapter(FragmentManager fragmentManager, List<String> imageUrls) {
        super(fragmentManager);
        this.imageUrls = imageUrls;
        this.showLoadingPage = false;
    }

    @Override
    public int getCount() {
        // With showLoadingPage false, as the constructor sets it, the count is the number of URLs.
        return showLoadingPage ? imageUrls.size() + 1 : imageUrls.size();
    }

    @Override
    public Fragment getItem(int position) {
        return PictureFragment.newInstance(imageUrls.get(position));
    }

}
