/*
 * Drives the email/password and WeChat sign-in screen and reports each outcome to other screens
 * through sticky EventBus events rather than activity results. Intent extras pick the mode:
 * "wechat_login" and "bind_wechat" start WeChat authorization at once, and "temporarily_login"
 * shows a skip option. A password login goes through LoginFlow. A WeChat login trades the
 * authorization code for an access token and checks whether it is bound; it then either signs in
 * or opens SSOWechatActivity, or, in bind mode, links the token to the stored account. Results
 * from follow-up screens come back as sticky events while the activity is started, and most
 * success paths post ActivityResultEvent(1) with SSOEvent(1) and finish.
 */
package cn.sylatec.sso.v2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.library.device.AppInfo;
import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.SsoPrefs;
import cn.sylatec.sso.v2.fragment.LoadingDialog;
import cn.sylatec.sso.v2.listener.SimpleTextWatcher;
import cn.sylatec.sso.v2.event.ActivityResultEvent;
import cn.sylatec.sso.v2.event.LoginResultEvent;
import cn.sylatec.sso.v2.event.PasswordResetEvent;
import cn.sylatec.sso.v2.event.SSOEvent;
import cn.sylatec.sso.v2.event.RegisterSuccessEvent;
import cn.sylatec.sso.v2.event.WechatBindEvent;
import cn.sylatec.sso.v2.event.WechatLoginEvent;
import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.model.SSOUserBean;
import cn.sylatec.sso.v2.model.SSOWechatCheckBean;
import cn.sylatec.sso.v2.model.WechatOauthBean;
import cn.sylatec.sso.v2.network.ApiFactory;
import cn.sylatec.sso.v2.network.LoginFlow;
import cn.sylatec.sso.v2.util.EditTextHelper;
import cn.sylatec.sso.v2.util.LoginViewHelper;
import cn.sylatec.sso.v2.util.PasswordToggleUtil;
import cn.sylatec.sso.v2.util.StatisticsEvents;
import cn.sylatec.sso.v2.util.WeChatHelper;
import cn.sylatec.sso.v2.widget.EmailAutoCompleteTextView;
import cn.sylatec.sso.v2.widget.MutableEditText;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SSOLoginActivity extends BaseActivity {

  private EmailAutoCompleteTextView emailInput;
  private MutableEditText passwordInput;
  private TextView emailErrorView, passwordErrorView;

  /**
   * True when opened with "bind_wechat": WeChat tokens are then linked to the signed-in account
   * instead of logging in, and outcomes are posted as LoginResultEvent.
   */
  private boolean bindWechat;
  /**
   * Set from "wechat_login"; it is only read in onCreate, to start authorization right away.
   */
  private boolean wechatLogin;

  public static void start(Context context) {
    context.startActivity(new Intent(context, SSOLoginActivity.class));
  }

  /**
   * Opens the screen with "wechat_login" set, so onCreate asks WeChat for authorization without
   * waiting for a tap.
   */
  public static void startWechatLogin(Context context) {
    Intent intent = new Intent(context, SSOLoginActivity.class);
    intent.putExtra("wechat_login", true);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sso_activity_login);

    emailInput = (EmailAutoCompleteTextView) findViewById(R.id.email_input);
    emailInput.init();

    passwordInput = (MutableEditText) findViewById(R.id.password_input);

    emailErrorView = (TextView) findViewById(R.id.error_email_error);
    passwordErrorView = (TextView) findViewById(R.id.error_password_error);

    Button loginButton = (Button) findViewById(R.id.login_button);
    TextView forgetPasswordView = (TextView) findViewById(R.id.forget_password_button);

    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        EditTextHelper.clear(emailInput);

        // Both values are trimmed, so leading or trailing spaces in the password are not sent.
        String emailTemp = emailInput.getText().toString().trim();
        String passwordTemp = passwordInput.getText().toString().trim();
        // Because && short-circuits, validatePassword runs only when the email passes, and login
        // starts only when both return true.
        if (LoginViewHelper.validateEmail(SSOLoginActivity.this, emailTemp, emailInput,
            emailErrorView, passwordErrorView)
            && LoginViewHelper.validatePassword(SSOLoginActivity.this, passwordTemp,
            passwordInput, emailErrorView, passwordErrorView)) {
          login(emailTemp, passwordTemp);
        }
      }
    });

    forgetPasswordView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // 忘记密码跳转
        StatisticsEvents.sendEvent(SSOLoginActivity.this, StatisticsEvents.forgotPassword,
            StatisticsEvents.userLogin);

        SSOPhoneS1Activity.startForgotPassword(SSOLoginActivity.this);
      }
    });

    emailInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
        // The delete icon is a right-side drawable shown only while there is text; 0 removes it.
        int drawable = text.length() > 0 ? R.drawable.sso_ic_delete : 0;
        emailInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        LoginViewHelper.showHintIfChanged(SSOLoginActivity.this, emailInput, emailErrorView);
        // When the email field no longer has the border background but the password field does,
        // the visible error label switches to the password side.
        if (emailInput.getBackground() != ContextCompat.getDrawable(SSOLoginActivity.this,
            R.drawable.sso_text_view_border) && passwordInput.getBackground()
            == ContextCompat.getDrawable(SSOLoginActivity.this, R.drawable.sso_text_view_border)) {
          emailErrorView.setVisibility(View.INVISIBLE);
          passwordErrorView.setVisibility(View.VISIBLE);
        }
      }
    });
    emailInput.setOnDrawableClickListener(new MutableEditText.OnDrawableClickListener() {
      @Override public void onDrawableClick() {
        emailInput.setText("");
      }
    });
    emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        // The delete icon appears only while the field is focused and non-empty; leaving the field
        // hides it and re-validates the email.
        if (hasFocus) {
          int drawable = emailInput.getText().length() > 0 ? R.drawable.sso_ic_delete : 0;
          emailInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        } else {
          emailInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        if (!hasFocus) {
          String emailTemp = emailInput.getText().toString().trim();
          LoginViewHelper.validateEmail(SSOLoginActivity.this, emailTemp, emailInput, emailErrorView,
              passwordErrorView);
        }
      }
    });
    passwordInput.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
        LoginViewHelper.showHintIfChanged(SSOLoginActivity.this, passwordInput, passwordErrorView);

        // Mirror of the email watcher: the error label moves to the email side when only the email
        // field keeps the border background.
        if (passwordInput.getBackground() != ContextCompat.getDrawable(SSOLoginActivity.this,
            R.drawable.sso_text_view_border) && emailInput.getBackground()
            == ContextCompat.getDrawable(SSOLoginActivity.this, R.drawable.sso_text_view_border)) {
          emailErrorView.setVisibility(View.VISIBLE);
          passwordErrorView.setVisibility(View.INVISIBLE);
        }
      }
    });
    passwordInput.setOnDrawableClickListener(new MutableEditText.OnDrawableClickListener() {
      @Override public void onDrawableClick() {
        // On the password field the drawable toggles whether the password is shown, instead of
        // clearing the text.
        PasswordToggleUtil.togglePasswordVisibility(passwordInput);
      }
    });
    passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        // Validation on leaving the field uses the same helper as the login button, so both paths
        // set the error labels the same way.
        if (!hasFocus) {
          String passwordTemp = passwordInput.getText().toString().trim();
          LoginViewHelper.validatePassword(SSOLoginActivity.this, passwordTemp,
              passwordInput, emailErrorView, passwordErrorView);
        }
      }
    });

    View wechatButton = findViewById(R.id.wechat_button);
    ImageView wechatImage = (ImageView) findViewById(R.id.wechat_image);

    // 微信登录
    if (WeChatHelper.isWeChatAvailable(this)) {
      wechatButton.setVisibility(View.VISIBLE);
      wechatImage.setVisibility(View.VISIBLE);
      wechatImage.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Registration with WeChat comes before the auth request; the reply arrives later as a
          // sticky SendAuth.Resp handled in onEvent.
          WeChatHelper.registerWeChat(SSOLoginActivity.this);
          WeChatHelper.sendWeChatAuth(SSOLoginActivity.this);
          StatisticsEvents.sendEvent(SSOLoginActivity.this, StatisticsEvents.wechatLogin,
              StatisticsEvents.userLogin);
        }
      });
    } else {
      wechatButton.setVisibility(View.GONE);
      wechatImage.setVisibility(View.GONE);
    }

    // The skip option exists only when "temporarily_login" is set.
    boolean tempLogin = getIntent().getBooleanExtra("temporarily_login", false);
    TextView temporarilyLoginView = (TextView) findViewById(R.id.temporarily_login);
    if (tempLogin) {
      temporarilyLoginView.setVisibility(View.VISIBLE);
      temporarilyLoginView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          // Code 2 reports that the user skipped login; SSODoctorActivity treats any code other
          // than 1 as failure.
          EventBus.getDefault().postSticky(new ActivityResultEvent(2));

          finish();
        }
      });
    } else {
      temporarilyLoginView.setVisibility(View.GONE);
    }

    bindWechat = getIntent().getBooleanExtra("bind_wechat", false);
    wechatLogin = getIntent().getBooleanExtra("wechat_login", false);
    // Either mode starts WeChat authorization straight from onCreate, with the same two calls the
    // WeChat image makes on tap.
    if (bindWechat || wechatLogin) {
      WeChatHelper.registerWeChat(this);
      WeChatHelper.sendWeChatAuth(this);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.sso_menu_login, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The home button cancels like back. Returning true marks the item as handled, and any other
    // item falls through to the superclass.
    if (item.getItemId() == android.R.id.home) {
      finishWithCancel();
    } else if (item.getItemId() == R.id.action_register) {
      // 注册跳转
      StatisticsEvents.sendEvent(this, StatisticsEvents.registered, StatisticsEvents.userLogin);
      SSOPhoneS1Activity.startRegister(this);
    } else {
      return super.onOptionsItemSelected(item);
    }

    return true;
  }

  @Override public void onBackPressed() {
    // The superclass already finishes the activity; finishWithCancel still runs afterwards to post
    // the cancel result.
    super.onBackPressed();

    finishWithCancel();
  }

  /**
   * Posts the cancel outcome in the shape the caller expects: a bind caller gets
   * LoginResultEvent(1), the same code as a failed bind, and any other caller gets
   * ActivityResultEvent(0).
   */
  private void finishWithCancel() {
    StatisticsEvents.sendEvent(this, StatisticsEvents.loginCancel, StatisticsEvents.userLogin);

    if (bindWechat) EventBus.getDefault().postSticky(new LoginResultEvent(1));
    else EventBus.getDefault().postSticky(new ActivityResultEvent(0));
    finish();
  }

  /**
   * Sticky subscriptions let results from screens opened on top of this one arrive when it
   * restarts and registers in onStart. A finished registration counts as a login: success is
   * reported with code 1 and the screen closes.
   */
  @Subscribe(sticky = true) public void onEvent(RegisterSuccessEvent event) {
    if (event != null) {
      EventBus.getDefault().postSticky(new ActivityResultEvent(1));
      EventBus.getDefault().postSticky(new SSOEvent(1));

      // Each handler clears the sticky event it consumed, so it is not delivered again on the next
      // registration.
      EventBus.getDefault().removeStickyEvent(event);
      finish();
    }
  }

  /**
   * After a password reset, the carried account and password are used to log in automatically
   * without the form.
   */
  @Subscribe(sticky = true) public void onEvent(PasswordResetEvent event) {
    if (event != null) {
      login(event.account, event.password);
      EventBus.getDefault().removeStickyEvent(event);
    }
  }

  @Subscribe(sticky = true) public void onEvent(WechatBindEvent event) {
    if (event != null) {
      EventBus.getDefault().postSticky(new ActivityResultEvent(1));
      EventBus.getDefault().postSticky(new SSOEvent(1));

      EventBus.getDefault().removeStickyEvent(event);

      finish();
    }
  }

  /**
   * WeChat's authorization reply; because it is sticky, a reply that arrives while this screen is
   * stopped is still processed once it starts again.
   */
  @Subscribe(sticky = true) public void onEvent(SendAuth.Resp event) {
    if (event != null) {
      handleWechatResponse(event);

      EventBus.getDefault().removeStickyEvent(event);
    }
  }

  @Subscribe(sticky = true) public void onEvent(WechatLoginEvent event) {
    if (event != null) {
      // A WeChat login finished elsewhere is reported like a password login: code 1 on both
      // events, then the screen closes.
      EventBus.getDefault().postSticky(new ActivityResultEvent(1));
      EventBus.getDefault().postSticky(new SSOEvent(1));
      EventBus.getDefault().removeStickyEvent(event);
      finish();
    }
  }

  /**
   * Shows a loading dialog and hands the credentials to LoginFlow; each listener callback
   * dismisses the dialog first. Success posts code 1 and closes. A required phone number opens
   * SSOPhoneS1Activity with the temporary token and leaves this screen open, and an error shows
   * its message as a toast.
   */
  private void login(String email, String password) {
    StatisticsEvents.sendEvent(this, StatisticsEvents.loginClick, StatisticsEvents.userLogin);
    LoadingDialog.show(getString(R.string.sso_logging_in), getSupportFragmentManager());
    LoginFlow.loginWithCaptcha(getSupportFragmentManager(), this, email, password,
        new LoginFlow.LoginListener() {
          @Override public void onLoggedIn() {
            LoadingDialog.dismiss(getSupportFragmentManager());
            StatisticsEvents.sendEvent(SSOLoginActivity.this, StatisticsEvents.loginSuccess,
                StatisticsEvents.userLogin);
            EventBus.getDefault().postSticky(new ActivityResultEvent(1));
            EventBus.getDefault().postSticky(new SSOEvent(1));

            finish();
          }

          @Override public void onPhoneRequired(String tempToken) {
            LoadingDialog.dismiss(getSupportFragmentManager());
            SSOPhoneS1Activity.startWithTempToken(SSOLoginActivity.this, tempToken);
          }

          @Override public void onError(String msg) {
            LoadingDialog.dismiss(getSupportFragmentManager());
            LoginViewHelper.showToast(SSOLoginActivity.this, msg);
            StatisticsEvents.sendEvent(SSOLoginActivity.this, StatisticsEvents.loginFail,
                StatisticsEvents.userLogin);
          }
        });
  }

  @Override protected void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
  }

  @Override protected void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  private void handleWechatResponse(SendAuth.Resp response) {
    if (response != null) {
      // Only denial, cancel and success are handled, so any other error code is ignored without
      // feedback; a success with an empty code also does nothing.
      switch (response.errCode) {
        // 用户拒绝授权
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
          LoginViewHelper.showShortToast(this, R.string.sso_wechat_denied);
          break;
        // 用户取消
        case BaseResp.ErrCode.ERR_USER_CANCEL:
          LoginViewHelper.showShortToast(this, R.string.sso_wechat_cancel);
          break;
        // 成功
        case BaseResp.ErrCode.ERR_OK:
          String code = response.code;
          if (!TextUtils.isEmpty(code)) {
            loginWithWechatCode(code);
          }
          break;
      }
    }
  }

  /**
   * Trades the one-time WeChat code for an access token and openId, using the app id and secret
   * kept in SsoPrefs. In bind mode the token is linked to the current account; otherwise the
   * server is asked whether the token already belongs to one.
   */
  private void loginWithWechatCode(String code) {
    LoadingDialog.show(getString(R.string.sso_wechat_processing),
        getSupportFragmentManager());
    SsoPrefs prefs = SsoPrefs.getInstance(this);
    ApiFactory.createWechatApi(this)
        .getWechatAccessToken(prefs.wechatAppId, prefs.wechatAppSecret, code)
        .enqueue(new Callback<WechatOauthBean>() {
          @Override public void onResponse(Call<WechatOauthBean> call,
              Response<WechatOauthBean> response) {
            LoadingDialog.dismiss(getSupportFragmentManager());
            if (response.isSuccessful()) {
              WechatOauthBean oauth = response.body();
              // An unsuccessful response or an empty access token ends the flow with only the
              // dialog dismissed.
              if (!TextUtils.isEmpty(oauth.accessToken)) {
                if (bindWechat) {
                  // 绑定账号
                  bindWechatAccount(oauth.accessToken, oauth.openId);
                } else {
                  checkWechatUser(oauth);
                }
              }
            }
          }

          @Override public void onFailure(Call<WechatOauthBean> call, Throwable t) {
            LoadingDialog.dismiss(getSupportFragmentManager());
            LoginViewHelper.showToast(SSOLoginActivity.this);
          }
        });
  }

  /**
   * The token and openId go both into the request headers and into the call arguments. An existing
   * binding logs in straight away, while an unbound WeChat account opens SSOWechatActivity with
   * the same token and openId.
   */
  private void checkWechatUser(final WechatOauthBean oauth) {
    LoadingDialog.show(getString(R.string.sso_wechat_processing),
        getSupportFragmentManager());
    final String metaAppCode = AppInfo.getMetaDataAppCode(this);
    final String appCode = AppInfo.getAppCode(this);
    Map<String, String> authHeader = new HashMap<>();
    authHeader.put("accessToken", oauth.accessToken);
    authHeader.put("openId", oauth.openId);
    ApiFactory.createAuthApi(this, authHeader, null)
        .checkWechatBinding(oauth.accessToken, oauth.openId, metaAppCode, appCode)
        .enqueue(new Callback<SSOWechatCheckBean>() {
          @Override public void onResponse(Call<SSOWechatCheckBean> call,
              Response<SSOWechatCheckBean> response) {
            LoadingDialog.dismiss(getSupportFragmentManager());
            if (response.isSuccessful()) {
              SSOWechatCheckBean data = response.body();
              if (data.success) {
                // 如果已经存在账号，直接使用token和openId登录
                if (data.exists) {
                  loginWithToken(oauth.accessToken, oauth.openId, metaAppCode, appCode);
                } else { // 否则跳转到微信页面
                  SSOWechatActivity.start(SSOLoginActivity.this, oauth.accessToken, oauth.openId);
                }
              }
            }
          }

          @Override public void onFailure(Call<SSOWechatCheckBean> call, Throwable t) {
            LoadingDialog.dismiss(getSupportFragmentManager());
            LoginViewHelper.showToast(SSOLoginActivity.this);
          }
        });
  }

  /**
   * Links WeChat to the account behind the SSO token already stored in SsoPrefs. The caller learns
   * the result through LoginResultEvent: 0 when the server reports success, and 1 when it reports
   * failure or the call fails.
   */
  private void bindWechatAccount(final String token, final String openId) {
    LoadingDialog.show(getString(R.string.sso_logging_in), getSupportFragmentManager());
    String authToken = SsoPrefs.getInstance(this).getToken();
    final String appCode = AppInfo.getAppCode(this);
    final String metaAppCode = AppInfo.getMetaDataAppCode(this);
    Map<String, String> authHeader = new HashMap<>();
    authHeader.put("accessToken", token);
    authHeader.put("openId", openId);
    ApiFactory.createAuthApi(this, authHeader, null)
        .bindWechat(authToken, token, openId, metaAppCode, appCode)
        .enqueue(new Callback<SSOBaseBean>() {
          @Override public void onResponse(Call<SSOBaseBean> call,
              Response<SSOBaseBean> response) {
            LoadingDialog.dismiss(getSupportFragmentManager());
            if (response.isSuccessful()) {
              SSOBaseBean data = response.body();
              // 关联账号成功
              if (data.success) {
                EventBus.getDefault().postSticky(new LoginResultEvent(0));
                // 关闭
                finish();
              } else { // 关联账号失败
                EventBus.getDefault().postSticky(new LoginResultEvent(1));
                // 关闭
                finish();
              }
            }
          }

          @Override public void onFailure(Call<SSOBaseBean> call, Throwable t) {
            LoadingDialog.dismiss(getSupportFragmentManager());
            finish();
            EventBus.getDefault().postSticky(new LoginResultEvent(1));
          }
        });
  }

  /**
   * Logs in through the registerWechat call and stores the returned user in SsoPrefs on either
   * branch. A non-empty tempToken means a phone number is still needed, so SSOPhoneS1Activity
   * opens; otherwise WechatBindEvent is posted.
   */
  private void loginWithToken(final String token, final String openId, final String metaAppCode,
      final String appCode) {
    LoadingDialog.show(getString(R.string.sso_wechat_processing),
        getSupportFragmentManager());
    Map<String, String> authHeader = new HashMap<>();
    authHeader.put("accessToken", token);
    authHeader.put("openId", openId);
    ApiFactory.createAuthApi(this, authHeader, null)
        .registerWechat(token, openId, metaAppCode, appCode)
        .enqueue(new Callback<SSOUserBean>() {
          @Override public void onResponse(Call<SSOUserBean> call,
              Response<SSOUserBean> response) {
            LoadingDialog.dismiss(getSupportFragmentManager());
            if (response.isSuccessful()) {
              SSOUserBean data = response.body();
              if (data.success) {
                if (!TextUtils.isEmpty(data.tempToken)) {
                  SsoPrefs.getInstance(SSOLoginActivity.this).updateFromUser(data);
                  SSOPhoneS1Activity.startWithTempToken(SSOLoginActivity.this, data.tempToken);
                } else {
                  SsoPrefs.getInstance(SSOLoginActivity.this).updateFromUser(data);
                  // This activity is registered at this point, so its own WechatBindEvent handler
                  // runs, posts code 1 and closes the screen.
                  EventBus.getDefault().postSticky(new WechatBindEvent());
                }
              } else {
                LoginViewHelper.showLongToast(SSOLoginActivity.this, R.string.sso_wechat_invalid);
              }
            }
          }

          @Override public void onFailure(Call<SSOUserBean> call, Throwable t) {
            LoadingDialog.dismiss(getSupportFragmentManager());
            LoginViewHelper.showToast(SSOLoginActivity.this);
          }
        });
  }
}
