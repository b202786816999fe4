/*
 * Renders an HTML article in a WebView by reading the readability.html asset as a template,
 * inserting the article into it and setting up the view for transparent, JavaScript-enabled
 * display. Page scripts reach a JavascriptBridge under the name Android. Its viewBigPicture opens
 * ViewPictureActivity with the article's image URLs, which loadArticle collects into imageUrls, so
 * a bridge call only works after loadArticle has run.
 */
package cn.sylatec.postgraduate.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sylatec.android.browsepicture.activity.ViewPictureActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 加载文章内容到WebView
 * 
 *
 */
public class ArticleLoader {

	@SuppressLint("SetJavaScriptEnabled")
	public void loadArticle(WebView webview, String article, boolean imageAutoLoad){
		// The bridge and the image list are replaced on every call; because the bridge reads the
		// outer imageUrls, any page sees the images of the latest article loaded through this
		// instance.
		jsBridge = new JavascriptBridge(context);
		imageUrls = HtmlUtils.getImageUrls(article);
		
		
		String template = "";  
	    BufferedReader reader = null;  
	    try {  
	        reader = new BufferedReader(  
	                new InputStreamReader(context.getAssets().open("readability.html")));  
	  
	        // do reading, usually loop until end of file reading    
	        String mLine;  
	        // readLine drops line endings, so the template lines are joined without newlines. If
	        // reading fails, the template stays empty or partial and the page shows only what was
	        // read.
	        while ((mLine = reader.readLine()) != null) {  
	           template += mLine;
	       }  
	    } catch (IOException e) {  
	        //log the exception  
	        e.printStackTrace();  
	    } finally {  
	        if (reader != null) {  
	             try {  
	                 reader.close();  
	             } catch (IOException e) {  
	                 //log the exception  
	                 e.printStackTrace();  
	             }  
	        }  
	    }  
	    
		// The template may hold at most two %s slots: the first gets an empty string and the
		// second the article HTML. Any other percent sign must be written as %% or String.format
		// throws. The asset base URL lets relative paths in the template load from assets.
		webview.loadDataWithBaseURL("file:///android_asset/", String.format(template, "", article), "text/html", "utf-8", null);
		webview.setSaveEnabled(true);
		webview.getSettings().setLoadsImagesAutomatically(true); 
		webview.getSettings().setDefaultFontSize(16); 
		webview.setBackgroundColor(0);// 设置背景透明  
		
		
		webview.addJavascriptInterface(jsBridge, "Android");
		//取消滚动条白边效果  
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);  
		//取得WebView的焦点  
		webview.requestFocus(); 
		webview.getSettings().setJavaScriptEnabled(true);  
		
		// Always returning true keeps every link out of the WebView: URLs starting with http,
		// which includes https, open through ACTION_VIEW, and other schemes are dropped.
		webview.setWebViewClient(new WebViewClient(){  
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//外部url交给系统浏览器打开
				if(!TextUtils.isEmpty(url) && url.startsWith("http")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(intent);
				}
				return true;
			}
		});
	}
	
	//储存文章中所有图片链接用于图片浏览时显示次序
	private List<String> imageUrls;
	
	//context
	private Context context;
	
	private JavascriptBridge jsBridge;
	
	public ArticleLoader(Context context){
		this.context = context;
	}
	
	public class JavascriptBridge {  
        public Context mContext;  
          
        public JavascriptBridge(Context context) {  
            this.mContext = context;  
        }  
          
        @JavascriptInterface
        public void viewBigPicture(String url){
            Intent intent = new Intent(mContext, ViewPictureActivity.class);
            // Builds the gallery list in article order. Every /image segment becomes
            // /image/original, so .../image/a.jpg turns into .../image/original/a.jpg; the QR
            // image keeps its URL.
            String[] temp = new String[imageUrls.size()];
            for (int i = 0; i < imageUrls.size(); i++) {
            	if(!imageUrls.get(i).contains("qr_postgraduate.jpg")){
            		temp[i] = imageUrls.get(i).replace("/image", "/image/original");
            	} else {
            		//二维码图片不替换为原图地址
            		temp[i] = imageUrls.get(i);
            	}
                
            }
            // position is the tapped URL's index in the unchanged list; a URL not found there
            // gives -1.
            int select = imageUrls.indexOf(url);
            intent.putExtra("imgs", temp);
            intent.putExtra("position", select);
            intent.putExtra("savepath", "/Pictures/postgraduate");
            mContext.startActivity(intent);
        }      
    }  
}
