/*
 * Wraps a ListAdapter and adds one footer row past the wrapped rows while keepLoading holds.
 * Showing that footer through getView starts a PageTask. The task runs loadNextPage in the
 * background, then on the UI thread calls appendPage or onLoadFailed and refreshes the list. The
 * loading flag keeps at most one task running, and reset brings the footer back.
 */
package cn.sylatec.postgraduate.view.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * List adapter that ends in a footer row while more pages may come. When the footer is shown,
 * loadNextPage runs in the background, then appendPage on the UI thread adds what it fetched.
 */
public abstract class BaseLoadMoreAdapter extends ListAdapterWrapper {

    private final Context context;
    private final int pendingLayout;
    private View footerView;
    /**
     * Whether the footer row exists; false after the last page or a failure that onLoadFailed does
     * not retry.
     */
    private boolean keepLoading = true;
    /**
     * Set while a PageTask runs; it is read and written only on the UI thread.
     */
    private boolean loading;

    public BaseLoadMoreAdapter(Context context, ListAdapter adapter, int pendingLayout) {
        super(adapter);
        this.context = context;
        this.pendingLayout = pendingLayout;
    }

    /** Fetches the next page off the UI thread; true while more pages remain. */
    protected abstract boolean loadNextPage() throws Exception;

    /** Adds the page that loadNextPage fetched, on the UI thread. */
    protected abstract void appendPage();

    /** True to try the next page again when the footer shows again. */
    protected boolean onLoadFailed(View footerView, Exception e) {
        return false;
    }

    protected View createFooterView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(pendingLayout, parent, false);
    }

    public Context getContext() {
        return context;
    }

    /** Starts loading pages again, as after a refresh from the first page. */
    public void reset() {
        // Puts the footer back, so the next time it is drawn another page is requested.
        keepLoading = true;
        notifyDataSetChanged();
    }

    private boolean isFooter(int position) {
        // The footer sits one past the wrapped rows: with 10 items it is position 10.
        return keepLoading && position == super.getCount();
    }

    @Override
    public int getCount() {
        return super.getCount() + (keepLoading ? 1 : 0);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // IGNORE_ITEM_VIEW_TYPE keeps the list from recycling the footer view into ordinary rows.
        return isFooter(position) ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
    }

    @Override
    public Object getItem(int position) {
        return isFooter(position) ? null : super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isFooter(position) ? -1 : super.getItemId(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because the footer row is disabled while the wrapped rows may not be.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isFooter(position) && super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isFooter(position)) {
            return super.getView(position, convertView, parent);
        }
        // Inflated once and reused for every footer draw.
        if (footerView == null) {
            footerView = createFooterView(parent);
        }
        // getView can be called for the footer many times; this guard starts only one task until
        // the current one finishes.
        if (!loading) {
            loading = true;
            new PageTask().execute();
        }
        return footerView;
    }

    private class PageTask extends AsyncTask<Void, Void, Boolean> {
        private Exception error;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Any exception is kept for onPostExecute, which reports it instead of appending.
                return loadNextPage();
            } catch (Exception e) {
                error = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean more) {
            // Cleared first, so that if the footer is still shown after the refresh, its next draw
            // can start the following page.
            loading = false;
            if (error != null) {
                // onLoadFailed decides whether the footer stays. The default false drops it, and
                // no more pages load until reset.
                keepLoading = onLoadFailed(footerView, error);
            } else {
                appendPage();
                // The value loadNextPage returned: false hides the footer.
                keepLoading = more;
            }
            // Recounts the rows, adding the new page and dropping the footer if loading has
            // stopped.
            notifyDataSetChanged();
        }
    }
}
