/*
 * Final registration step, where the user chooses a password for the phone number identified by
 * the phone and key given to start. Validation runs when the field loses focus and again in
 * submit, which both the confirm button and the keyboard's Done action call. A valid password
 * shows a loading dialog, queues the register request and sends a statistics event. A successful
 * reply is stored in SsoPrefs, a sticky RegisterSuccessEvent is posted and the activity finishes.
 * Any failure dismisses the dialog and shows a toast, leaving the user on this screen.
 */
package cn.sylatec.sso.v2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.SsoPrefs;
import cn.sylatec.sso.v2.event.RegisterSuccessEvent;
import cn.sylatec.sso.v2.fragment.LoadingDialog;
import cn.sylatec.sso.v2.listener.SimpleTextWatcher;
import cn.sylatec.sso.v2.model.SSORegBean;
import cn.sylatec.sso.v2.network.SsoRequests;
import cn.sylatec.sso.v2.util.LoginViewHelper;
import cn.sylatec.sso.v2.util.PasswordToggleUtil;
import cn.sylatec.sso.v2.util.StatisticsEvents;
import cn.sylatec.sso.v2.widget.MutableEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SSORegS3Activity extends BaseActivity {
    protected MutableEditText passwordInput;
    private String phone;
    /**
     * Both come from the start intent and are sent with the password in the register request.
     */
    private String key;
    private TextView errorText;

    public static void start(Context context, String phone, String key) {
        Intent intent = new Intent(context, SSORegS3Activity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_activity_reg_s3);

        phone = getIntent().getStringExtra("phone");
        key = getIntent().getStringExtra("key");

        passwordInput = (MutableEditText) findViewById(R.id.sso_reg_password_input);
        TextView welcome = (TextView) findViewById(R.id.sso_reg_phone);
        // The phone number is filled into the formatted welcome string resource.
        welcome.setText(getString(R.string.sso_reg_phone_format, phone));
        errorText = (TextView) findViewById(R.id.sso_reg_password_error);
        Button confirm = (Button) findViewById(R.id.sso_reg_confirm);

        passwordInput.setOnIconClickListener(new MutableEditText.OnIconClickListener() {
            @Override
            public void onIconClick() {
                PasswordToggleUtil.togglePasswordVisibility(passwordInput);
            }
        });

        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the error text shows the hint, keystrokes change nothing. After a failed
                // check has replaced it, the next change restores the normal state and the hint.
                if (errorText.getText().equals(getString(R.string.sso_password_hint))) {
                    return;
                }

                LoginViewHelper.showNormalState(SSORegS3Activity.this, passwordInput, errorText, R.string.sso_password_hint);
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checked only when focus leaves the field, and only to show the error state; the
                // boolean is discarded.
                if (!hasFocus) {
                    String password = passwordInput.getText().toString().trim();
                    isPasswordValid(password);
                }
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the soft keyboard submits exactly like the button. Returning true
                // consumes that action; any other action returns false and is left to the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }

                return false;
            }
        });
    }

    private void submit() {
        // The text is trimmed here before the check. isPasswordValid itself does not trim, so
        // every caller must pass trimmed text.
        String password = passwordInput.getText().toString().trim();
        if (isPasswordValid(password)) {
            // The dialog is shown here, before register is called, and register's callbacks
            // dismiss it on every outcome.
            LoadingDialog.show(getString(R.string.sso_loading_register), getSupportFragmentManager());
            register(password);
            // The statistics event is sent as soon as the request is queued, before its result is
            // known.
            StatisticsEvents.sendEvent(this, StatisticsEvents.mobileSubmit, StatisticsEvents.mobileRegistered);
        }
    }

    private boolean isPasswordValid(String password) {
        boolean valid = true;

        // The limits are inclusive: 8 and 16 characters pass, 7 and 17 fail. An empty string has
        // length 0 and fails as well.
        if (password.length() < 8 || password.length() > 16) {
            valid = false;
            LoginViewHelper.showErrorState(this, passwordInput, errorText, R.string.sso_password_invalid);
        }

        return valid;
    }

    private void register(String password) {
        SsoRequests.registerRequest(this, phone, key, password)
                .enqueue(new Callback<SSORegBean>() {
                    @Override
                    public void onResponse(Call<SSORegBean> call, Response<SSORegBean> response) {
                        // Dismissed before the reply is inspected, so success, refusal and HTTP
                        // errors all close the dialog.
                        LoadingDialog.dismiss(getSupportFragmentManager());

                        if (response.isSuccessful()) {
                            SSORegBean body = response.body();
                            if (body.success) {
                                // updateFromReg runs before the sticky event is posted, so the
                                // store call has already happened by the time RegisterSuccessEvent
                                // is delivered.
                                SsoPrefs.getInstance(SSORegS3Activity.this).updateFromReg(body);

                                // Posted sticky, so a subscriber that registers after this
                                // activity finishes still receives it.
                                EventBus.getDefault().postSticky(new RegisterSuccessEvent());
                                finish();
                            } else {
                                // A refused registration shows the server's message; a non-2xx
                                // response or network failure shows the default toast.
                                LoginViewHelper.showToast(SSORegS3Activity.this, body.message);
                            }
                        } else {
                            LoginViewHelper.showToast(SSORegS3Activity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<SSORegBean> call, Throwable e) {
                        LoadingDialog.dismiss(getSupportFragmentManager());
                        LoginViewHelper.showToast(SSORegS3Activity.this);
                    }
                });
    }

}
