/*
 * Shows a titled web page that loads either a URL or an HTML string passed in the intent extras. A
 * progress dialog opens as soon as the web view is found and closes when the activity is
 * destroyed. InfoWebViewClient and the exit dialog listeners receive this activity and can call
 * showProgress and hideProgress. showExitDialog builds a confirm and cancel dialog with the
 * material-dialogs builder.
 */
package cn.sylatec.postgraduate.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.util.StringUtils;
import cn.sylatec.postgraduate.util.TaskCallback;

/**
 * @Description: 页面
 */
public class InfoActivity extends BaseActivity {

    private String data;
    private String title;
    private String url;
    private WebView webView;

    private TaskCallback callback = new InfoTaskCallback(this);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2130968637);
        initData();
        setupActionBar(title, true);
        setupWebView();
    }

    private void initData(){
        webView = (WebView)findViewById(R.id.infoWebView);
        showProgress();
        // Expects intent extras; title, url and data may each be null.
        Bundle bundleData = getIntent().getExtras();
        title = bundleData.getString("title");
        url = bundleData.getString("url");
        data = bundleData.getString("data");
    }


    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    final void showProgress(){
        // Opens a new dialog only when none exists or the current one is hidden, so repeated calls
        // do not stack dialogs.
        if(loadingDialog == null ||!loadingDialog.isShowing()){
            loadingDialog = ProgressDialog.show(context, "", "页面载入中，请稍候...");
        }
    }

    final void hideProgress(){
        if(loadingDialog !=null){
            loadingDialog.dismiss();
        }
    }

    private void setupWebView(){
        // History, form data and cache are cleared and caching is turned off, so each opening
        // fetches the page fresh.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true); 
        webView.requestFocus();
        // When offline, a second progress dialog with an empty message is shown through
        // StringUtils.
        if(!StringUtils.isNetworkAvailable(context)){
            StringUtils.showProgressDialog(context, "");
        }
        // A non-empty url takes precedence over data; with neither, nothing is loaded.
        if(StringUtils.isNotEmpty(url)){
            webView.loadUrl(url);
        }else if(StringUtils.isNotEmpty(data)){
            // Inline HTML is loaded with a null base URL, decoded as UTF-8.
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        }
        webView.setWebViewClient(new InfoWebViewClient(this));
    }

    final void showExitDialog(){
        com.afollestad.materialdialogs.b_2 builder = new com.afollestad.materialdialogs.b_2(this);
        builder.a(getString(2131099899));
        builder.b(getString(2131099900), new InfoExitConfirmListener(this));
        builder.a(getString(2131099898), new InfoExitCancelListener(this));
        builder.b();
    }
    
}
