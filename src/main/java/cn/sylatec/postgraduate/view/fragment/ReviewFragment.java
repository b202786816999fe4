/*
 * Lists the categories where wrong answers were recorded, drawn from RecordDao for three page
 * codes and rebuilt on each resume. The categories fill one expandable list, with every group
 * expanded. When there are none, a review_tips image becomes the list's empty view. Tapping a
 * category opens QuestionActivity for that category.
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
import cn.sylatec.postgraduate.view.adapter.CategoryExpandableAdapter;
import cn.sylatec.postgraduate.view.activity.BaseActivity;
import cn.sylatec.postgraduate.view.question.QuestionActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ReviewFragment extends Fragment {

    private ExpandableListView listView;

    private CategoryExpandableAdapter adapter;

    /**
     * Reassigned to a new list on every resume and shared with the adapter through setGroups.
     */
    private List<CategoryExpandableAdapter.CategoryGroup> categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.expandable_list, null);
        listView = (ExpandableListView) view.findViewById(R.id.expandable_list_listview);
        listView.setOnChildClickListener(childClickListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("page_review");
        // Rebuilt on every resume, so answers recorded in QuestionActivity show on return. Groups
        // come in page code order: 201, then 202, then 203.
        categories = new ArrayList<>();
        categories.addAll(RecordDao.getInstance(getActivity()).getWrongCategories(Constants.pageCode201));
        categories.addAll(RecordDao.getInstance(getActivity()).getWrongCategories(Constants.pageCode202));
        categories.addAll(RecordDao.getInstance(getActivity()).getWrongCategories(Constants.pageCode203));

        // The list was just created, so it is never null here; only its size decides the branch.
        if (categories != null && categories.size() > 0) {
            if (adapter == null) {
                // The adapter is created once and kept; later resumes pass it the new groups.
                adapter = new CategoryExpandableAdapter(getActivity(), categories, 2);
            } else {
                adapter.setGroups(categories);
            }
            // Every group is expanded again after each setAdapter.
            listView.setAdapter(adapter);
            expandAllGroups();
        } else {
            // The placeholder image starts GONE. The list's empty-view handling decides when it is
            // visible, so an adapter kept from an earlier resume is emptied first.
            if (adapter != null) {
                adapter.setGroups(categories);
            }
            showEmptyView();
        }
    }

    private void expandAllGroups() {
        // The loop runs until i reaches the group count. With 0 groups it expands nothing.
        for (int i = 0; ; i++) {
            if (categories == null || i >= categories.size()) {
                break;
            }

            if (listView != null) {
                listView.expandGroup(i);
            }
        }
    }

    private void showEmptyView() {
        ((ViewGroup) listView.getParent()).removeView(listView.getEmptyView());
        listView.setEmptyView(null);
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(R.drawable.review_tips);
        // LinearLayout params with centre gravity, so the placeholder assumes the list's parent is
        // a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        imageView.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(imageView);
        listView.setEmptyView(imageView);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page_review");
    }

    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView
            .OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int
                childPosition, long id) {
            // The adapter is always set by the time a child can be clicked, since rows only exist
            // after setAdapter.
            Category category = (Category) adapter.getChild(groupPosition, childPosition);

            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            bundle.putInt("position", 0);
            // Only the category's cateNo is passed on; the question screen opens with type 2 at
            // position 0.
            bundle.putString("cateNo", category.cateNo);
            ((BaseActivity) getActivity()).openActivity(QuestionActivity.class, bundle);
            // Returning false reports the click to the list as unhandled.
            return false;
        }
    };
}
