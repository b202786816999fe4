/*
 * Sends the invite completion request and records, per username, that it succeeded so the request
 * is skipped afterwards. The record is a boolean in InvitePrefs stored under "complete_invite"
 * followed by the current username. create stores the given context in a static field that
 * checkAndComplete and its callback both use, so create must run first. A successful HTTP response
 * sets the flag and, when the body has success true and a non-empty alert, shows that text in a
 * dialog.
 */
package cn.sylatec.library.invite.task;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import cn.sylatec.library.invite.api.InviteApi;
import cn.sylatec.library.invite.api.InviteApiFactory;
import cn.sylatec.sso.v2.SsoPrefs;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 邀请完成请求。
 * 规则如下：每个用户只发一次完成请求。
 * 判断方法：在本地缓存中存储每个登录用户的完成状态。
 */

public class InviteCompleter {

    /**
     * Static and shared by every instance, and overwritten by each create call. The dialog in the
     * callback is built from it.
     */
    private static Context context;

    private static final String COMPLETE_INVITE = "complete_invite";

    public static InviteCompleter create(Context ctx) {
        InviteCompleter.context = ctx;
        return new InviteCompleter();
    }

    public void checkAndComplete() {

        // For username "abc" the key is "complete_invite" followed by "abc". An unset key reads as
        // false, so a new user sends the request.
        boolean completeStatus = (boolean) InvitePrefs.getValue(context, COMPLETE_INVITE +
                SsoPrefs.getInstance(context).getUsername(), false);
        if (!completeStatus) {
            InviteApi inviteApi = InviteApiFactory.createApi(context);
            Map<String, String> params = InviteApiFactory.buildCommonParams(context);
            inviteApi.completeInvite(params).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Any 2xx response marks the user done, whatever the body's success field
                    // says.
                    if (response != null && response.isSuccessful()) {
                        final JsonObject json = response.body();
                        // The username is read again when the response arrives, so the flag goes
                        // to whoever is logged in at that moment.
                        InvitePrefs.putValue(context, COMPLETE_INVITE + SsoPrefs.getInstance(context).getUsername(), true);
                        // 判断提示框
                        if (json != null) {
                            if (json.get("success") != null &&
                                    json.get("success").getAsBoolean()&&
                                    json.get("alert") != null &&
                                    !TextUtils.isEmpty(json.get("alert").getAsString())) {
                                final String alert = json.get("alert").getAsString();
                                if (!TextUtils.isEmpty(alert)) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("欢迎登录")
                                            .setMessage(alert)
                                            .setCancelable(true)
                                            .create()
                                            .show();
                                }
                            }
                        }
                    }
                }

                // A network failure leaves the flag unset, so the next checkAndComplete call sends
                // the request again.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                }
            });
        }
    }
}
