/*
 * Binds news items to a ListView, showing a title, a date and a thumbnail loaded by Glide, and
 * greying out items already read. Rows are recycled through a holder kept in the view tag, so each
 * bind resets every view it may have changed before. setNewsItems swaps the list and redraws.
 */
package cn.sylatec.postgraduate.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.NewsItem;
import cn.sylatec.postgraduate.util.AppUtils;

import com.bumptech.glide.Glide;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {

	private Context context;
	private List<NewsItem> newsItems;

	public NewsListAdapter(Context context, List<NewsItem> newsItems) {
		this.context = context;
		this.newsItems = newsItems;
	}

	public void setNewsItems(List<NewsItem> newsItems) {
		this.newsItems = newsItems;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return newsItems.size();
	}

	@Override
	public Object getItem(int position) {
		return newsItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsItemHolder holder;
		if (convertView == null) {
			holder = new NewsItemHolder();
			// The inflater is fetched again for each new row rather than kept in a field.
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.news_list_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.news_list_item_title);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.news_list_item_time);
			holder.thumbView = (ImageView) convertView
					.findViewById(R.id.news_list_item_thumb);
			convertView.setTag(holder);
		} else {
			holder = (NewsItemHolder) convertView.getTag();
		}

		NewsItem item = newsItems.get(position);

		if (item != null) {
			// Falls back to the description when the title is blank.
			if (AppUtils.isBlank(item.title)) {
				holder.titleView.setText(item.description);
			} else {
				holder.titleView.setText(item.title);
			}

			// For example, a time of 19 characters is cut to its first 10, while a time of 10 or
			// fewer characters is shown whole.
			if (item.time.length() > 10) {
				holder.timeView.setText(item.time.substring(0, 10));
			} else {
				holder.timeView.setText(item.time);
			}

			// The thumbnail is requested only for a non-blank URL. Otherwise the thumbnail view is
			// cleared, so a recycled row drops the picture of the item it showed before.
			if (AppUtils.isNotBlank(item.thumb)) {
				Glide.with(this.context)
						.load(item.thumb).into(holder.thumbView);
			} else {
				Glide.clear(holder.thumbView);
			}

			// Both branches set colours, so a recycled row never keeps the read state of an
			// earlier item.
			if (item.isRead) {
				// 改变已看过的新闻的颜色（淡灰色）
				holder.titleView.setTextColor(0xffa5a5a5);
				holder.timeView.setTextColor(0xffa5a5a5);
				holder.timeView.setTextColor(0xffa5a5a5);
			} else {
				holder.titleView.setTextColor(0xff333333);
				holder.timeView.setTextColor(0xff333333);
			}
		}

		return convertView;
	}

	class NewsItemHolder {
		public TextView titleView;
		public TextView timeView;
		public ImageView thumbView;
	}
}
