/*
 * Lets the user edit text before sharing it to Sina Weibo, with an optional image or link. The
 * content, link, image path and share type arrive as intent extras. The text box shows a
 * remaining-character count that ShareTextWatcher keeps up to date. The menu's share action opens
 * a progress dialog and, for share type 1, calls shareToWeibo, whose outcome goes to
 * ShareResultListener. A ShareResultHandler bound to this activity is held in messageHandler.
 */
package cn.sylatec.postgraduate.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.library.share.api.DxyShareListener;
import cn.sylatec.library.share.api.IShare;
import cn.sylatec.library.share.api.ShareParams;
import cn.sylatec.library.share.api.sina.SinaWBShare;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.util.StringUtils;
import cn.sylatec.postgraduate.util.TimeUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class CustomShareActivity extends BaseActivity {

	EditText shareTextInput;
	/**
	 * Overwritten in initViews by the "imagePath" extra, which is null when the extra is absent.
	 */
	private String imagePath = "";
	private String url;
	private int shareType;
	TextView wordCountView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130968685);

		initViews();
	}

	private DxyShareListener shareListener = new ShareResultListener(this);

	private void initViews() {
		setupActionBar(getString(2131099990), true);

		String defaultText = getIntent().getStringExtra("content");
		url = getIntent().getStringExtra("url");
		// Defaults to 1 when the extra is missing.
		shareType = getIntent().getIntExtra("share_type", 1);
		imagePath = getIntent().getStringExtra("imagePath");
		shareTextInput = (EditText) findViewById(R.id.share_text_input);
		wordCountView = (TextView) findViewById(R.id.word_count);
		ImageView imageView = (ImageView) findViewById(R.id.share_image);
		// The preview appears only when the path is non-empty and names an existing file;
		// otherwise the image view keeps its layout visibility.
		if (StringUtils.isNotEmpty(imagePath)) {
			File file = new File(imagePath);
			if (file.exists()) {
				imageView.setImageBitmap(BitmapFactory
						.decodeFile(imagePath));
				imageView.setVisibility(View.VISIBLE);
			}
		}
		if (StringUtils.isNotEmpty(defaultText)) {
			shareTextInput.setText(defaultText);
		}
		// Remaining characters against a 140-character limit; a 25-character default text shows
		// 115.
		wordCountView.setText(String.format(getString(2131100002),
						140 - shareTextInput.getText().toString().length()));
		shareTextInput.addTextChangedListener(new ShareTextWatcher(this));
	}

	/*
	 * local share flag 1:text 2:image 3:link
	 */
	public void shareToWeibo(String imagePath, String shareText) {
		try {
			MobclickAgent.onEvent(context, "event_share_to_sinaweibo");
			ShareParams params = new ShareParams(1);
			// An image wins over a link: when imagePath is set, the params become type 2 even if
			// url is also present.
			if (StringUtils.isNotEmpty(imagePath)) {
				params = new ShareParams(2);
				if(imagePath.contains("http://")){
					params.setImageUrl(imagePath);
				}else{
					params.setImagePath(imagePath);
				}
			} else if (StringUtils.isNotEmpty(url)) {
				params = new ShareParams(3);
				params.setUrl(url);
				// A link share also attaches a picture saved from a drawable resource, using the
				// path that TimeUtils.saveDrawable returns.
				params.setImagePath(TimeUtils.saveDrawable(this,
						2130837658));
			}
			// Set last, so the text applies to whichever ShareParams object was chosen above.
			params.setText(shareText);
			IShare shareWeiboAction = new SinaWBShare(
					params);
			shareWeiboAction.setDxyShareListener(shareListener);
			shareWeiboAction.share();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(2131623943, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_do_share) {
			loadingDialog = StringUtils.showProgressDialog(activity,
					getResources().getString(2131100001));
			if (shareType == 1) {
				// When url is present it is appended right after the text with no separator.
				shareToWeibo(imagePath, shareTextInput.getText()
						.toString()
						+ (url != null ? url : ""));
			} else if (shareType == 2) {

			}

		}
		return super.onOptionsItemSelected(item);
	}

	Handler messageHandler = new ShareResultHandler(this);

}
