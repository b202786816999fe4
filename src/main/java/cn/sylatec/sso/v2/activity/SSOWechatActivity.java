/*
 * Screen offered for a WeChat account that is not yet linked. The token and open id arrive as
 * intent extras from start. The register button sends them to the auth API under a loading dialog.
 * On success it stores the user, then either continues to phone binding or posts a sticky
 * WechatLoginEvent, and closes itself; failures show a toast and leave the screen open.
 */
package cn.sylatec.sso.v2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.sylatec.library.device.AppInfo;
import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.SsoPrefs;
import cn.sylatec.sso.v2.event.WechatLoginEvent;
import cn.sylatec.sso.v2.fragment.LoadingDialog;
import cn.sylatec.sso.v2.model.SSOUserBean;
import cn.sylatec.sso.v2.network.ApiFactory;
import cn.sylatec.sso.v2.util.LoginViewHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * For a WeChat account not linked to any account yet: registers a new account with it.
 */
public class SSOWechatActivity extends BaseActivity {
    private String accessToken;
    private String openId;

    /**
     * The extra keys here must match those read in onCreate.
     */
    public static void start(Context context, String accessToken, String openId) {
        Intent intent = new Intent(context, SSOWechatActivity.class);
        intent.putExtra("accessToken", accessToken);
        intent.putExtra("openId", openId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_activity_wechat);

        accessToken = getIntent().getStringExtra("accessToken");
        openId = getIntent().getStringExtra("openId");

        findViewById(R.id.sso_wechat_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        LoadingDialog.show(getString(R.string.sso_wechat_processing), getSupportFragmentManager());
        // The token and open id go both as request headers and as call arguments.
        Map<String, String> authHeader = new HashMap<>();
        authHeader.put("accessToken", accessToken);
        authHeader.put("openId", openId);
        ApiFactory.createAuthApi(this, authHeader, null)
                .registerWechat(accessToken, openId, AppInfo.getMetaDataAppCode(this), AppInfo.getAppCode(this))
                .enqueue(new Callback<SSOUserBean>() {
                    @Override
                    public void onResponse(Call<SSOUserBean> call, Response<SSOUserBean> response) {
                        // The dialog is dismissed first on every path, including the failure path
                        // below.
                        LoadingDialog.dismiss(getSupportFragmentManager());
                        if (response.isSuccessful()) {
                            SSOUserBean body = response.body();
                            if (body.success) {
                                // The user is saved before branching, so the token is stored even
                                // when phone binding follows.
                                SsoPrefs.getInstance(SSOWechatActivity.this).updateFromUser(body);
                                // A non-empty temporary token means the account still needs a
                                // phone number, so the phone screen takes over with it.
                                if (!TextUtils.isEmpty(body.tempToken)) {
                                    SSOPhoneS1Activity.startWithTempToken(SSOWechatActivity.this, body.tempToken);
                                } else {
                                    // The login screen below closes as a success.
                                    EventBus.getDefault().postSticky(new WechatLoginEvent());
                                }
                                // Closes on both success branches.
                                finish();
                            } else {
                                // The server's message is shown, and the screen stays open so the
                                // user can try again.
                                LoginViewHelper.showToast(SSOWechatActivity.this, body.message);
                            }
                        } else {
                            // A non-2xx reply gets the generic toast with no server message.
                            LoginViewHelper.showToast(SSOWechatActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<SSOUserBean> call, Throwable t) {
                        LoadingDialog.dismiss(getSupportFragmentManager());
                        LoginViewHelper.showToast(SSOWechatActivity.this);
                    }
                });
    }
}
