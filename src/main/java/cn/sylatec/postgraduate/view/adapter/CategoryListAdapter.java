/*
 * Binds a flat list of categories to a ListView, one row per category with its prefixed name and a
 * done/total counter. Rows are recycled through a holder stored in the view tag, and
 * updateCategories replaces the whole list before asking the view to redraw.
 */
package cn.sylatec.postgraduate.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Category;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Must be non-null whenever the list asks for its count or an item.
	 */
	private List<Category> categories;

	public CategoryListAdapter(Context context, List<Category> categories) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setCategories(categories);
	}

	private void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	/**
	 * 更新categories内容，并刷新listview
	 */
	public void updateCategories(List<Category> categories) {
		setCategories(categories);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change if the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.category_chapter_list_item, null);
			holder = new CategoryItemHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.category_list_item_nameView);
			holder.numView = (TextView) convertView
					.findViewById(R.id.category_list_item_numView);
			convertView.setTag(holder);
		} else {
			holder = (CategoryItemHolder) convertView.getTag();
		}

		Category category = categories.get(position);
		// The name is the prefix and name joined by one space; the counter, for example, shows
		// "3/10" when doneNum is 3 and totalNum is 10.
		holder.nameView.setText(String.format("%s %s", category.prefix,
				category.name));
		holder.numView.setText(String.format("%d/%d", category.doneNum,
				category.totalNum));

		// 题目总数为0时，名称显示为灰色
		if (category.totalNum <= 0) {
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.desc));
		} else {
			// Both branches set a color, so a recycled row never keeps the grey of the empty
			// category it showed before.
			holder.nameView.setTextColor(context.getResources().getColor(
					R.color.title));
		}

		return convertView;
	}

	class CategoryItemHolder {
		TextView nameView;
		TextView numView;
	}

}
