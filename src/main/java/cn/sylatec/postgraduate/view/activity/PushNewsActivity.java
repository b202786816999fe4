/*
 * Shows one pushed news item. initViews reads the texts and an int id from the launching intent,
 * fills the title and time views, and loads description plus content as HTML into a WebView
 * through ArticleLoader. The share menu item opens ShareDialogFragment with type 3 and the news
 * id. Back first steps through the WebView's history.
 */
package cn.sylatec.postgraduate.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.ArticleLoader;
import cn.sylatec.postgraduate.view.fragment.dialog.ShareDialogFragment;

/**
 * 消息推送后，阅读新闻的页面
 */
public class PushNewsActivity extends BaseActivity {
	
	private TextView titleView;
	private TextView timeView;
	private WebView contentView;
	private ArticleLoader webLoader;
	private String title;
	private String actionTitle;
	private String description;
	private String date;
	private String content;
	private String htmlContent;
	private String newsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_news);
		initViews();
	}
	
	private void initViews() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		actionTitle = intent.getStringExtra("actionTitle");
		description = intent.getStringExtra("description");
		date =intent.getStringExtra("date");
		content = intent.getStringExtra("content");
		// The push puts the news id as an int; a missing extra becomes "0".
		newsId = String.valueOf(intent.getIntExtra("id", 0));
		// A blank actionTitle falls back to a fixed label. Passing true keeps the bar visible.
		setupActionBar(AppUtils.isBlank(actionTitle) ? "消息中心" : actionTitle,true);
		titleView = (TextView) findViewById(R.id.news_detail_title);
		timeView = (TextView) findViewById(R.id.news_detail_time);
		contentView = (WebView) findViewById(R.id.news_detail_content);
		webLoader = new ArticleLoader(context);
		
		// A blank title or date leaves whatever text the layout gives those views.
		if (AppUtils.isNotBlank(title)) {
			titleView.setText(title);
		}
		if (AppUtils.isNotBlank(date)) {
			timeView.setText(date);
		}

    // Example: description "A" and content "B" give "A\r\n<a>B</a>". A null extra becomes the text
    // "null" through string concatenation.
    htmlContent = description + "\r\n<a>" + content + "</a>";
		loadWebContent();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.news_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.news_menu_share) {
			ShareDialogFragment shareDialog = new ShareDialogFragment();
			Bundle data = new Bundle();
			data.putString("name", "");
			data.putString("title", title);
			// The "description" key is only set when the description is non-blank. The name is
			// always sent empty.
			if (AppUtils.isNotBlank(description)) {
				data.putString("description", description);
			}
			data.putInt("type", 3);
			data.putString("id", newsId);
			shareDialog.setArguments(data);
			shareDialog.show(getSupportFragmentManager().beginTransaction(), "ShareDialog");
		}
		
		// Falls through to the base class, so the up button is still handled there.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Pages opened inside the WebView are left one by one before the screen itself closes.
		if (contentView.canGoBack()) {
			contentView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 加载内容
	 */
	private void loadWebContent() {
		webLoader.loadArticle(contentView, htmlContent,true);
	}
}
