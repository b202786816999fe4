/*
 * Shows the favorited question categories from three page codes as one expandable list, reloaded
 * from RecordDao on each resume. When there are groups, it binds or updates the adapter and
 * expands every group. When there are none, it clears the adapter's groups and swaps in a fresh
 * empty-state image. Tapping a child opens QuestionActivity for that category's cateNo.
 */
package cn.sylatec.postgraduate.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sylatec.postgraduate.Constants;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Category;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.view.activity.BaseActivity;
import cn.sylatec.postgraduate.view.adapter.CategoryExpandableAdapter;
import cn.sylatec.postgraduate.view.question.QuestionActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹
 */
public class FavoriteFragment extends Fragment {

    private CategoryExpandableAdapter favoriteAdapter;
    private List<CategoryExpandableAdapter.CategoryGroup> groups;
    private ExpandableListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.expandable_list, null);
        listView = (ExpandableListView) view.findViewById(R.id.expandable_list_listview);
        listView.setOnChildClickListener(childClickListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new list on each resume, filled with the favorites of the three page codes in this
        // order.
        groups = new ArrayList<CategoryExpandableAdapter.CategoryGroup>();
        groups.addAll(RecordDao.getInstance(getActivity()).getFavoriteCategories(Constants.pageCode201));
        groups.addAll(RecordDao.getInstance(getActivity()).getFavoriteCategories(Constants.pageCode202));
        groups.addAll(RecordDao.getInstance(getActivity()).getFavoriteCategories(Constants.pageCode203));

        // groups was just created, so only its size decides the branch.
        if (groups != null && groups.size() > 0) {
            if (favoriteAdapter == null) {
                favoriteAdapter = new CategoryExpandableAdapter(getActivity(), groups, 1);
            } else {
                favoriteAdapter.setGroups(groups);
            }
            // Setting the adapter again leaves the groups collapsed, so expandAllGroups must
            // follow.
            listView.setAdapter(favoriteAdapter);
            expandAllGroups();
        } else {
            // The list may still hold an adapter with the groups of an earlier resume.
            if (favoriteAdapter != null) {
                favoriteAdapter.setGroups(groups);
            }
            showEmptyView();
        }
        MobclickAgent.onPageStart("page_favorite");
    }

    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition,
                int childPosition, long id) {
            // The child is read from the adapter at the clicked position; its cateNo selects the
            // questions, with fixed type 1 and start position 0.
            Category category = (Category) favoriteAdapter.getChild(groupPosition, childPosition);
            Bundle args = new Bundle();
            args.putInt("type", 1);
            args.putInt("position", 0);
            args.putString("cateNo", category.cateNo);
            ((BaseActivity) getActivity()).openActivity(QuestionActivity.class, args);
            // Returns false, so the click is not reported as consumed.
            return false;
        }
    };

    /**
     * 展开所有的列表
     */
    private void expandAllGroups() {
        // Expands every group index; the null checks make it a no-op before the view exists.
        for (int i = 0; groups != null && i < groups.size(); i++) {
            if (listView != null) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * emptyview 显示空view
     */
    private void showEmptyView() {
        // Removes and detaches any previous empty view before the new one is attached.
        ((ViewGroup) listView.getParent()).removeView(listView.getEmptyView());
        // Clears the list's reference to the removed view before the new one is attached.
        listView.setEmptyView(null);
        ImageView emptyView = new ImageView(getActivity());
        emptyView.setImageResource(R.drawable.collect_tips);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        emptyView.setLayoutParams(params);
        // Starts as GONE; the ListView shows it on its own while the adapter is null or empty.
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        // Registering it here lets the list switch between itself and the image based on the
        // adapter contents.
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing started in onResume.
        MobclickAgent.onPageEnd("page_favorite");
    }
}
