/*
 * Static helpers for the login form: null-safe toasts, switching an input and its label between
 * error and normal styling, and validating the account and password before submission. The
 * validators update the label views themselves and return false at the first failed check, so
 * callers only need to act on the boolean.
 */
package cn.sylatec.sso.v2.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.widget.EmailAutoCompleteTextView;
import cn.sylatec.sso.v2.widget.MutableEditText;

public class LoginViewHelper {

  public static void showToast(Context context) {
  	if (context != null) {			showLongToast(context,R.string.default_toast_message);		}
  }

  public static void showToast(Context context, String msg) {
  	// The cast selects the CharSequence overload instead of this String one, which would otherwise
  	// call itself.
  	if (context != null) {			showToast(context, (CharSequence) msg);		}
  }

  public static void showToast(Context context, int msg) {
  	if (context != null) {			showLongToast(context, msg);		}
  }

  public static void showShortToast(Context context, int msg) {
  	if (context != null) {			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();		}
  }	public static void showLongToast(Context context, int msg) {		if (context != null) {			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();		}	}

  public static void showToast(Context context, CharSequence msg) {
  	if (context != null) {			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();		}
  }

  public static void showHintIfChanged(Context context, EditText target, TextView hintView) {
    final int errorHintRes = R.string.error_hint;
    // Compares the shown text with the error string, so nothing is redone when the error hint is
    // already displayed.
    if (!hintView.getText().equals(context.getString(errorHintRes))) { // 之前改过
      showErrorState(context, target, hintView, errorHintRes);
    }
  }	public static void showErrorState(Context context, EditText target, TextView hintTV,																		int errorHintRes) {		hintTV.setTextColor(					ContextCompat.getColor(context, R.color.error_color));		hintTV.setText(context.getString(errorHintRes));		setBackgroundKeepPadding(target, android.R.color.white);	}	public static void showNormalState(Context context, EditText target, TextView textView,																		 int textRes) {		textView.setTextColor(					ContextCompat.getColor(context, R.color.normal_color));		textView.setText(context.getString(textRes));		setBackgroundKeepPadding(target, R.drawable.normal_background);	}

  /**
   * setBackgroundResource can replace the view's padding with the drawable's own padding. So the
   * left padding is saved first and reapplied to all four sides, which assumes the padding is
   * equal on every side.
   */
  private static void setBackgroundKeepPadding(View target, int resId) {
    int p = target.getPaddingLeft();
    target.setBackgroundResource(resId);
    target.setPadding(p, p, p, p);
  }

	/**
   * 检查参数有效
   *
   */
  public static boolean validateEmail(Context context, String email,
      EmailAutoCompleteTextView emailInput, TextView emailError, TextView initialHint) {
    // An empty account puts the empty-account message in the error label with normal (not error)
    // styling and hides the initial hint.
    if (TextUtils.isEmpty(email)) {
      LoginViewHelper.showNormalState(context, emailInput, emailError, R.string.empty_account_hint);
      emailError.setVisibility(View.VISIBLE);
      initialHint.setVisibility(View.INVISIBLE);
      return false;
    }

    // isUsername accepts an email, a phone number or a short name. For example, "alice_01" passes,
    // while "a b" fails on the space.
    if (!StringUtils.isUsername(email)) {
      LoginViewHelper.showNormalState(context, emailInput, emailError, R.string.invalid_account_hint);
      emailError.setVisibility(View.VISIBLE);
      initialHint.setVisibility(View.INVISIBLE);
      return false;
    }

    return true;
  }

  /**
   * 检查参数有效
   */
  public static boolean validatePassword(Context context, String password,
      MutableEditText passwordInput, TextView passwordHint, TextView passwordError) {
    // Only emptiness is checked, so any non-empty password passes.
    if (TextUtils.isEmpty(password)) {
      // The empty-password message reuses the empty verification code string resource.
      LoginViewHelper.showNormalState(context, passwordInput, passwordError,
          R.string.empty_verification_code_hint);
      passwordHint.setVisibility(View.INVISIBLE);
      passwordError.setVisibility(View.VISIBLE);
      return false;
    }
    return true;
  }
}
