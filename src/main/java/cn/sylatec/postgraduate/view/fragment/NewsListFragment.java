/*
 * Shows a pull-to-refresh list of news items that extends page by page at its footer. When the
 * view is created, the list cached under the page key is shown at once. Otherwise a refresh
 * starts: the spinner shows and NewsListTask runs with pageBean set back to page 1, and
 * newsCallback replaces the list, caches it and shows it. NewsPagingAdapter wraps NewsListAdapter.
 * Its loadNextPage fetches one more page into cachedNews, and appendPage then adds that page to
 * the same list and cache. Tapping an item marks it read, stores that in the cache and opens
 * NewsDetailActivity.
 */
package cn.sylatec.postgraduate.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.NewsFetcher;
import cn.sylatec.postgraduate.api.NewsListTask;
import cn.sylatec.postgraduate.api.model.News;
import cn.sylatec.postgraduate.api.model.NewsItem;
import cn.sylatec.postgraduate.api.model.PageBean;
import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.BaseLoader;
import cn.sylatec.postgraduate.view.activity.NewsDetailActivity;
import cn.sylatec.postgraduate.view.adapter.LoadingFooterAdapter;
import cn.sylatec.postgraduate.view.adapter.NewsListAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set to 1 in onCreate and never changed here, so every cache read and write uses key 1.
     * Appended pages are stored under that same key as one growing list.
     */
    private int page;
    private ListView listView;
    private NewsListAdapter newsAdapter;
    private List<NewsItem> newsItems;
    /**
     * Shared by the full refresh, which sets current back to 1, and by the paging adapter, which
     * moves it forward.
     */
    private PageBean pageBean;
    private NewsPagingAdapter loadMoreAdapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.page = 1;
        this.pageBean = new PageBean();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, null);
        listView = (ListView) view.findViewById(R.id.fragment_news_list_listview);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A swipe calls onRefresh, which re-requests the first page.
        refreshLayout.setOnRefreshListener(this);
        /**配置刷新圆圈的颜色*/
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color
                .holo_green_light, android.R.color.holo_orange_light, android.R.color
                .holo_red_light);

        listView.setOnItemClickListener(itemClickListener);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A cache hit shows items without any request; the user can still swipe to fetch fresh
        // ones.
        newsItems = MyApplication.appConfigCache.getNews(page);
        if (newsItems == null) {
            // An empty list is in place first, so markRead and showNews always have a non-null
            // list, even before the first response arrives.
            newsItems = new ArrayList<>();
            startRefresh();
        } else {
            showNews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("page_infocenter");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("page_infocenter");
    }

    private void startRefresh() {
        // Posted to the view's queue, so the spinner and the request start after onViewCreated
        // returns rather than inside it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                requestNews();
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView
            .OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NewsItem newsItem = (NewsItem) newsAdapter.getItem(position);
            openNewsDetail(newsItem);
        }
    };

    private void openNewsDetail(NewsItem item) {
        if (item != null) {
            // The read flag is stored before the detail screen opens, so the list already shows it
            // on return.
            markRead(item);
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            intent.putExtra("id", item.id);
            intent.putExtra("title", item.title);
            intent.putExtra("description", item.description);
            intent.putExtra("date", item.time);
            startActivity(intent);
        }
    }

    private void requestNews() {
        // Every full refresh restarts paging from page 1.
        pageBean.setCurrent(1);
        try {
            new NewsListTask(newsCallback, getActivity(), "",
                    "", "", "", "YOUR_NEWS_API_KEY", pageBean).execute();
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        requestNews();
    }

    private BaseLoader.Callback2 newsCallback = new BaseLoader.Callback2() {
        @Override
        public void onStart() {
        }

        @Override
        public void onResult(Object data) {
            News news = (News) data;
            // Only a non-empty response replaces the items. A null or empty one keeps the current
            // list, while the spinner below stops in every case.
            if (news != null && news.newsList != null && news.newsList.size() > 0) {
                newsItems.clear();
                newsItems = news.newsList;
                // Caching under the page key lets the next onViewCreated skip the network.
                MyApplication.appConfigCache.putNews(page, newsItems);
                showNews();
            }

            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    private void showNews() {
        // The first call builds both adapters. Later calls hand the new list to the existing
        // NewsListAdapter and keep the same wrapper.
        if (newsAdapter == null) {
            newsAdapter = new NewsListAdapter(getActivity(), newsItems);
            if (loadMoreAdapter == null) {
                loadMoreAdapter = new NewsPagingAdapter(getActivity(), newsAdapter);
            }

        } else {
            newsAdapter.setNewsItems(newsItems);
        }
        // Every show reattaches the wrapper and calls reset on it, including after a
        // pull-to-refresh.
        listView.setAdapter(loadMoreAdapter);
        loadMoreAdapter.reset();
    }

    private void markRead(NewsItem item) {
        // Items are matched by id, and only the first match is flagged. The size is read once in
        // the loop header.
        for (int i = 0, size = newsItems.size(); i < size; i++) {
            if (item.id == newsItems.get(i).id) {
                newsItems.get(i).isRead = true;
                break;
            }
        }

        // The whole list, read flag included, is cached again and handed back to the adapter.
        MyApplication.appConfigCache.putNews(page, newsItems);
        newsAdapter.setNewsItems(newsItems);
    }


    private class NewsPagingAdapter extends LoadingFooterAdapter {
        private News cachedNews;

        public NewsPagingAdapter(Context context, ListAdapter adapter) {
            super(context, adapter);
        }

        @Override
        protected boolean loadNextPage() throws Exception {
            // On the last page nothing is fetched, and cachedNews stays null from the previous
            // appendPage, so nothing is appended.
            if (!pageBean.isLastPage()) {
                pageBean.getNextPage();
                cachedNews = new NewsFetcher(getActivity(), "", "",
                        "", "YOUR_NEWS_API_KEY", pageBean).fetchNews();
            }
            // True while the page counter is below totalPage. For example, with current 3 of 3 it
            // returns false.
            return pageBean.getCurrent() < pageBean.getTotalPage();
        }

        @Override
        protected void appendPage() {
            if (cachedNews != null && cachedNews.newsList != null && cachedNews.newsList.size() >
                    0) {
                newsItems.addAll(cachedNews.newsList);
                MyApplication.appConfigCache.putNews(page, newsItems);
                newsAdapter.setNewsItems(newsItems);
            }
            // Cleared so that a fetched page is appended only once.
            cachedNews = null;
        }
    }

}
