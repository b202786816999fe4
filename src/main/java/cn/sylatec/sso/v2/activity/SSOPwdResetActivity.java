/*
 * Lets the user set a new password, using the username, token and code handed over by start. The
 * input is checked when the field loses focus and again on confirm, with the same 8 to 16
 * character rule. A failed check puts the field and error text into the error state, and the next
 * edit restores the hint. A valid password is sent to the reset API. On a successful reply the
 * activity posts a sticky PasswordResetEvent carrying the username and new password, then
 * finishes.
 */
package cn.sylatec.sso.v2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import cn.sylatec.library.device.AppInfo;
import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.event.PasswordResetEvent;
import cn.sylatec.sso.v2.fragment.LoadingDialog;
import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.network.ApiFactory;
import cn.sylatec.sso.v2.util.EditTextHelper;
import cn.sylatec.sso.v2.util.LoginViewHelper;
import cn.sylatec.sso.v2.util.PasswordToggleUtil;
import cn.sylatec.sso.v2.widget.MutableEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SSOPwdResetActivity extends BaseActivity {
    /**
     * Username, token and code come from the start intent and are sent unchanged with the reset
     * request; username also goes into the success event.
     */
    private String username;
    private String token;
    private String code;
    private TextView errorText;
    private MutableEditText passwordInput;

    public static void start(Context context, String username, String token, String code) {
        Intent intent = new Intent(context, SSOPwdResetActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("token", token);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_activity_pwd_reset);

        username = getIntent().getStringExtra("username");
        token = getIntent().getStringExtra("token");
        code = getIntent().getStringExtra("code");

        passwordInput = (MutableEditText) findViewById(R.id.sso_reset_password_input);
        final Button confirm = (Button) findViewById(R.id.sso_reset_password_confirm);
        errorText = (TextView) findViewById(R.id.sso_reset_password_error);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is hidden on every confirm tap, before the check, whatever its
                // outcome.
                EditTextHelper.hideSoftInput(passwordInput);

                // Leading and trailing spaces are trimmed, so the trimmed value is both the one
                // checked and the one sent; for example, "  abcdefgh " is sent as "abcdefgh".
                final String password = passwordInput.getText().toString().trim();
                if (isPasswordValid(password)) {
                    resetPassword(password);
                }
            }
        });

        passwordInput.setOnIconClickListener(new MutableEditText.OnIconClickListener() {
            @Override
            public void onIconClick() {
                PasswordToggleUtil.togglePasswordVisibility(passwordInput);
            }
        });

        passwordInput.setOnTextChangedListener(new MutableEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the error text already shows the hint, typing changes nothing. Once it
                // shows something else, such as after a failed check, the first change calls
                // showNormalState to bring back the hint.
                if (errorText.getText().equals(getString(R.string.sso_password_hint))) {
                    return;
                }

                LoginViewHelper.showNormalState(SSOPwdResetActivity.this, passwordInput, errorText, R.string.sso_password_hint);
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The check runs only when focus leaves the field. Its boolean is discarded,
                // because here it is called only so a failed check shows the error state.
                if (!hasFocus) {
                    final String password = passwordInput.getText().toString().trim();
                    isPasswordValid(password);
                }
            }
        });
    }

    private boolean isPasswordValid(String password) {
        boolean valid = true;

        // Length is counted in chars of the trimmed text: 7 fails, 8 and 16 pass, 17 fails, and
        // the empty string fails through isEmpty.
        if (TextUtils.isEmpty(password) || password.length() < 8 || password.length() > 16) {
            valid = false;
            LoginViewHelper.showErrorState(this, passwordInput, errorText, R.string.sso_password_invalid);
        }

        return valid;
    }

    private void resetPassword(final String password) {
        LoadingDialog.show(getString(R.string.sso_loading_reset_password), getSupportFragmentManager());

        // The app code read from the manifest metadata is sent with the request.
        String metaAppCode = AppInfo.getMetaDataAppCode(this);
        // The single typed password fills two parameters of resetPassword, so both always carry
        // the same value.
        ApiFactory.createPlainAuthApi(this).resetPassword(username, token, code, password, password, metaAppCode)
                .enqueue(new Callback<SSOBaseBean>() {
                    @Override
                    public void onResponse(Call<SSOBaseBean> call, Response<SSOBaseBean> response) {
                        // The loading dialog is dismissed first on every path: success, server
                        // refusal, HTTP error and network failure.
                        LoadingDialog.dismiss(getSupportFragmentManager());

                        if (response.isSuccessful()) {
                            SSOBaseBean body = response.body();
                            if (body.success) {
                                LoginViewHelper.showLongToast(SSOPwdResetActivity.this, R.string.sso_reset_password_success);
                                // Posted sticky, so a subscriber that registers after this
                                // activity has finished still receives the username and new
                                // password.
                                EventBus.getDefault().postSticky(new PasswordResetEvent(username, password));
                                finish();
                            } else {
                                // A reply with success false shows the server's message. A non-2xx
                                // response or a network failure shows LoginViewHelper's default
                                // toast. In each of these cases the activity stays open for
                                // another try.
                                LoginViewHelper.showToast(SSOPwdResetActivity.this, body.message);
                            }
                        } else {
                            LoginViewHelper.showToast(SSOPwdResetActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<SSOBaseBean> call, Throwable e) {
                        LoadingDialog.dismiss(getSupportFragmentManager());
                        LoginViewHelper.showToast(SSOPwdResetActivity.this);
                    }
                });
    }
}
