/*
 * Forwards every list-adapter call to a wrapped ListAdapter, so subclasses can override only the
 * calls they change. The constructor registers an observer on the wrapped adapter that repeats its
 * change and invalidation events, so views watching the wrapper redraw when the wrapped data
 * changes.
 */
package cn.sylatec.postgraduate.view.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class ListAdapterWrapper extends BaseAdapter {

	private ListAdapter wrappedAdapter = null;

	public ListAdapterWrapper(ListAdapter adapter) {

		// adapter must be non-null, since the observer is registered on it right away.
		wrappedAdapter = adapter;

		// Without this relay, a change in the wrapped adapter would not reach a list that observes
		// only the wrapper.
		wrappedAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public Object getItem(int position) {
		return wrappedAdapter.getItem(position);
	}

	@Override
	public int getCount() {
		return wrappedAdapter.getCount();
	}

	@Override
	public int getViewTypeCount() {
		return wrappedAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return wrappedAdapter.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrappedAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrappedAdapter.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return wrappedAdapter.getView(position, convertView, parent);
	}

	@Override
	public long getItemId(int position) {
		return wrappedAdapter.getItemId(position);
	}

	/**
	 * Lets subclasses reach the adapter they decorate.
	 */
	protected ListAdapter getWrappedAdapter() {
		return wrappedAdapter;
	}

}
