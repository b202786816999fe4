package cn.sylatec.postgraduate.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.NewsListTask;
import cn.sylatec.postgraduate.api.model.News;
import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.ArticleLoader;
import cn.sylatec.postgraduate.util.BaseLoader;
import cn.sylatec.postgraduate.view.fragment.dialog.ShareDialogFragment;

public class NewsDetailActivity extends BaseActivity {

    private TextView titleView;
    private TextView dateView;
    private WebView contentWebView;

    private String newsId;
    private String newsTitle;
    private String newsDate;
    private String actionTitle;
    private String newsContent;
    private String newsDescription;

    private ArticleLoader webViewHelper;

    /**
     * Callback for NewsListTask. onStart shows the progress dialog. onResult dismisses it and
     * fills the title and body, or shows a network-error toast when the result is null.
     */
    private BaseLoader.Callback2 loadCallback = new BaseLoader.Callback2() {

        @Override
        public void onStart() {
            progressDialog = AppUtils.showProgressDialog(NewsDetailActivity.this);
        }

        @Override
        public void onResult(Object data) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            News news = (News) data;
            if (news != null) {
                newsContent = news.data;
                newsTitle = news.title;
                // The fetched title replaces the intent's title only when it is non-blank.
                if (AppUtils.isNotBlank(newsTitle)) {
                    titleView.setText(newsTitle);
                }
                loadArticle();
            } else {
                try {
                    AppUtils.showShortToast(context, getString(R.string.network_error_try_again));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);
        loadNews();
    }

    private void loadNews() {
        Intent intent = getIntent();
        // The id arrives as an int extra and is sent as a string, so a missing extra gives "0".
        newsId = String.valueOf(intent.getIntExtra("id", 0));
        newsTitle = intent.getStringExtra("title");
        actionTitle = intent.getStringExtra("actionTitle");
        newsDescription = intent.getStringExtra("description");
        newsDate = intent.getStringExtra("date");

        // Default action bar title, used when the caller passes none.
        setupActionBar(
                AppUtils.isBlank(actionTitle) ? "资讯详情" : actionTitle, true);

        titleView = (TextView) findViewById(R.id.news_detail_title);
        dateView = (TextView) findViewById(R.id.news_detail_time);
        contentWebView = (WebView) findViewById(R.id.news_detail_content);
        webViewHelper = new ArticleLoader(context);

        // Intent values are shown at once, and the fetched title may replace this one later.
        if (AppUtils.isNotBlank(newsTitle)) {
            titleView.setText(newsTitle);
        }

        if (AppUtils.isNotBlank(newsDate)) {
            dateView.setText(newsDate);
        }

        try {
            new NewsListTask(loadCallback, context, "", "", "", newsId, "YOUR_APP_KEY", null).execute();
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.news_menu_share) {
            ShareDialogFragment dialog = new ShareDialogFragment();

            Bundle bundle = new Bundle();
            // Share arguments: the news id as a string and an empty name. The description is added
            // only when non-blank.
            bundle.putString("name", "");
            bundle.putString("title", newsTitle);
            if (AppUtils.isNotBlank(newsDescription)) {
                bundle.putString("description", newsDescription);
            }
            bundle.putInt("type", 3);
            bundle.putString("id", newsId);

            dialog.setArguments(bundle);

            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            dialog.show(transaction, "ShareDialog");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page's WebView history before leaving the activity.
        if (contentWebView.canGoBack()) {
            contentWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void loadArticle() {
        webViewHelper.loadArticle(contentWebView, newsContent, true);
    }

}
