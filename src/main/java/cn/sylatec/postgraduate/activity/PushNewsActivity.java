/*
 * Shows one pushed news item: initData reads title, date, description, content and an id from the
 * launching intent, writes them into the header views and joins description and content into an
 * HTML string that HtmlContentLoader loads into the WebView. The share menu item passes title,
 * description and id to a ShareDialogFragment. Back walks the WebView's history before leaving the
 * screen. loadContent needs the fields set in initData, so it only works after onCreate.
 */
package cn.sylatec.postgraduate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.fragment.ShareDialogFragment;
import cn.sylatec.postgraduate.util.HtmlContentLoader;
import cn.sylatec.postgraduate.util.StringUtils;
import cn.sylatec.postgraduate.util.TaskCallback;

public class PushNewsActivity extends BaseActivity {
    String htmlContent;
    String title;
    private String newsId;
    private String description;
    private String actionTitle;
    private String date;
    private String content;
    TextView titleView;
    private TextView dateView;
    private WebView webView;
    private HtmlContentLoader htmlLoader;
    private TaskCallback loadListener = new PushNewsCallback(this);

    /**
     * Must run after setContentView, because it looks up the title, date and webview views; an
     * empty title or date extra leaves that view with its layout text.
     */
    private void initData() {
        Intent intent = getIntent();
        this.title = intent.getStringExtra("title");
        this.actionTitle = intent.getStringExtra("actionTitle");
        this.description = intent.getStringExtra("description");
        this.date = intent.getStringExtra("date");
        this.content = intent.getStringExtra("content");
        // The push puts the news id as an int; a missing extra becomes "0".
        this.newsId = String.valueOf(intent.getIntExtra("id", 0));
        // An empty or missing actionTitle falls back to the fixed header text.
        setupTitle(StringUtils.isEmpty(this.actionTitle) ? "消息中心" : this.actionTitle, true);
        this.titleView = ((TextView) findViewById(R.id.title));
        this.dateView = ((TextView) findViewById(R.id.date));
        this.webView = ((WebView) findViewById(R.id.webview));
        this.htmlLoader = new HtmlContentLoader(this.context);
        if (StringUtils.isNotEmpty(this.title)) {
            this.titleView.setText(this.title);
        }
        if (StringUtils.isNotEmpty(this.date)) {
            this.dateView.setText(this.date);
        }
        // Description first, then a line break and the content inside an a tag; e.g. description
        // "Exam notice" and content "Read more" give "Exam notice\r\n<a>Read more</a>".
        this.htmlContent = (this.description + "\r\n<a>" + this.content + "</a>");
        loadContent();
    }

    final void loadContent() {
        this.htmlLoader.loadHtml(this.webView, this.htmlContent, true);
    }

    @Override
    public void onBackPressed() {
        // Pages opened inside the WebView build history, so Back pops one page at a time and only
        // closes the activity once none is left.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_news);
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each share from this screen sends type 3 and an empty name; description is put only when
        // non-empty. The result of super is returned for every item, share included.
        if (item.getItemId() == R.id.action_share) {
            ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("name", "");
            bundle.putString("title", this.title);
            if (StringUtils.isNotEmpty(this.description)) {
                bundle.putString("description", this.description);
            }
            bundle.putInt("type", 3);
            bundle.putString("id", this.newsId);
            shareDialogFragment.setArguments(bundle);
            shareDialogFragment.show(getSupportFragmentManager().beginTransaction(), "ShareDialog");
        }
        return super.onOptionsItemSelected(item);
    }
}
