/*
 * Drives the password login and the registration SMS flows from the UI, inserting a captcha dialog
 * when SsoPrefs says one is required. Each public entry point checks the persisted captcha flag,
 * then either shows CaptchaDialog and continues from its callback or calls the request step
 * directly. The request step enqueues a call from SsoRequests. When the server answers with error
 * 1012, it sets the flag and re-enters the entry point, which now shows the dialog so the user
 * retries with a captcha code. Results reach the caller through LoginListener, MessageCallback or
 * toasts.
 */
package cn.sylatec.sso.v2.network;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.SsoPrefs;
import cn.sylatec.sso.v2.dialog.CaptchaDialog;
import cn.sylatec.sso.v2.fragment.LoadingDialog;
import cn.sylatec.sso.v2.model.SSOBaseBean;
import cn.sylatec.sso.v2.model.SSOUserBean;
import cn.sylatec.sso.v2.util.LoginViewHelper;
import cn.sylatec.sso.v2.util.StatisticsEvents;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 所有登录流程相关类
 */
public class LoginFlow {

    /**
     * Cancelling the dialog ends the flow with an error through the listener, so cancelling still
     * reaches the caller.
     */
    public static void loginWithCaptcha(final FragmentManager fragmentManager, final Context context,
                                        final String username, final String password,
                                        final LoginListener listener) {
        final SsoPrefs prefs = SsoPrefs.getInstance(context);
        if (prefs.isCaptchaRequired()) {
            CaptchaDialog dialog = CaptchaDialog.newInstance();
            dialog.setListener(new CaptchaDialog.CaptchaListener() {
                @Override
                public void onCaptchaVerified(String code) {
                    loginUser(fragmentManager, context, username, password, code, listener);
                }

                @Override
                public void onCaptchaCancel() {
                    listener.onError("取消登录");
                }
            });
            dialog.show(fragmentManager, "captchaDialog");
        } else {
            loginUser(fragmentManager, context, username, password, null, listener);
        }
    }

    private static void loginUser(final FragmentManager fragmentManager, final Context context,
                                  final String username, final String password,
                                  final String code, final LoginListener listener) {
        // The captcha code is null when no dialog was shown. ApiFactory hands it to
        // SignInterceptor together with the signed u and p params.
        SsoRequests.loginRequest(context, username, password, code).enqueue(new Callback<SSOUserBean>() {
            @Override
            public void onResponse(Call<SSOUserBean> call, Response<SSOUserBean> response) {
                if (response.isSuccessful()) {
                    SSOUserBean bean = response.body();
                    // On success, the user data is stored in SsoPrefs before the listener fires,
                    // so the listener can read it there. A non-empty tempToken sends the caller to
                    // onPhoneRequired instead of onLoggedIn.
                    if (bean.success) {
                        final SsoPrefs prefs = SsoPrefs.getInstance(context);
                        prefs.updateFromUser(bean);
                        if (!TextUtils.isEmpty(bean.tempToken)) {
                            listener.onPhoneRequired(bean.tempToken);
                        } else {
                            listener.onLoggedIn();
                        }
                    } else {
                        // For error 1012 the listener is not called. Setting the flag first makes
                        // the re-entered loginWithCaptcha show the dialog, and the flow then
                        // finishes from that dialog's callbacks.
                        if (bean.error == 1012) {
                            LoginViewHelper.showToast(context, bean.error + ":" + bean.message);
                            SsoPrefs.getInstance(context).setCaptchaRequired(true);
                            loginWithCaptcha(fragmentManager, context, username, password, listener);
                            StatisticsEvents.sendEvent(context, StatisticsEvents.verificationCodeFail,
                                    StatisticsEvents.userLogin);
                        } else {
                            listener.onError(bean.error + ":" + bean.message);
                        }
                    }
                } else {
                    // Non-2xx replies and transport failures both reach the listener as the same
                    // network error string.
                    listener.onError(context.getString(R.string.sso_network_error));
                }
            }

            @Override
            public void onFailure(Call<SSOUserBean> call, Throwable t) {
                listener.onError(context.getString(R.string.sso_network_error));
            }
        });
    }

    /**
     * Cancelling the dialog here calls nothing back; MessageCallback is only used for a non-empty
     * server message on success.
     */
    public static void sendSmsCodeWithCaptcha(final FragmentManager fragmentManager, final Context context,
                                              final String phone, final MessageCallback callback) {
        final SsoPrefs prefs = SsoPrefs.getInstance(context);
        if (prefs.isCaptchaRequired()) {
            CaptchaDialog dialog = CaptchaDialog.newInstance();
            dialog.setListener(new CaptchaDialog.CaptchaListener() {
                @Override
                public void onCaptchaVerified(String code) {
                    sendSmsCode(fragmentManager, context, phone, code, callback);
                }

                @Override
                public void onCaptchaCancel() {
                }
            });
            dialog.show(fragmentManager, "captchaDialog");
        } else {
            sendSmsCode(fragmentManager, context, phone, null, callback);
        }
    }

    private static void sendSmsCode(final FragmentManager fragmentManager, final Context context,
                                    final String phone, final String code, final MessageCallback callback) {
        // The loading dialog shown here is dismissed at the start of both callbacks, so it closes
        // whatever the outcome.
        LoadingDialog.show(context.getString(R.string.sso_loading), fragmentManager);
        SsoRequests.sendRegCode(context, phone, code).enqueue(new Callback<SSOBaseBean>() {
            @Override
            public void onResponse(Call<SSOBaseBean> call, Response<SSOBaseBean> response) {
                LoadingDialog.dismiss(fragmentManager);
                if (response.isSuccessful()) {
                    SSOBaseBean bean = response.body();
                    if (bean.success) {
                        String message = bean.message;
                        // An empty success message shows the default sent-code toast. Otherwise
                        // the server text goes to the callback and no toast appears.
                        if (TextUtils.isEmpty(message)) {
                            LoginViewHelper.showLongToast(context, R.string.sso_send_code_success);
                        } else {
                            callback.onMessage(message);
                        }
                    } else {
                        // Unlike login, the error toast below is also shown for 1012, right after
                        // the captcha dialog is opened again.
                        if (bean.error == 1012) {
                            SsoPrefs.getInstance(context).setCaptchaRequired(true);
                            sendSmsCodeWithCaptcha(fragmentManager, context, phone, callback);
                            StatisticsEvents.sendEvent(context, StatisticsEvents.verificationCodeFail,
                                    StatisticsEvents.mobileRegistered);
                        }
                        LoginViewHelper.showToast(context, bean.error + ":" + bean.message);
                    }
                } else {
                    LoginViewHelper.showToast(context);
                }
            }

            @Override
            public void onFailure(Call<SSOBaseBean> call, Throwable t) {
                LoadingDialog.dismiss(fragmentManager);
                LoginViewHelper.showToast(context);
            }
        });
    }

    /**
     * Each loginUser call invokes exactly one of these methods, except that a 1012 error defers
     * the outcome to the captcha dialog.
     */
    public interface LoginListener {

        void onPhoneRequired(String tempToken);

        void onError(String message);

        void onLoggedIn();
    }

    public interface MessageCallback {

        void onMessage(String message);
    }
}
