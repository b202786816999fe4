/*
 * Displays a page in a WebView, loaded from the "url" extra or else from the "data" HTML string,
 * and intercepts navigation to route special links. shouldOverrideUrlLoading tests URL substrings
 * in a fixed order, so a URL matching several markers is handled by the earliest branch. A
 * progress dialog is shown before loads and hidden on page finish, on error and in onDestroy. A
 * purchase-success URL sets result code 1001 and finishes. On a paid result, activateCallback
 * stores the expiry date and activation code in the user configuration.
 */
package cn.sylatec.postgraduate.view.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.model.Active;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.BaseAsyncTask;
import cn.sylatec.postgraduate.util.UserSession;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class InfoActivity extends BaseActivity {
    private WebView webView;
    private String url, title, data;
    /**
     * The expiry date and code are saved only when the result is non-null and pay_result is true;
     * the activity finishes in every case.
     */
    private BaseAsyncTask.Callback2 activateCallback = new BaseAsyncTask.Callback2() {
        @Override
        public void onStart() {
            showLoading();
        }

        @Override
        public void onResult(Object result) {
            hideLoading();
            Active active = (Active) result;
            if (active != null && active.pay_result) {
                AppUtils.showShortToast(context, "");
                MyApplication.userConfig.setExpireDate(active.code_expiration_date);
                MyApplication.userConfig.setActiveCode(active.active_code);
            }
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);
        initViews();
        // initViews must run first, because it reads title from the extras.
        setupActionBar(title, true);
        initWebView();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.info_infoWebView);
        showLoading();
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        url = bundle.getString("url");
        data = bundle.getString("data");
    }

    private void showLoading() {
        // A new dialog is created only when none exists or the last one is no longer showing, so
        // repeated loads do not stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(context, "", "页面载入中，请稍候...");
        }
    }

    private void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void initWebView() {
        // History, form data and cache are cleared and caching is turned off, so each load fetches
        // from the network.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();

        if (!AppUtils.isNetworkAvailable(context)) {
            AppUtils.showLongToast(context, "");
        }

        // url wins over data. When both are blank nothing loads, and the dialog opened in
        // initViews stays up until onDestroy.
        if (AppUtils.isNotBlank(url)) {
            webView.loadUrl(url);
        } else if (AppUtils.isNotBlank(data)) {
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                if (url.indexOf("exemption-clause") != -1) {
                    showLoading();
                    view.loadUrl(url);
                } else if (url.indexOf("Factivation%2Fmobile") != -1) {
                    showLoading();
                    view.loadUrl(url);
                } else if (url.indexOf("trade_status=TRADE_SUCCESS") != -1) {
                    if (UserSession.isLoggedIn()) {
                        AppUtils.showShortToast(context, "购买成功，激活码将发送到您的手机和邮箱。");
                    } else {
                        AppUtils.showShortToast(context, "购买成功，激活码将发送到您的手机和邮箱。使用激活码请先登录");
                    }
                    setResult(1001);
                    finish();
                } else if (url.indexOf("returnButton=true") != -1) {
                    showLoading();
                    // The page loads two seconds later; the main thread is not held meanwhile.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(url);
                        }
                    }, 2000L);
                } else if (url.indexOf(".apk") != -1) {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        AppUtils.showShortToast(context, "");
                    }
                } else if (url.indexOf("alipays://platformapi") != -1) {
                    // This only hides the dialog; the page is not loaded, because the method
                    // returns true.
                    hideLoading();
                } else if (url.startsWith("mailto:") || url.startsWith("")) {
                    try {
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(it);
                    } catch (Exception e) {
                        if (url.startsWith("mailto:")) {
                            AppUtils.showShortToast(context, "启动失败，请检查邮件发送程序是否安装");
                        } else {
                            AppUtils.showShortToast(context, "");
                        }
                    }
                } else if (url.startsWith("intentto")) {
                    int sdk = Build.VERSION.SDK_INT;
                    // Only API levels above 11 use the content ClipboardManager, so level 11
                    // itself takes the older text ClipboardManager. Both copy the same text before
                    // the dialog opens.
                    if (sdk > 11) {
                        android.content.ClipboardManager clip = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText("medpass");
                    } else {
                        android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText("medpass");
                    }
                    openWeChat();
                } else {
                    showLoading();
                    view.loadUrl(url);
                }
                // Returning true in every branch means the WebView never navigates on its own;
                // each branch that should show a page calls loadUrl itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideLoading();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog from being left attached to a finished
        // activity's window.
        hideLoading();
        super.onDestroy();
    }

    /**
     * Asks for confirmation, then starts the launcher activity named by the explicit component. If
     * the package is missing, startActivityForResult throws and the catch shows the not-installed
     * toast.
     */
    private void openWeChat() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(getString(R.string.info_tencent_mm_dialogText));
        builder.positiveText(R.string.info_tencent_mm_dialogYes).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                try {
                    Intent i = new Intent();
                    ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    i.setAction(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setComponent(cn);
                    startActivityForResult(i, 0);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } catch (Exception e) {
                    Toast.makeText(context, getResources().getString(R.string.info_noInstallWeixin), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.negativeText(R.string.info_tencent_mm_dialogNo);
        builder.show();
    }
}
