/*
 * Supplies the main screen's fragments to a ViewPager. getItem builds a new fragment for whichever
 * menu item id the position equals. FragmentPagerAdapter keeps created fragments in the
 * FragmentManager, so getItem runs only for a page not already held there. getCount reports a
 * fixed number of pages.
 */
package cn.sylatec.postgraduate.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.view.fragment.ActiveFragment;
import cn.sylatec.postgraduate.view.fragment.ExamListFragment;
import cn.sylatec.postgraduate.view.fragment.ExamPrepFragment;
import cn.sylatec.postgraduate.view.fragment.FavoriteFragment;
import cn.sylatec.postgraduate.view.fragment.HomeFragment;
import cn.sylatec.postgraduate.view.fragment.NewsListFragment;
import cn.sylatec.postgraduate.view.fragment.ReviewFragment;
import cn.sylatec.postgraduate.view.fragment.SettingFragment;
import cn.sylatec.postgraduate.view.fragment.SpeedExamFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Equals the number of fragment cases in getItem.
     */
    private final static int COUNT = 9;

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
        Fragment fragment = null;
        // The position is compared with menu item ids, and a position matching none of them leaves
        // fragment null.
        switch (position) {
            case R.id.main_menu_home:
                fragment = new HomeFragment();
                break;
            case R.id.main_menu_exam:
                fragment = new ExamListFragment();
                break;
            case R.id.main_menu_incorrect:
                fragment = new ReviewFragment();
                break;
            case R.id.main_menu_active:
                fragment = new ActiveFragment();
                break;
            case R.id.main_menu_news:
                fragment = new NewsListFragment();
                break;
            case R.id.main_menu_sprint:
                fragment = new ExamPrepFragment();
                break;
            case R.id.main_menu_favorite:
                fragment = new FavoriteFragment();
                break;
            case R.id.main_menu_speed_records:
                fragment = new SpeedExamFragment();
                break;
            case R.id.main_menu_setting:
                fragment = new SettingFragment();
                break;
        }
        return fragment;
	}

	@Override
	public int getCount() {
		return COUNT;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	    // Adds nothing to the base behaviour, which returns the fragment already held for this
	    // page or creates one through getItem.
	    return super.instantiateItem(container, position);
	}

}
