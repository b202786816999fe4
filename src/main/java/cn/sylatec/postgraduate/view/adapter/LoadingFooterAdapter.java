/*
 * Specialises BaseLoadMoreAdapter with the loading_row layout as its footer, and stays abstract so
 * a subclass supplies the loading itself.
 */
package cn.sylatec.postgraduate.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import cn.sylatec.postgraduate.R;

public abstract class LoadingFooterAdapter extends BaseLoadMoreAdapter {

    public LoadingFooterAdapter(Context context, ListAdapter adapter) {
        super(context, adapter, R.layout.loading_row);
    }

    @Override
    protected boolean onLoadFailed(View errorView, Exception e) {
        super.onLoadFailed(errorView, e);

        // After the base handling runs, the failure is reported as handled by returning true.
        return true;
    }

    @Override
    protected View createFooterView(ViewGroup bar) {
        // Inflating against bar without attaching gives the footer the bar's layout parameters and
        // leaves it to the caller to add the view.
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // set the content of the footer bar
        return inflater.inflate(R.layout.loading_row, bar, false);
    }
}
