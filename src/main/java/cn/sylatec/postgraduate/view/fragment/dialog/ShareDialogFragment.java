/*
 * A bottom-anchored, full-width dialog that shares an item through one of four channels, chosen by
 * the tapped row. The arguments set the content kind: 3 shares a web page whose URL is built from
 * web_info_url and the item id, and 4 shares an image with a default question text. The two WeChat
 * rows go through ShareHelper, while the other two start ShareActivity with a channel code (1 or
 * 3). A kind other than 3 or 4 makes every share row do nothing. Window style is set in
 * onCreateDialog, and the layout is set in onActivityCreated and again in onStart.
 */
package cn.sylatec.postgraduate.view.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.util.ShareHelper;
import cn.sylatec.postgraduate.view.activity.ShareActivity;

public class ShareDialogFragment extends DialogFragment {

	private String itemName;
	private String itemId;
	private String shareTitle;
	private String shareDescription;
	private String imagePath;
	/**
	 * Content kind read from the "type" argument. Only 3 and 4 have share actions, and it is also
	 * passed to ShareHelper.getInstance.
	 */
	private int shareType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before the fragment is created. A missing bundle makes the next
		// line throw. Missing keys yield null strings and a type of 0.
		Bundle bundle = getArguments();
		itemName = bundle.getString("name");
		itemId = bundle.getString("id");
		shareType = bundle.getInt("type");
		shareTitle = bundle.getString("title");
		shareDescription = bundle.getString("description");
		imagePath = bundle.getString("imagePath");

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_share_weixin:
				switch (shareType) {
				case 3:
					// The image path is left empty for the page share, and -1 is passed as the
					// bitmap resource id, as in every WeChat call here.
					shareToSession("", shareDescription,
							shareTitle, String.format(getString(R.string.web_info_url), itemId),
							-1);
					break;
				case 4:
					shareToSession(
							imagePath,
							getString(R.string.share_question_default),
							getString(R.string.share_question_default), "",
							-1);
					break;
				}
				break;
			case R.id.dialog_share_weixin_pengyou:
				switch (shareType) {
				case 3:
					shareToTimeline("", shareDescription,
							shareTitle, String.format(getString(R.string.web_info_url), itemId),
							-1);
					break;
				case 4:
					shareToTimeline(
							imagePath,
							getString(R.string.share_question_default),
							getString(R.string.share_question_default),
							"http://www.study-app.example/inderal.htm", -1);
					break;
				}
				break;
			case R.id.dialog_share_sina:
				switch (shareType) {
				case 3:
					shareInApp(
							1,
							shareTitle + " " + shareDescription,
							String.format(getString(R.string.web_info_url), itemId),
							imagePath);
					break;
				case 4:
					shareInAppSecondary(
							1,
							getString(R.string.share_question_default),
							" http://www.study-app.example/postgraduate.htm", imagePath);
					break;
				}
				break;
			case R.id.dialog_share_qq:
				switch (shareType) {
				case 3:
					shareInApp(
							3,
							shareTitle + " " + shareDescription,
							String.format(getString(R.string.web_info_url), itemId),
							imagePath);
					break;
				case 4:
					shareInAppSecondary(
							3,
							getString(R.string.share_question_default),
							" http://www.study-app.example/postgraduate.htm", imagePath);
					break;
				}
				break;
			case R.id.dialog_cancel:
				dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_share, null);
		TextView weixinTV = (TextView) view
				.findViewById(R.id.dialog_share_weixin);
		TextView pengyouTV = (TextView) view
				.findViewById(R.id.dialog_share_weixin_pengyou);
		TextView sinaTV = (TextView) view.findViewById(R.id.dialog_share_sina);
		TextView qqTV = (TextView) view.findViewById(R.id.dialog_share_qq);
		TextView cancelTV = (TextView) view.findViewById(R.id.dialog_cancel);
		weixinTV.setOnClickListener(clickListener);
		pengyouTV.setOnClickListener(clickListener);
		sinaTV.setOnClickListener(clickListener);
		qqTV.setOnClickListener(clickListener);
		cancelTV.setOnClickListener(clickListener);
		return view;
	}

	/**
	 * The parameter shareType hides the field of the same name, so the intent carries the channel
	 * code (1 or 3), not the content kind.
	 */
	private void shareInApp(int shareType, String description,
			String shareUrl, String imagePath) {
		Intent intent = new Intent(getActivity(), ShareActivity.class);
		intent.putExtra("share_type", shareType);
		intent.putExtra("content", description);
		intent.putExtra("url", shareUrl);
		intent.putExtra("imagePath", imagePath);
		startActivity(intent);
	}

	/**
	 * Builds an intent with the same four extras and keys as shareInApp. The only difference is
	 * which arguments the caller passes.
	 */
	private void shareInAppSecondary(int shareType, String description,
			String shareUrl, String imagePath) {
		Intent intent = new Intent(getActivity(), ShareActivity.class);
		intent.putExtra("share_type", shareType);
		intent.putExtra("content", description);
		intent.putExtra("url", shareUrl);
		intent.putExtra("imagePath", imagePath);
		startActivity(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Window window = getDialog().getWindow();
		// Color 0 makes the window background fully transparent, so only the inflated layout is
		// visible.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Must be requested before the dialog shows content, which happens only later in this
		// fragment's lifecycle.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Anchors the dialog to the bottom of the screen and uses the DialogAnimation style for
		// its enter and exit.
		lp.gravity = Gravity.BOTTOM;
		lp.windowAnimations = R.style.DialogAnimation;
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// The full-width layout is applied again on every start, in addition to the call in
			// onActivityCreated.
			dialog.getWindow()
					.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}

	private void shareToSession(String imagePath,
			String description, String title, String shareUrl,
			int bitmapResourceId) {
		// Receives the content kind field, not a channel code, as its second argument.
		ShareHelper shareHelper = ShareHelper.getInstance(getActivity(),
				shareType);
		shareHelper.shareToWechatSession(imagePath, description, title,
				shareUrl, bitmapResourceId);
	}

	private void shareToTimeline(String imagePath,
			String description, String title, String shareUrl,
			int bitmapResourceId) {
		ShareHelper shareHelper = ShareHelper.getInstance(getActivity(),
				shareType);
		shareHelper.shareToWechatTimeline(imagePath, description, title,
				shareUrl, bitmapResourceId);
	}
}
