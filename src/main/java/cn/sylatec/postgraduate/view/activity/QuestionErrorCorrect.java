package cn.sylatec.postgraduate.view.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.databinding.QuestionErrorCorrectBinding;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.network.ErrorToastSubscriber;

public class QuestionErrorCorrect extends BaseActivity {

	private QuestionErrorCorrectBinding binding;
	private ProgressDialogFragment loadingDialog;
	private int questionId;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.question_error_correct);
		setupActionBar(getResources().getString(R.string.question_feedback_title), true);
		// questionId is 0 when the extra is missing.
		questionId = getIntent().getIntExtra("questionId", 0);
		// A spinner brought back after the screen turned has no request of this screen behind it.
		Fragment left = getSupportFragmentManager().findFragmentByTag("Loading Dialog");
		if (left != null) {
			getSupportFragmentManager().beginTransaction().remove(left).commit();
		}
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.error_menu_send, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.error_menu_send) {
			submit();
		}
		return super.onOptionsItemSelected(item);
	}

	private void submit() {
		// Blank input only shows a toast and sends nothing. The email field is optional.
		if (AppUtils.isBlank(binding.inputView.getText().toString())) {
			AppUtils.showShortToast(context,
					getResources().getString(R.string.question_error_correct_precheck));
		} else {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			loadingDialog = new ProgressDialogFragment();
			// Made non-cancelable so it stays up while the request runs. It is closed by
			// handleResult, onError or onDestroy.
			loadingDialog.setCancelable(false);
			loadingDialog.show(ft, "Loading Dialog");
			// The report body is the input text, a newline, then the email field text.
			apiClient.reportError(questionId,
					binding.inputView.getText().toString() + "\n" + binding.emailContent.getText()
							.toString())
					.subscribe(new ErrorToastSubscriber(QuestionErrorCorrect.this) {
						@Override public void onNext(Object o) {
							// The value from reportError is cast to Boolean, so any other type
							// throws ClassCastException.
							handleResult((Boolean) o);
						}

						@Override public void onError(Throwable e) {
							// A failed request closes the dialog too, then shows its toast.
							dismissLoading();
							super.onError(e);
						}

						public void handleResult(Boolean data) {
							dismissLoading();
							if (data) {
								finish();
								AppUtils.showLongToast(context,
										getResources().getString(
												R.string.question_error_correct_result_success));
							} else {
								AppUtils.showLongToast(context,
										getResources().getString(
												R.string.question_error_correct_result_fail));
							}
						}
					});
		}
	}

	private void dismissLoading() {
		// Setting the field to null makes repeated calls, from the result and from onDestroy,
		// harmless. The state may already be saved (the screen turned or was left), so the
		// dismissal does not wait for it.
		if (loadingDialog != null) {
			loadingDialog.dismissAllowingStateLoss();
			loadingDialog = null;
		}
	}

	@Override public void onDestroy() {
		// Closed before super.onDestroy, while the dialog still has its fragment manager.
		dismissLoading();
		super.onDestroy();
	}

	/**
	 * A frameless dialog whose only content is a spinner.
	 */
	public static class ProgressDialogFragment extends DialogFragment {
		@Override public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setStyle(STYLE_NO_FRAME, getTheme());
		}

		@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return new ProgressBar(getActivity());
		}
	}
}
