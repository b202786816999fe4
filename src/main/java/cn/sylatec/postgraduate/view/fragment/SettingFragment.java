/*
 * Builds the settings screen and handles each row: show-answer and night-mode switches stored in
 * MyApplication.appConfigCache, cloud sync, a manual update check, clearing answer records, and
 * the about and feedback screens. A hidden test screen opens only after a long press on "about"
 * followed by a long press on "feedback". Sync and clear run through SyncRepository observables
 * and close a progress dialog on the first value or on an error. A "new" marker on the night-mode
 * row is shown only when the new_icon_version string equals the app's version name, and it is
 * hidden once night mode is toggled.
 */
package cn.sylatec.postgraduate.view.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.sync.SyncRepository;
import cn.sylatec.postgraduate.database.RecordDao;
import cn.sylatec.postgraduate.service.UpdateTool;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.MiscUtils;
import cn.sylatec.postgraduate.util.network.ErrorToastSubscriber;
import cn.sylatec.postgraduate.view.activity.BaseActivity;
import cn.sylatec.postgraduate.view.activity.FeedbackActivity;
import cn.sylatec.postgraduate.view.activity.InfoActivity;
import cn.sylatec.postgraduate.view.activity.TestQuestionActivity;

import com.umeng.analytics.MobclickAgent;

import rx.Observable;
import rx.functions.Func1;

public class SettingFragment extends Fragment implements View.OnClickListener {
	private View rootView;

	/**
	 * Set by a long press on the about row. After that, a long press on the feedback row reveals
	 * btnTest. It is never reset while this instance lives.
	 */
	private boolean testEntryEnabled = false;
	private ImageView newIconTipView;

	private SyncRepository syncApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new repository is created each time the view is built. onClick and syncData use it, so
		// they rely on onCreateView having run.
		syncApi = new SyncRepository(getContext());
		View view = inflater.inflate(R.layout.setting, null);
		final CheckBox showAnswer = (CheckBox) view
				.findViewById(R.id.setting_show_answer_switch);
		TextView syncData = (TextView) view
				.findViewById(R.id.setting_sync);
		TextView updateDbTV = (TextView) view
				.findViewById(R.id.setting_updatedb);
		TextView clearRecordTV = (TextView) view
				.findViewById(R.id.setting_clear);
		TextView aboutTV = (TextView) view.findViewById(R.id.setting_about);
		final TextView btnTest = (TextView) view
				.findViewById(R.id.setting_test);
		TextView feedbackTV = (TextView) view
				.findViewById(R.id.setting_feedback);

		final CheckBox showNightMode = (CheckBox) view
				.findViewById(R.id.setting_show_nightmode_switch);

		// The switches are seeded before the listeners are attached, so loading the saved values
		// does not store them again or show toasts.
		showAnswer.setChecked(MyApplication.appConfigCache.isShowAnswerNext());
		showNightMode.setChecked(MyApplication.appConfigCache.isNightMode());
		showAnswer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				MyApplication.appConfigCache.setShowAnswerNext(isChecked);
				AppUtils.showShortToast(
						getActivity(),
						isChecked ? getString(R.string.setting_show_answer_next)
								: getString(R.string.setting_show_answer_parse));
			}
		});

		showNightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				MiscUtils.showShortToast(getActivity(),
						isChecked ? getString(R.string.setting_show_nightmodel_open) : getString(R.string.setting_show_nightmodel_close));

				MyApplication.appConfigCache.setNightMode(isChecked);
				// Toggling night mode in either direction hides the "new" marker for kind 1 and
				// stores that it should stay hidden.
				updateNewIconTip(1, View.GONE);
			}
		});

		syncData.setOnClickListener(this);
		updateDbTV.setOnClickListener(this);
		clearRecordTV.setOnClickListener(this);
		aboutTV.setOnClickListener(this);
		feedbackTV.setOnClickListener(this);
		feedbackTV.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (testEntryEnabled) {
					btnTest.setVisibility(View.VISIBLE);
				}
				// Returning false leaves the long press unconsumed, so the view's normal
				// long-press handling still runs.
				return false;
			}
		});
		btnTest.setOnClickListener(this);
		aboutTV.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				testEntryEnabled = true;
				return false;
			}
		});
		// Stored before initNewIconTip, which looks up the marker view through rootView.
		rootView = view;
		initNewIconTip();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_sync:
			// Without a network connection, only a toast is shown, and no login check or sync
			// happens.
			if (MyApplication.isNetworkConnected()) {
				// Assumes the host is a BaseActivity. Sync runs only with a session (ensureLoggedIn).
				boolean isLogin = ((BaseActivity) getActivity()).ensureLoggedIn();
				if (isLogin) {
					syncData();
				}
			} else {
				AppUtils.showShortToast(getActivity(), "需要联网进行此操作");
			}
			break;
		case R.id.setting_updatedb:
			// Passes true to checkUpdateManually; the update check itself happens in UpdateTool.
			UpdateTool.getInstance(getActivity()).checkUpdateManually(true);
			break;
		case R.id.setting_clear:
			com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(
					getActivity());
			builder.title("提示")
					.content("将同时清空云端答题记录，无法恢复，确认清空？")
					.positiveText(R.string.confirm)
					.onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog,
								com.afollestad.materialdialogs.DialogAction which) {
							// One dialog is shared across repeated confirms while a clear is
							// pending. It is dismissed and nulled in onNext or onError.
							if (progressDialog == null) {
								progressDialog = AppUtils
										.showProgressDialog(getActivity());
							}
							// Local data is touched only after markSynced emits true. Then every
							// local record is deleted and the answered count is reset to 0. A
							// false result only closes the dialog.
							syncApi.markSynced()
									.subscribe(new ErrorToastSubscriber<Boolean>(
											SettingFragment.this.getContext()) {
										@Override
										public void onError(Throwable e) {
											// The superclass shows the error toast; this override
											// also closes and clears the shared dialog, so the
											// next confirm creates a fresh one.
											super.onError(e);
											if (progressDialog != null) {
												progressDialog.dismiss();
												progressDialog = null;
											}
										}

										@Override
										public void onNext(Boolean result) {
											if (progressDialog != null) {
												progressDialog.dismiss();
												progressDialog = null;
											}

											if (result) {
												RecordDao
														.getInstance(
																getActivity())
														.deleteAllRecords();
												MyApplication.appConfigCache
														.setAnsweredCount(0);
												AppUtils.showShortToast(
														getActivity(),
														"清空答题记录成功");
											}
										}
									});
						}
					}).negativeText(R.string.cancel).show();
			break;
		case R.id.setting_about:
			Bundle args = new Bundle();
			args.putString("title", getString(R.string.about_us));
			// Both strings come from resources and are passed as "title" and "url" extras to
			// InfoActivity through the host's openActivity.
			args.putString("url", getString(R.string.more_about_file));
			((BaseActivity) getActivity()).openActivity(InfoActivity.class,
					args);
			break;
		case R.id.setting_feedback:
			Intent intent = new Intent();
			intent.setClass(getActivity(), FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_test:
			Intent intent2 = new Intent(getActivity(),
					TestQuestionActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	/**
	 * Used only by the clear-records flow. syncData declares its own local dialog with the same
	 * name, which hides this field inside that method.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Each callback starts the next remote step: uploadCachedData, then pullRecords, then
	 * syncCollects. The toast reflects only the pullRecords result. The dialog closes when
	 * syncCollects delivers a value, or when any step fails.
	 */
	private void syncData() {
		// This local dialog belongs to a single sync run. It is dismissed by the subscriber below
		// and is not the field used by the clear flow.
		final ProgressDialog progressDialog = AppUtils
				.showProgressDialog(getActivity());
		syncApi.uploadCachedData()
				.flatMap(new Func1<Boolean, Observable<Boolean>>() {
					@Override
					public Observable<Boolean> call(Boolean s) {
						// The upload result s is ignored. pullRecords runs whenever
						// uploadCachedData emits a value, whether true or false.
						return syncApi.pullRecords();
					}
				})
				.flatMap(new Func1<Boolean, Observable<Boolean>>() {
					@Override
					public Observable<Boolean> call(Boolean s) {
						if (s) {
							AppUtils.showShortToast(getActivity(), "同步成功");
						} else {
							AppUtils.showShortToast(getActivity(), "同步失败，请重试");
						}
						// Collection sync runs even when pullRecords returned false, right after
						// the failure toast.
						return syncApi.syncCollects();
					}
				})
				.subscribe(new ErrorToastSubscriber<Boolean>(getContext()) {
					@Override
					public void onError(Throwable e) {
						super.onError(e);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onNext(Boolean result) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("page_settings");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("page_settings");
	}

	private void initNewIconTip() {
		newIconTipView = (ImageView) rootView
				.findViewById(R.id.setting_show_nightmode_tips);
		showNewIconTip(newIconTipView,
				getString(R.string.new_icon_version), 1);
	}

	/**
	 * Only kind 1, the night-mode marker, is handled; any other kind does nothing. The flag is
	 * written as false whatever visibility is passed in.
	 */
	private void updateNewIconTip(int constKind, int visibility) {
		switch (constKind) {
		case 1:
			// 夜间模式
			newIconTipView.setVisibility(visibility);
			MyApplication.appConfigCache.setNewIconVisible(1, false);
			break;
		default:
			break;
		}
	}

	public void showNewIconTip(ImageView newIconTips, String new_icon_version,
			int constKind) {
		// When the resource string differs from the app's version name, the marker keeps its
		// layout visibility. For example, a resource value equal to the current version name
		// enables the check, and an older value skips it.
		if (new_icon_version.equals(AppUtils.getVersionName(getActivity()))) {
			// Passes true as the second argument for a kind whose flag has not been written yet.
			boolean showNew = MyApplication.appConfigCache.isNewIconVisible(
					constKind, true);
			if (showNew) {
				newIconTips.setVisibility(View.VISIBLE);
			} else {
				newIconTips.setVisibility(View.GONE);
			}
		}
	}
}
