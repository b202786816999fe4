/*
 * Shows one news item: onCreate calls loadNewsData, which reads the id, title, date and texts from
 * the launching intent, fills the header views and requests the item's details. When the request
 * completes, loadCallback takes the content URL from the response and loads it into the WebView
 * through HtmlContentLoader. Back first steps through the WebView's history, and the share action
 * opens a dialog fragment with this item's title, description and id.
 */
package cn.sylatec.postgraduate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.fragment.ShareDialogFragment;
import cn.sylatec.postgraduate.request.NewsDetailRequest;
import cn.sylatec.postgraduate.util.ApiException;
import cn.sylatec.postgraduate.util.HtmlContentLoader;
import cn.sylatec.postgraduate.util.ResultCallback;
import cn.sylatec.postgraduate.util.StringUtils;

/**
 * 该Activity用于显示新闻资讯的详细内容。
 */
public class NewsDetailActivity extends BaseActivity {

	String newsUrl;
	String newsTitle;
	/**
	 * Only success is handled; the response is cast to NewsDetailMessage, and newsUrl is set
	 * before loadContentIntoWebView reads it.
	 */
	private final ResultCallback loadCallback = new ResultCallback()
	{
		@Override
		public void onCompleted(Object returnObject, String cacheKey,
				boolean isCache) {
			newsUrl = ((NewsDetailMessage)returnObject).getData().getNewsUrl();
			loadContentIntoWebView();
		}
	};
	private TextView dateView;
	TextView titleView;
	private WebView contentView;
	private HtmlContentLoader webHelper;
	private String newsId;
	private String actionTitle;
	private String newsDescription;
	private String newsDate;

	private void loadNewsData()
	{
		Intent intent = getIntent();
		// A missing "id" extra becomes "0", which is still sent in the request.
		newsId = String.valueOf(intent.getIntExtra("id", 0));
		newsTitle = intent.getStringExtra("title");
		actionTitle = intent.getStringExtra("actionTitle");
		newsDescription = intent.getStringExtra("description");
		newsDate = intent.getStringExtra("date");
		// A non-empty actionTitle extra replaces the default title string.
		initTitle(StringUtils.isEmpty(actionTitle)?"\u8d44\u8baf\u8be6\u60c5":actionTitle,true);
		titleView = (TextView) findViewById(R.id.news_detail_title);
		dateView = (TextView) findViewById(R.id.news_detail_time);
		contentView = (WebView) findViewById(R.id.news_detail_content);
		webHelper = new HtmlContentLoader(context);
		// The header text comes from the intent; when an extra is absent the view keeps its layout
		// text.
		if(StringUtils.isNotEmpty(newsTitle)){
			titleView.setText(newsTitle);
		}
		if(StringUtils.isNotEmpty(newsDate)){
			dateView.setText(newsDate);
		}
		try {
			new NewsDetailRequest(loadCallback, context,"","","",newsId, "YOUR_APP_KEY",null).execute();
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}

	final void loadContentIntoWebView()
	{
		webHelper.load(contentView, newsUrl,true);
	}

	@Override
	public void onBackPressed() {
		// Back steps through pages opened inside the WebView before leaving the screen.
		if(contentView.canGoBack()){
			contentView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		loadNewsData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_news_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		if (item.getItemId() == R.id.action_share)
		{
			ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("name", "");
			bundle.putString("title", newsTitle);
			// The description is added only when non-empty; the dialog always receives type 3 and
			// this item's string id.
			if(StringUtils.isNotEmpty(newsDescription)){
				bundle.putString("description", newsDescription);
			}
			bundle.putInt("type", 3);
			bundle.putString("id", newsId);
			shareDialogFragment.setArguments(bundle);
			FragmentManager fragmentManager = getSupportFragmentManager();
			shareDialogFragment.show(fragmentManager.beginTransaction(), "ShareDialog");
		}
		return super.onOptionsItemSelected(item);
	}
}
