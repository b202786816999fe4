/*
 * Lets the user edit a share text capped at 140 characters, with an optional image preview, and
 * posts it to Sina Weibo. initView reads the intent extras and keeps a live count of the
 * characters left. The send menu item opens a progress dialog and, for share type 1, calls
 * shareToWeibo with the edited text followed by the url. The share listener turns each outcome
 * into a message code for the handler, which dismisses the dialog, shows a toast and finishes the
 * activity.
 */
package cn.sylatec.postgraduate.view.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import cn.sylatec.library.share.api.sina.SinaWBShare;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.MiscUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class CustomShareActivity extends BaseActivity {
    private EditText editText;
    private TextView wordCount;
    /**
     * Overwritten in initView by the "imagePath" extra, which is null when the intent does not
     * carry it.
     */
    private String imagePath = "";
    private String url;
    /**
     * From the "share_type" extra, which defaults to 1, the Weibo path, when absent.
     */
    private int shareType;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_edit);
        initView();
    }

    /**
     * Each outcome becomes a handler message so that the dialog and the activity are closed in
     * handleMessage: 1 for error, 2 for cancel, 3 for complete.
     */
    private DxyShareListener shareListener = new DxyShareListener() {

        @Override public void onError(Platform platform, cn.sylatec.library.share.entity.Error code) {
            handler.sendEmptyMessage(1);
        }

        @Override public void onComplete(Platform platform) {
            handler.sendEmptyMessage(3);
        }

        @Override public void onCancel(Platform platform) {
            handler.sendEmptyMessage(2);
        }

    };

    private void initView() {
        setupActionBar(getString(R.string.share), true);
        String content = getIntent().getStringExtra("content");
        url = getIntent().getStringExtra("url");
        shareType = getIntent().getIntExtra("share_type", 1);
        imagePath = getIntent().getStringExtra("imagePath");
        editText = (EditText) findViewById(R.id.share_edit_text);
        wordCount = (TextView) findViewById(R.id.share_edit_words);
        ImageView imageView = (ImageView) findViewById(R.id.share_image);

        if (AppUtils.isNotBlank(imagePath)) {
            // The preview appears only when the path names an existing file, so a remote image URL
            // gets no preview even though shareToWeibo still sends it.
            if (new File(imagePath).exists()) {
                imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                imageView.setVisibility(View.VISIBLE);
            }
        }

        if (AppUtils.isNotBlank(content)) {
            editText.setText(content);
        }
        // The remaining count is 140 minus the current length; a prefilled text of 30 characters
        // shows 110.
        wordCount.setText(String.format(getString(R.string.share_words), 140 - editText.getText().toString().length()));

        editText.addTextChangedListener(new TextWatcher() {

            @Override public void onTextChanged(CharSequence content, int start, int before, int count) {
            }

            @Override public void beforeTextChanged(CharSequence content, int start, int count, int after) {
            }

            @Override public void afterTextChanged(Editable content) {
                // At 140 characters or more the text is cut to its first 140. The watcher is
                // removed around setText because setText would otherwise call afterTextChanged
                // again from inside itself. Pasting so that 135 characters become 150 leaves 140
                // and a count of 0.
                if (content.toString().length() >= 140) {
                    editText.removeTextChangedListener(this);
                    editText.setText(content.toString().substring(0, 140));
                    editText.addTextChangedListener(this);
                }
                wordCount.setText(String.format(getString(R.string.share_words), 140 - editText.getText().toString().length()));
            }
        });
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share_menu_send) {
            progressDialog = AppUtils.showProgressDialog(CustomShareActivity.this, getResources().getString(R.string.share_wait));
            if (shareType == 1) {
                // The url is appended directly after the edited text with no separator, so the
                // posted text can run past 140 characters by the url's length.
                shareToWeibo(imagePath, editText.getText().toString() + url);
            } else if (shareType == 2) {
            }
        }
        // Returning the superclass result lets it handle any other menu items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every code dismisses the progress dialog first; an unknown code does only that.
     */
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    AppUtils.showShortToast(CustomShareActivity.this.context, "分享失败，请重试");
                    finish();
                    break;
                case 2:
                    AppUtils.showShortToast(CustomShareActivity.this.context, "已取消分享");
                    finish();
                    break;
                case 3:
                    AppUtils.showShortToast(CustomShareActivity.this.context, "成功分享");
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    // 分享到微博
    public void shareToWeibo(String imagePath, String content) {
        try {
            MobclickAgent.onEvent(context, "event_share_to_sinaweibo");
            // The params type follows what is available. Type 2 is used when an image path or URL
            // is set, type 3 when only a link is set, with a bundled icon saved as a PNG for its
            // image, and type 1 for plain text. An image takes precedence over the link, which
            // then appears only in the text.
            ShareParams params = new ShareParams(1);
            if (AppUtils.isNotBlank(imagePath)) {
                params = new ShareParams(2);
                if (imagePath.contains("http://")) {
                    params.setImageUrl(imagePath);
                } else {
                    params.setImagePath(imagePath);
                }
            } else if (AppUtils.isNotBlank(url)) {
                params = new ShareParams(3);
                params.setUrl(url);
                params.setImagePath(MiscUtils.saveResourceAsPng(CustomShareActivity.this, R.drawable.icon_share));
            }
            params.setText(content);
            IShare mShare = new SinaWBShare(params);
            mShare.setDxyShareListener(shareListener);
            mShare.share();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
