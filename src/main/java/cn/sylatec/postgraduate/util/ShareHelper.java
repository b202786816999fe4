/*
 * Shares content to WeChat chat, WeChat Moments or Sina Weibo through the sharing library and
 * reports the outcome as a toast. Each share method logs an analytics event, picks a ShareParams
 * type from its inputs (an image wins over a link), fills in the text and starts the share.
 * Results come back through one shared listener, which posts a code to a Handler so the toast runs
 * on that Handler's thread. One instance keeps the context and shareCode from its first creation.
 */
package cn.sylatec.postgraduate.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sylatec.library.share.Platform;
import cn.sylatec.library.share.api.DxyShareListener;
import cn.sylatec.library.share.api.IShare;
import cn.sylatec.library.share.api.ShareParams;
import cn.sylatec.library.share.api.sina.SinaWBShare;
import cn.sylatec.library.share.api.wx.MomentsShare;
import cn.sylatec.library.share.api.wx.WechatShare;
import cn.sylatec.postgraduate.R;

import com.umeng.analytics.MobclickAgent;

/**
 * 分享助手
 */
public class ShareHelper {

	private static ShareHelper instance;
	private Context context;
	private int shareCode;

	/**
	 * Only the first call builds the instance; later calls return it and ignore their arguments,
	 * so its context stays the one given first.
	 */
	public static ShareHelper getInstance(Context context, int shareCode) {
		if (instance == null) {
			instance = new ShareHelper(context, shareCode);
		}
		return instance;
	}

	private ShareHelper(Context context, int shareCode) {
		this.context = context;
		this.shareCode = shareCode;
	}

	// 分享给微信好友
	public void shareToWechatSession(String image_url, String share_content,
			String share_title, String urlToShare, int icon_res_id) {
		
		try {
			// 记录用户分享到微信的行为
			MobclickAgent.onEvent(context, "event_share_to_weixin_session");
			
			IShare wechatShare = null;
			// Starts as ShareParams(1), which is kept with only title and text when both image_url
			// and urlToShare are blank. An image replaces it with ShareParams(2) and a link with
			// ShareParams(3); urlToShare is not used when an image is given.
			ShareParams shareParams = new ShareParams(1);
			
			//加载网络图片或者本地图片
			if (AppUtils.isNotBlank(image_url)){
				shareParams = new ShareParams(2);
				if (image_url.contains("http://") || image_url.contains("https://")){
					shareParams.setImageUrl(image_url);
				} else {
					shareParams.setImagePath(image_url);
				}
			} else if(AppUtils.isNotBlank(urlToShare)){
				//分享链接，且没有图片的情况
				shareParams = new ShareParams(3);
				shareParams.setUrl(urlToShare);
				// -1 selects the bundled icon_share drawable. In both cases the resource is saved
				// as a PNG, and the returned value becomes the link thumbnail's image path.
				if (icon_res_id != -1){
					shareParams.setImagePath(MiscUtils.saveResourceAsPng(context, icon_res_id));
				} else {
					shareParams.setImagePath(MiscUtils.saveResourceAsPng(context, R.drawable.icon_share));
				}
			}
			
			shareParams.setTitle(share_title);
			shareParams.setText(share_content);
			
			wechatShare = new WechatShare(shareParams);
			wechatShare.setDxyShareListener(shareListener);
			wechatShare.share();
		} catch (Exception e) {
			// A failure while building or starting the share is only printed; the listener is not
			// called, so no toast appears.
			e.printStackTrace();
		}
	}

	// 分享到微信朋友圈
	public void shareToWechatTimeline(String image_url, String share_content,
			String share_title, String urlToShare, int icon_res_id) {
		
		try {
			// 记录用户分享到微信朋友圈的行为
			MobclickAgent.onEvent(context, "event_share_to_weixin_timeline");
			
			// Same branching as shareToWechatSession; only the analytics event and the
			// MomentsShare target differ.
			IShare momentsShare = null;
			ShareParams shareParams = new ShareParams(1);
			
			//加载网络图片或者本地图片
			if (AppUtils.isNotBlank(image_url)){
				shareParams = new ShareParams(2);
				if (image_url.contains("http://") || image_url.contains("https://")){
					shareParams.setImageUrl(image_url);
				} else {
					shareParams.setImagePath(image_url);
				}
			} else if(AppUtils.isNotBlank(urlToShare)){
				//分享链接，且没有图片的情况
				shareParams = new ShareParams(3);
				shareParams.setUrl(urlToShare);
				if (icon_res_id != -1){
					shareParams.setImagePath(MiscUtils.saveResourceAsPng(context, icon_res_id));
				} else {
					shareParams.setImagePath(MiscUtils.saveResourceAsPng(context, R.drawable.icon_share));
				}
			}
			
			shareParams.setTitle(share_title);
			shareParams.setText(share_content);
			
			momentsShare = new MomentsShare(shareParams);
			momentsShare.setDxyShareListener(shareListener);
			momentsShare.share();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//分享到新浪微博
	public void shareToSinaWeibo(String image_url, String share_content, String urlToShare) {
		try {
			// 记录用户分享到新浪微博的行为
			MobclickAgent.onEvent(context, "event_share_to_sinaweibo");
			
			IShare sinaWBShare = null;
			ShareParams shareParams = new ShareParams(1);
			
			//加载网络图片或者本地图片
			if (AppUtils.isNotBlank(image_url)){
				shareParams = new ShareParams(2);
				if (image_url.contains("http://") || image_url.contains("https://")){
					shareParams.setImageUrl(image_url);
				} else {
					shareParams.setImagePath(image_url);
				}
			} else if(AppUtils.isNotBlank(urlToShare)){
				//分享链接，且没有图片的情况
				shareParams = new ShareParams(3);
				shareParams.setUrl(urlToShare);
				// Weibo link shares always use the icon_share drawable, and no title is set for
				// this platform.
				shareParams.setImagePath(MiscUtils.saveResourceAsPng(context, R.drawable.icon_share));
			}
			
			shareParams.setText(share_content);
			
			sinaWBShare = new SinaWBShare(shareParams);
			sinaWBShare.setDxyShareListener(shareListener);
			sinaWBShare.share();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps library callbacks to message codes: 3 for completion, 1 for error and 2 for cancel.
	 * shareHandler turns each code into a toast.
	 */
	private DxyShareListener shareListener = new DxyShareListener() {
		@Override
		public void onComplete(Platform platform) {
			shareHandler.sendEmptyMessage(3);
		}

		@Override
		public void onError(Platform platform, cn.sylatec.library.share.entity.Error error) {
			shareHandler.sendEmptyMessage(1);
		}

		@Override
		public void onCancel(Platform platform) {
			shareHandler.sendEmptyMessage(2);
		}
	};

	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that first builds
	 * ShareHelper. Toasts then run there, whatever thread the callback came from.
	 */
	private Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				AppUtils.showShortToast(context, "分享失败，请重试");
				break;
			case 2:
				AppUtils.showShortToast(context, "已取消分享");
				break;
			case 3:
				AppUtils.showShortToast(context, "成功分享");
				break;
			}
		}
	};
}
