/*
 * Shows the home list of four test groups, each with an icon and title. The last three groups also
 * carry categories that DatabaseManager loads for one page code each. Every resume rebuilds the
 * groups and sets a new adapter, then expands every group except the first. A scroll listener
 * records whether the list sits at its top or bottom edge. When scrolling stops there, it asks
 * HomeModel to rotate the arrow view.
 */
package cn.sylatec.postgraduate.view.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.sylatec.postgraduate.Constants;
import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Test;
import cn.sylatec.postgraduate.database.DatabaseManager;
import cn.sylatec.postgraduate.databinding.HomeBinding;
import cn.sylatec.postgraduate.presenter.expandable.HomeModel;
import cn.sylatec.postgraduate.view.adapter.TestListAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    private HomeBinding binding;
    /**
     * Replaced with a fresh list by each buildTests call, then handed to a new TestListAdapter.
     */
    private List<Test> tests = new ArrayList<>();
    /**
     * Created only in onCreateView, so onResume null-checks it before refreshing.
     */
    public HomeModel homeModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home, null);
        // Binding an already inflated view gives the generated HomeBinding, so R.layout.home must
        // be a data-binding layout.
        binding = DataBindingUtil.bind(view);
        homeModel = new HomeModel(getActivity());
        binding.setModel(homeModel);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        binding.expandableList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // These flags outlive single callbacks. onScroll sets them, and onScrollStateChanged
            // reads them once scrolling settles.
            private boolean bottomReached = false;
            private boolean topReached = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Rotation happens only at SCROLL_STATE_IDLE, passing 1 at the bottom and 0 at the
                // top. If both flags are set, both calls run in that order.
                if (bottomReached && scrollState == SCROLL_STATE_IDLE) {
                    homeModel.rotate(binding.arrowView, 1);
                }
                if (topReached && scrollState == SCROLL_STATE_IDLE) {
                    homeModel.rotate(binding.arrowView, 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Bottom is tested first. With first 5, visible 5 and total 10, 5+5 equals 10, so
                // the list is at the bottom. A list that fits on screen (first 0, visible equals
                // total) also counts as bottom rather than top. totalItemCount > 0 keeps an empty
                // list (0+0 == 0) out.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0) {
                    bottomReached = true;
                } else if (firstVisibleItem == 0) {
                    topReached = true;
                } else {
                    // Both flags clear only in the middle of the list, so a flag set at one edge
                    // stays set until the list leaves both edges.
                    bottomReached = false;
                    topReached = false;
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("page_home_exercise");
        if (homeModel != null) {
            homeModel.refresh();
        }

        // Runs on every resume, so changes to activation or to the database show up when the page
        // returns.
        refreshList();
    }

    public void refreshList() {
        // getString and getActivity need an attached fragment, and this public method may be
        // called while detached.
        if (!this.isAdded()) {
            return;
        }
        buildTests();

        // A new adapter each time drops any earlier expansion state, which is why the loop below
        // re-expands.
        binding.expandableList.setAdapter(new TestListAdapter(getActivity(), tests));
        // The count is read before anything expands, so it equals the number of groups. Here that
        // is 4, and the loop expands groups 1 to 3.
        int count = binding.expandableList.getCount();
        // Expand every group except the first.
        for (int i = 1; i < count; i++) {
            binding.expandableList.expandGroup(i);
        }

    }

    public void buildTests() {
        tests = new ArrayList<>();
        String others = getString(R.string.part_1_smart);
        // Users who are not activated get the part_1 title instead of part_1_smart. This first
        // group is built without a category list.
        if (!MyApplication.userConfig.isActivated()) {
            others = getString(R.string.part_1);
        }
        Test random = new Test(others, R.drawable.home_listicon01);
        tests.add(random);

        // Each remaining group pairs a title and icon with categories for one page code, 201, 202
        // and 203 in order. The last two share listicon03.
        Test one = new Test(getString(R.string.part_2), R.drawable.home_listicon02,
                DatabaseManager.getInstance
                        (getActivity()).getCategories(3, Constants.pageCode201));
        tests.add(one);

        Test two = new Test(getString(R.string.part_3), R.drawable.home_listicon03,
                DatabaseManager.getInstance
                        (getActivity()).getCategories(3, Constants.pageCode202));
        tests.add(two);

        Test three = new Test(getString(R.string.part_5), R.drawable.home_listicon03,
                DatabaseManager.getInstance
                        (getActivity()).getCategories(3, Constants.pageCode203));
        tests.add(three);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page opened in onResume under the same page name.
        MobclickAgent.onPageEnd("page_home_exercise");
    }

}
