/*
 * Lets the user edit text before sharing it to Sina Weibo or QQ. The text, url, share type and
 * image path come from the extras. The image is shown when its file exists, and the text is capped
 * at 140 characters with a remaining-count label. The send item uses ShareHelper for type 1 and
 * shareToQq for type 3. QQ results reach shareListener, which posts them to resultHandler; the
 * handler closes progressDialog, shows a toast and finishes the screen.
 */
package cn.sylatec.postgraduate.view.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.library.share.Platform;
import cn.sylatec.library.share.api.DxyShareListener;
import cn.sylatec.library.share.api.IShare;
import cn.sylatec.library.share.api.ShareParams;
import cn.sylatec.library.share.api.qq.QQShare;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.MiscUtils;
import cn.sylatec.postgraduate.util.ShareHelper;

import java.io.File;

/**
 * 分享评论页面
 */
public class ShareActivity extends BaseActivity {

	private EditText editText;
	private TextView wordCountView;
	/**
	 * Overwritten in setupViews with getStringExtra, which returns null when the extra is absent.
	 * The later isNotBlank and isEmpty checks cover that case.
	 */
	private String imagePath = "";
	private int shareType;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_edit);
		setupViews();
	}
	
	private void setupViews() {
		setupActionBar(getString(R.string.share), true);
		String initText = getIntent().getStringExtra("content");
		url = getIntent().getStringExtra("url");
		// Defaults to 1, the Weibo path. Types other than 1 and 3 send nothing.
		shareType = getIntent().getIntExtra("share_type", 1);
		imagePath = getIntent().getStringExtra("imagePath");
		editText = (EditText) findViewById(R.id.share_edit_text);
		wordCountView = (TextView) findViewById(R.id.share_edit_words);
		
		ImageView shareImage = (ImageView) findViewById(R.id.share_image);
		// The preview stays in its layout state unless the path is non-blank and the file exists.
		if(AppUtils.isNotBlank(imagePath) && new File(imagePath).exists()){
			shareImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
			shareImage.setVisibility(View.VISIBLE);
		}
		
		if (!TextUtils.isEmpty(initText)) {
			editText.setText(initText);
		}
		// Example: 30 characters of initial text show 140 - 30 = 110 remaining.
		int currentWordCount = 140 - editText.getText().toString().length();//文字限制140个
		wordCountView.setText(String.format(getString(R.string.share_words), currentWordCount));
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() >= 140) {
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The listener is removed while setText runs, so the change it makes does not call
				// afterTextChanged again. Example: pasting up to 150 characters keeps the first
				// 140.
				if (s.toString().length() >= 140) {
					editText.removeTextChangedListener(this);
					editText.setText(s.toString().substring(0, 140));
					editText.addTextChangedListener(this);
				} else {
					int currentWordCount = 140 - editText.getText().toString().length();
					wordCountView.setText(String.format(getString(R.string.share_words), currentWordCount));
				}
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.share_menu_send) {
			if(shareType == 1){
				// Without an image path, the share icon resource is saved as a PNG and that path
				// is used. The saved path is kept in the field for later sends.
				if (TextUtils.isEmpty(imagePath)) {
					imagePath = MiscUtils.saveResourceAsPng(context, R.drawable.icon_share);
				}
				// The url is appended straight after the text with no separator, and a null url
				// adds the text "null".
				ShareHelper.getInstance(context,0).shareToSinaWeibo(imagePath,editText.getText().toString()+url,url);
			}else if(shareType == 3){
				// The title is fixed, and passing -1 makes shareToQq use the default share icon
				// when only a url is given.
				shareToQq(imagePath, editText.getText().toString()+url, "西综题库", url, -1);
			}
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * A Handler built without a looper binds to the thread that creates this field. Listener
	 * callbacks on any thread are therefore handled on the activity's thread.
	 */
	private Handler resultHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// Each known result finishes the screen after its toast. Any other code only closes
			// the dialog.
			switch (msg.what) {
				case RESULT_SUCCESS:
					AppUtils.showShortToast(context, "成功分享");
					finish();
					break;
				case RESULT_ERROR:
					AppUtils.showShortToast(context, "分享失败，请重试");
					finish();
					break;
				case RESULT_CANCEL:
					AppUtils.showShortToast(context, "已取消分享");
					finish();
					break;
			}
		}
	};

	private DxyShareListener shareListener = new DxyShareListener() {
		@Override public void onComplete(Platform platform) {
			resultHandler.sendEmptyMessage(RESULT_SUCCESS);
		}

		@Override public void onError(Platform platform, cn.sylatec.library.share.entity.Error error) {
			resultHandler.sendEmptyMessage(RESULT_ERROR);
		}

		@Override public void onCancel(Platform platform) {
			resultHandler.sendEmptyMessage(RESULT_CANCEL);
		}
	};

	/**
	 * These are only used as Message.what values between shareListener and resultHandler.
	 */
	private static final int RESULT_SUCCESS = 0x0003;
	private static final int RESULT_ERROR = 0x0001;
	private static final int RESULT_CANCEL = 0x0002;

	/**
	 * 分享内容到QQ
	 */
	public void shareToQq(String imagePath, String content, String title, String url, int defaultDrawableId) {
		try {
			// The kind passed to ShareParams starts at 1. It becomes 2 when an image path is given
			// and 3 when only a url is, so the image takes precedence over the url.
			ShareParams shareParams = new ShareParams(1);
			if (AppUtils.isNotBlank(imagePath)) {
				shareParams = new ShareParams(2);
				if (imagePath.contains("http://")) {
					shareParams.setImageUrl(imagePath);
				} else {
					shareParams.setImagePath(imagePath);
				}
			} else if (AppUtils.isNotBlank(url)) {
				shareParams = new ShareParams(3);
				shareParams.setUrl(url);
				if (defaultDrawableId != -1) {
					shareParams.setImagePath(MiscUtils.saveResourceAsPng(context, defaultDrawableId));
				} else {
					shareParams.setImagePath(MiscUtils.saveResourceAsPng(context, R.drawable.icon_share));
				}
			}
			// An empty title falls back to the content text.
			shareParams.setTitle(TextUtils.isEmpty(title) ? content : title);
			shareParams.setText(content);
			IShare qqShare = new QQShare(shareParams);
			qqShare.setDxyShareListener(shareListener);
			qqShare.share();
		} catch (Exception e) {
			// An exception here is only printed. The listener is never called, so no toast appears
			// and the screen stays open.
			e.printStackTrace();
		}
	}
}
