/*
 * Handles push-service callbacks. Pass-through messages of the article type become local
 * notifications that open NewsDetailActivity, and a clicked notification message starts that
 * activity directly. Command results record the registration id, alias, topic and accept-time
 * window in fields, and a successful register result uploads the registration id to the app's API
 * as a device token. The getCustomIntent overloads hold the shared intent and PendingIntent flag
 * setup for these paths. isTopActivity checks whether the app's own package is in the foreground,
 * using one of two methods depending on the SDK level.
 */
package cn.sylatec.postgraduate.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.sylatec.postgraduate.api.ApiClient;
import cn.sylatec.postgraduate.util.AppUtils;
import cn.sylatec.postgraduate.util.MiscUtils;
import cn.sylatec.postgraduate.util.NotificationHelper;
import cn.sylatec.postgraduate.view.activity.NewsDetailActivity;

import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MiPushMessageReceiver extends PushMessageReceiver {

    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mStartTime;
    private String mEndTime;
    private String mCommand;
    private String mMessage;
    private String mReason;
    private long mResultCode = -1;

    private static final String TAG = MiPushMessageReceiver.class.getSimpleName();
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.e(TAG, message.toString());
        Map<String, String> extra = message.getExtra();
        String type = extra.get("MESSAGE_TYPE");
        String id = extra.get("ID");
        // A missing MESSAGE_TYPE is mapped to the empty string because switching on a null String
        // throws; every type other than the article type is ignored.
        switch (type == null ? "" : type) {
            case MI_PUSH_TYPE_ARITICLE: {
                processArticleMessage(context, id, message.getTitle(), message.getDescription());
                break;
            }
            default: {

            }
        }
    }

    /**
     * Every notification posted by this receiver passes this same id to NotificationHelper.
     */
    int notifyId = 101;
    /**
     * The message title fills both the "title" and "description" extras, and the push description
     * is both the notification text and the "content" extra; "date" is the local time when the
     * message arrived.
     */
    private void processArticleMessage(final Context context, String id, String title, String brief) {
        final Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("date", MiscUtils.formatNow("HH:mm:ss"));
        b.putString("description", title);
        b.putString("content", brief);
        // A missing ID becomes 0, while a non-numeric ID makes Integer.valueOf throw.
        b.putInt("id", id == null ? 0 : Integer.valueOf(id));

        NotificationHelper helper = NotificationHelper.getInstance(context, notifyId);
        // The 16 passed here is ORed in getCustomIntent with the immutable and update-current
        // flags.
        PendingIntent intent = getCustomIntent(context, 16, NewsDetailActivity.class, b);
        helper.showNotification("西综题库", brief, intent);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.e(TAG, message.toString());
        notificationHandle(context, message);
    }

    /**
     * Builds the same extras as processArticleMessage, but from the clicked message's own fields,
     * and starts the activity at once instead of posting a notification; the new-task flag set by
     * getCustomIntent lets startActivity run from the receiver's context.
     */
    protected void notificationHandle(Context context, MiPushMessage message) {
        Bundle b = new Bundle();
        b.putString("title", message.getTitle());
        b.putString("date", MiscUtils.formatNow("HH:mm:ss"));
        b.putString("description", message.getDescription());
        b.putString("content", message.getContent());
        String id = message.getExtra().get("ID");
        b.putInt("id", id == null ? 0 : Integer.valueOf(id));
        context.startActivity(getCustomIntent(context, NewsDetailActivity.class, b));
    }

    /**
     * Every PendingIntent here uses request code 1 together with FLAG_UPDATE_CURRENT. A later one
     * for the same component therefore updates the extras of the earlier one rather than adding a
     * second, so an older notification opens with the newest extras.
     */
    public PendingIntent getCustomIntent(Context context, int flag, Class clazz, Bundle b) {
        Intent clickIntent = new Intent(context, clazz);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.putExtras(b);
        PendingIntent pi = PendingIntent.getActivity(context, 1, clickIntent, flag | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    public Intent getCustomIntent(Context context, Class clazz, Bundle b) {
        Intent clickIntent = new Intent(context, clazz);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.putExtras(b);
        return clickIntent;
    }

    /**
     * Uses the same request code and flags as the component overload, but for an intent already
     * built, such as the view intent from getBrowser.
     */
    public PendingIntent getCustomIntent(Context context, int flag, Intent clickIntent) {
        PendingIntent pi = PendingIntent.getActivity(context, 1, clickIntent, flag | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /**
     * Each field is updated only when its command reports result code 0, so a failure keeps the
     * previous value. cmdArg1 and cmdArg2 are null when the argument list is missing or too short;
     * for example, accept-time with one argument leaves mEndTime null.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
        Log.e(TAG, commandMessage.toString());
        String command = commandMessage.getCommand();
        List<String> arguments = commandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (commandMessage.getResultCode() == 0) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (commandMessage.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (commandMessage.getResultCode() == 0) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (commandMessage.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (commandMessage.getResultCode() == 0) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (commandMessage.getResultCode() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    /**
     * The upload runs whenever mRegId is non-empty, and that includes a value stored by an earlier
     * successful command on this receiver instance.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandMessage) {
        String command = commandMessage.getCommand();
        List<String> arguments = commandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (commandMessage.getResultCode() == 0) {
                mRegId = cmdArg1;
            }
        }

        if (!TextUtils.isEmpty(mRegId)) {
            Log.e(TAG, mRegId);
            uploadRegId(context, mRegId);
        }
    }

    final private String MI_PUSH_TYPE_ARITICLE = "1";

    /**
     * Both callbacks are empty, so the result of the upload is discarded and nothing retries it.
     */
    private void uploadRegId(Context context, String devicesToken) {
        Map<String, String> params = MiscUtils.buildRequestParams(context);
        params.put("deviceToken", devicesToken);
        ApiClient.getService().uploadDeviceToken(params).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    /**
     * 处理来自小米推送的url消息
     */
    private void processUrlMessage(Context context, String msg, String url) {
        NotificationHelper helper = NotificationHelper.getInstance(context, notifyId);
        helper.showNotification("西综题库", msg, getCustomIntent(context, 16, getBrowser(url)));
    }

    /**
     * A blank url falls back to a fixed home address, so the view intent always carries data.
     */
    private Intent getBrowser(String url) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(AppUtils.isNotBlank(url) ? Uri.parse(url) : Uri.parse("http://home.example"));
        return i;
    }

    /**
     * Above KITKAT_WATCH every foreground process is scanned; on older versions only the top task
     * is checked. The result is true only when the app's own package name is among them.
     */
    protected boolean isTopActivity(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        String[] activePackages = null;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
            activePackages = getActivePackages(activityManager);
        } else {
            activePackages = getActivePackagesCompat(activityManager);
        }
        if (activePackages != null) {
            for (String activePackage : activePackages) {
                if (activePackage.equals("cn.sylatec.postgraduate")) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    String[] getActivePackagesCompat(ActivityManager activityManager) {
        // Expects getRunningTasks(1) to return at least one entry, because get(0) and topActivity
        // are used without a check.
        final List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        final ComponentName componentName = taskInfo.get(0).topActivity;
        final String[] activePackages = new String[1];
        activePackages[0] = componentName.getPackageName();
        return activePackages;
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    String[] getActivePackages(ActivityManager activityManager) {
        // A process can list several packages in pkgList, and the set keeps a package shared by
        // several foreground processes only once.
        final Set<String> activePackages = new HashSet<String>();
        final List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                activePackages.addAll(Arrays.asList(processInfo.pkgList));
            }
        }
        return activePackages.toArray(new String[activePackages.size()]);
    }
}
