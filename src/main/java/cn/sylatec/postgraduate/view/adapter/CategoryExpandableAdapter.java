/*
 * Feeds an ExpandableListView with a two-level tree of categories: each CategoryGroup supplies one
 * parent row, and its children list supplies the child rows beneath it. Row labels are not taken
 * from the Category objects; they are looked up by cateNo through DatabaseManager on every bind.
 * Child rows may also show a per-category count read from RecordDao, picked by the displayMode
 * fixed at construction. setGroups swaps the whole tree and triggers a redraw, and the count
 * methods read groups directly, so it must not be null.
 */
package cn.sylatec.postgraduate.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Category;
import cn.sylatec.postgraduate.database.DatabaseManager;
import cn.sylatec.postgraduate.database.RecordDao;

import java.util.List;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<CategoryGroup> groups;
	/**
	 * Chooses the child-row count: 1 shows favorites, 2 shows wrong questions, and any other value
	 * leaves the count view unchanged.
	 */
	private int displayMode;

	public CategoryExpandableAdapter(Context context,
			List<CategoryGroup> groups, int displayMode) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.groups = groups;
		this.displayMode = displayMode;
	}

	public void setGroups(List<CategoryGroup> groups) {
		this.groups = groups;
		this.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws if the group's children list is null; an empty list gives a group that expands to
		// nothing.
		return groups.get(groupPosition).children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so they shift when groups change; hasStableIds reports false to
		// match.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ExpandableItemHolder holder;
		// Rows are recycled: a view is inflated and its holder created only once, and on reuse the
		// holder is recovered from the view's tag.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.expandable_list_item_parent, null);

			holder = new ExpandableItemHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.expandable_list_item_parent_title);
			convertView.setTag(holder);
		} else {
			holder = (ExpandableItemHolder) convertView.getTag();
		}

		CategoryGroup group = groups.get(groupPosition);
		if (group != null) {
			// The heading comes from the database on each bind, looked up by the group category's
			// cateNo.
			holder.nameView.setText(DatabaseManager.getInstance(context)
					.getCategoryName(group.category.cateNo));
		}

		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ExpandableItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.expandable_list_item_child, null);

			holder = new ExpandableItemHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.expandable_list_item_child_name);
			holder.numView = (TextView) convertView
					.findViewById(R.id.expandable_list_item_child_num);
			convertView.setTag(holder);
		} else {
			holder = (ExpandableItemHolder) convertView.getTag();
		}

		Category category = groups.get(groupPosition).children.get(childPosition);
		if (category != null) {
			holder.nameView.setText(DatabaseManager.getInstance(context)
					.getCategoryName(category.cateNo));
			
			// For example, with displayMode 2 and a child whose cateNo is 5, the count view shows
			// the number of wrong questions recorded for category 5 as a decimal string.
			switch (displayMode) {
				case 1:
					holder.numView.setText(String.valueOf(RecordDao.getInstance(context).countFavorites(category.cateNo)));
					break;
				case 2:
					holder.numView.setText(String.valueOf(RecordDao.getInstance(context).countWrongQuestions(category.cateNo)));
				default:
					break;
			}
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * One parent row: category gives the heading, and children gives the rows beneath it in
	 * display order.
	 */
	public static class CategoryGroup {
		public Category category;
		public List<Category> children;
	}

	/**
	 * Caches row views; group rows only fill nameView, so numView stays null in a holder made for
	 * a group row.
	 */
	class ExpandableItemHolder {
		TextView nameView;
		TextView numView;
	}

}
