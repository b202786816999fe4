package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push SDK's MiPushClient (the SDK is not served): registering hands the
 * app's PushMessageReceiver a "register" result with a new registration id, as the push service
 * would.
 */
public class MiPushClient {

    /**
     * appId and appKey are ignored, and no push service is contacted.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result = new MiPushCommandMessage("register",
                Collections.singletonList(UUID.randomUUID().toString()), 0);
        context.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_REGISTER)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, result));
    }
}
