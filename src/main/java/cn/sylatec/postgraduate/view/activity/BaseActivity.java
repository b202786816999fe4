/*
 * Shared base for the app's screens. onCreate fills the protected fields (context, application, a
 * SyncRepository, inflater, launching intent), so subclasses must call super.onCreate before
 * reading them. Navigation helpers open screens with a left slide, and the up button and back key
 * close them with a right slide. On MainActivity the back key is intercepted to close the drawer,
 * return to page 1, or exit on a second press within two seconds. The dialog helpers gate actions
 * on login and activation and handle logout.
 */
package cn.sylatec.postgraduate.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;

import cn.sylatec.postgraduate.MyApplication;
import cn.sylatec.postgraduate.R;
import cn.sylatec.postgraduate.api.sync.SyncRepository;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.MiscUtils;
import cn.sylatec.postgraduate.util.UserSession;
import cn.sylatec.postgraduate.util.network.ErrorToastSubscriber;
import cn.sylatec.postgraduate.view.fragment.HomeFragment;
import cn.sylatec.sso.v2.activity.SSOLoginActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 基类Activity
 */

public class BaseActivity extends AppCompatActivity {

  protected LayoutInflater inflater;
  protected Context context;
  protected SyncRepository apiClient;
  protected Intent intent;
  protected ProgressDialog progressDialog;
  protected ActionBar actionBar;
  protected MyApplication app;
  /**
   * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so the
   * first press on the home fragment always shows the toast.
   */
  private long lastBackTime;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.context = this;
    this.app = (MyApplication) getApplication();
    // Each activity instance gets its own SyncRepository. uploadCachedData and subclasses'
    // requests go through it.
    apiClient = new SyncRepository(context);
    this.inflater = LayoutInflater.from(context);
    this.intent = getIntent();
  }

  /**
   * 设置ActionBar
   */
  protected void setupActionBar(String title, boolean isEnableBack) {
    actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(title);
    }
    // With isEnableBack false the whole bar is hidden, so the title set just above is not seen.
    // With true the bar is left visible, and no up button is switched on here.
    if (!isEnableBack) {
      if (actionBar != null) {
        actionBar.hide();
      }
    }
  }

  protected void setActionBarTitle(String title) {
    actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(title);
    }
  }

  protected void updateTitle(String title) {
    // Uses the actionBar field, which only setupActionBar or setActionBarTitle fill, so one of
    // them must run first. A blank title leaves the current one unchanged.
    if (AppUtils.isNotBlank(title)) {
      actionBar.setTitle(title);
    }
  }

  @Override protected void onStart() {
    super.onStart();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // The up button closes the screen with the right slide, which mirrors the left slide used by
    // openActivity.
    if (item.getItemId() == android.R.id.home) {
      finish();
      overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override protected void onPause() {
    // A progress dialog that a subclass stored in progressDialog is closed whenever the screen
    // pauses. MobclickAgent.onPause here pairs with the MobclickAgent.onResume call in onResume.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    MobclickAgent.onPause(this);
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override protected void onStop() {
    super.onStop();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Accepts any Activity, while openActivityForResult only accepts BaseActivity subclasses. Null
   * data starts the screen with no extras.
   */
  public void openActivity(Class<? extends Activity> cls, Bundle data) {
    Intent intent = new Intent(this, cls);
    if (data != null) {
      intent.putExtras(data);
    }
    startActivity(intent);
    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
  }

  protected void openActivityForResult(Class<? extends BaseActivity> cls, Bundle data,
      int requestId) {
    Intent intent = new Intent(this, cls);
    if (data != null) {
      intent.putExtras(data);
    }
    startActivityForResult(intent, requestId);
    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
  }

  protected void openLogin() {
    SSOLoginActivity.start(this);
    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // On every screen except MainActivity, back finishes with result code 1000. MainActivity never
    // reaches this branch for back, because dispatchKeyEvent already consumes the press.
    if (!(this instanceof MainActivity) && keyCode == KeyEvent.KEYCODE_BACK) {
      setResult(1000);
      finish();
      overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Runs before onKeyDown. On MainActivity every back ACTION_DOWN is consumed here, and true is
   * returned on every path.
   */
  @Override public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN
        && event.getKeyCode() == KeyEvent.KEYCODE_BACK
        && this instanceof MainActivity) {
      MainActivity mainActivity = (MainActivity) this;
      // When closeDrawerIfOpen returns true, the press is consumed and nothing else happens.
      if (mainActivity.closeDrawerIfOpen()) {
        return true;
      }
      if (mainActivity.currentFragment instanceof HomeFragment) {
        // Example: with lastBackTime at t, a press at t+1500 falls through and exits, while a
        // press at t+2500 shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackTime > 2000) {
          AppUtils.showShortToast(context, getString(R.string.click_again_to_exit));
          lastBackTime = System.currentTimeMillis();
          return true;
        }
        // Cached data is uploaded on exit only when a session exists. The static question cache is
        // then emptied before finishing.
        if (MiscUtils.hasSession()) {
          uploadCachedData();
        }
        if (MyApplication.questionCache.size() > 0) {
          MyApplication.questionCache.clear();
        }
        setResult(1000);
        finish();
      } else {
        // From any fragment other than HomeFragment, back returns to page 1 instead of leaving the
        // app.
        mainActivity.showPage(1);
      }
      return true;
    }
    return super.dispatchKeyEvent(event);
  }

  private void uploadCachedData()
      throws IndexOutOfBoundsException {
    // Subscribing starts the upload. Nothing is read back here, and the ErrorToastSubscriber built
    // from the context receives the outcome.
    apiClient.uploadCachedData().subscribe(new ErrorToastSubscriber(context));
  }

  // 显示退出确认框
  protected void showLogoutDialog() {
    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
    builder.title("提示").content("您确定退出登录吗？").iconRes(android.R.drawable.ic_dialog_alert);
    builder.positiveText("退出").onPositive(new MaterialDialog.SingleButtonCallback() {
      @Override public void onClick(MaterialDialog dialog, DialogAction which) {
        // The upload is started before the user data and config are cleared, so it begins while
        // the session is still in place. The login screen opens afterwards.
        uploadCachedData();
        UserSession.clearUserData();
        MyApplication.userConfig.clear();
        openLogin();
      }
    }).negativeText(R.string.cancel).show();
  }

  // 确认是否激活
  public boolean ensureActivated() {
    // Callers should stop when this returns false, because the activation dialog has already been
    // shown.
    if (!MyApplication.userConfig.isActivated()) {
      showActivationDialog(getString(R.string.active_message_do));
      return false;
    } else {
      return true;
    }
  }

  // 确定是否已登录
  public boolean ensureLoggedIn() {
    if (!MiscUtils.hasSession()) {
      showLoginDialog();
      return false;
    } else {
      return true;
    }
  }

  // 显示激活提示框
  public void showActivationDialog(String msg) {
    new MaterialDialog.Builder(context).title(R.string.dialog_title_tips).content(msg).positiveText(R.string.confirm)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override public void onClick(MaterialDialog dialog, DialogAction which) {
            // Inside MainActivity the dialog just switches to page 4. Elsewhere it sets the static
            // MainActivity.currentPage to 4 before starting MainActivity, then finishes this
            // screen.
            if ((BaseActivity.this instanceof MainActivity)) {
              ((MainActivity) BaseActivity.this).showPage(4);
            } else {
              Intent intent = new Intent(context, MainActivity.class);
              MainActivity.currentPage = 4;
              startActivity(intent);
              finish();
            }
          }
        }).negativeText(R.string.cancel).show();
  }

  // 显示登录提示框
  private void showLoginDialog() {
    new MaterialDialog.Builder(context).title("提示").content("您需要登录才能执行此操作，是否登录？").positiveText(
        R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
      @Override public void onClick(MaterialDialog dialog, DialogAction which) {
        openLogin();
      }
    }).negativeText(R.string.cancel).show();
  }

  // 显示确认回调的消息提示框
  public void showMessage(String message) {
    showMessageWithCallback(message, new MaterialDialog.SingleButtonCallback() {
      @Override public void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
      }
    });
  }

  public void showMessageWithCallback(String message, MaterialDialog.SingleButtonCallback callback) {
    // A blank message shows no dialog, so the callback never runs.
    if (AppUtils.isBlank(message)) {
      return;
    }
    new MaterialDialog.Builder(context).title(R.string.dialog_title_tips).content(message).positiveText(R.string.confirm)
        .onPositive(callback).show();
  }

  /**
   * The intent is built from the context parameter, not the field. Unlike openActivity, no slide
   * animation is applied.
   */
  public void openFeedback(Context context) {
    Intent intent = new Intent();
    intent.setClass(context, FeedbackActivity.class);
    startActivity(intent);
  }
}
