/*
 * Runs a screen with no layout of its own that opens the login screen, waits for its outcome, and
 * then turns the saved SSO token into a doctor account before finishing with a result code.
 * onCreate launches SSOLoginActivity, which posts a sticky ActivityResultEvent when it closes.
 * This activity is registered with EventBus only between onStart and onStop, so it picks that
 * event up on return. On code 1 the token goes to loginWithTicket, and a first item without appuid
 * is bound through addNickname and then loginApp. Success stores the doctor in SsoPrefs and
 * finishes with 20000; every other path, including a network failure, finishes with 10000.
 */
package cn.sylatec.sso.v2.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import cn.sylatec.library.device.AppInfo;
import cn.sylatec.sso.v2.SsoPrefs;
import cn.sylatec.sso.v2.event.ActivityResultEvent;
import cn.sylatec.sso.v2.model.SSODoctorData;
import cn.sylatec.sso.v2.model.SSODoctorUserBean;
import cn.sylatec.sso.v2.network.ApiFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SSODoctorActivity extends FragmentActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reads the boolean extra "wechatLogin"; when it is true, the login screen opens already set
    // to ask WeChat for authorization.
    if (getIntent().getBooleanExtra("wechatLogin", false)) {
      SSOLoginActivity.startWechatLogin(this);
    } else {
      SSOLoginActivity.start(this);
    }
  }

  @Override protected void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
  }

  @Override protected void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Sticky delivery matters here: the login screen posts while this activity is stopped and
   * unregistered, so the event arrives once onStart registers again. Code 1 means a login, while 0
   * (cancel) and 2 (temporary login) both end with 10000.
   */
  @Subscribe(sticky = true) public void onEvent(ActivityResultEvent event) {
    if (event != null) {
      if (event.code == 1) loadDoctorData();
      else finishWithResult(10000);

      // Removing the sticky copy stops it from being delivered again on the next onStart.
      EventBus.getDefault().removeStickyEvent(event);
    }
  }

  private void loadDoctorData() {
    SsoPrefs prefs = SsoPrefs.getInstance(this);
    final String metaCode = AppInfo.getMetaDataAppCode(this);
    final String appCode = AppInfo.getAppCode(this);
    // Exchanges the stored token plus both app codes for the doctor record; only the first item of
    // the returned list is used.
    ApiFactory.createSsoApi(this)
        .loginWithTicket(prefs.getToken(), appCode, metaCode)
        .enqueue(new Callback<SSODoctorData>() {
          @Override public void onResponse(Call<SSODoctorData> call,
              Response<SSODoctorData> response) {
            if (response.isSuccessful()) {
              SSODoctorData data = response.body();
              if (data != null && data.data != null && data.data.items != null
                  && !data.data.items.isEmpty()) {
                SSODoctorUserBean bean = data.data.items.get(0);
                // An empty appuid sends the record through the two-step binding before anything is
                // saved; a present one is saved at once.
                if (TextUtils.isEmpty(bean.appuid)) {
                  bindDoctor(bean);
                } else {
                  SsoPrefs.getInstance(SSODoctorActivity.this).updateFromDoctor(bean);
                  finishWithResult(20000);
                }
              } else {
                finishWithResult(10000);
              }
            } else {
              finishWithResult(10000);
            }
          }

          @Override public void onFailure(Call<SSODoctorData> call, Throwable t) {
            finishWithResult(10000);
          }
        });
  }

  private void bindDoctor(SSODoctorUserBean bean) {
    final String metaCode = AppInfo.getMetaDataAppCode(this);
    final String appCode = AppInfo.getAppCode(this);
    // Sends the record's unique_id, timestamp, auth_type and secret; the first item of the reply
    // feeds bindDoctorWithWechat.
    ApiFactory.createSsoApi(this)
        .addNickname(bean.unique_id, bean.timestamp, bean.auth_type, bean.secret, metaCode,
            appCode)
        .enqueue(new Callback<SSODoctorData>() {
          @Override public void onResponse(Call<SSODoctorData> call,
              Response<SSODoctorData> response) {
            if (response.isSuccessful()) {
              SSODoctorData data = response.body();
              if (data != null && data.data != null && data.data.items != null
                  && !data.data.items.isEmpty()) {
                SSODoctorUserBean bean = data.data.items.get(0);

                bindDoctorWithWechat(bean);
              } else {
                finishWithResult(10000);
              }
            } else {
              finishWithResult(10000);
            }
          }

          @Override public void onFailure(Call<SSODoctorData> call, Throwable t) {
            finishWithResult(10000);
          }
        });
  }

  private void bindDoctorWithWechat(SSODoctorUserBean bean) {
    final String metaCode = AppInfo.getMetaDataAppCode(this);
    final String appCode = AppInfo.getAppCode(this);
    // Final step of the binding chain: the same four record fields go to loginApp, and the first
    // returned item is what gets stored.
    ApiFactory.createSsoApi(this)
        .loginApp(bean.unique_id, bean.timestamp, bean.auth_type, bean.secret, metaCode,
            appCode)
        .enqueue(new Callback<SSODoctorData>() {
          @Override public void onResponse(Call<SSODoctorData> call,
              Response<SSODoctorData> response) {
            if (response.isSuccessful()) {
              SSODoctorData data = response.body();
              if (data != null && data.data != null && data.data.items != null
                  && !data.data.items.isEmpty()) {
                SSODoctorUserBean bean = data.data.items.get(0);

                SsoPrefs.getInstance(SSODoctorActivity.this).updateFromDoctor(bean);

                finishWithResult(20000);
              } else {
                finishWithResult(10000);
              }
            } else {
              finishWithResult(10000);
            }
          }

          @Override public void onFailure(Call<SSODoctorData> call, Throwable t) {
            finishWithResult(10000);
          }
        });
  }

  /**
   * setResult must run before finish so the caller receives the code; in this class 20000 marks
   * success, and 10000 marks failure or cancel.
   */
  public void finishWithResult(int result) {
    setResult(result);
    finish();
  }
}
