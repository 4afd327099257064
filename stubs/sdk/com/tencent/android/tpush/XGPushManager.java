// Stands in for the XG push SDK (com.tencent.android.tpush), a push service no registry serves.
// A plain stand-in: nothing is ever pushed; it only hands out a device token for this install.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Registers this install for push under a device token.
 */
public class XGPushManager {

    /**
     * SharedPreferences file of the app that keeps the token.
     */
    private static final String PREFS_NAME = "xg_push";
    private static final String KEY_TOKEN = "token";

    private XGPushManager() {
    }

    /**
     * Answers onSuccess(token, 0) at once. The token is made (random) on the first call and kept
     * until unregisterPush.
     */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
    }

    /**
     * Forgets the token; the next registerPush makes a new one.
     */
    public static void unregisterPush(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(KEY_TOKEN).apply();
    }
}
