// Stands in for the QQ open SDK (com.tencent.tauth), a sign-in/share service no registry serves.
// A plain stand-in: there is no QQ to share through, so every share reports that QQ is not
// installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Entry point for sharing to QQ friends and Qzone.
 */
public class Tencent {

    /**
     * Error code reported when QQ is not installed.
     */
    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Reports onError at once, since QQ is not installed.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportNotInstalled(listener);
    }

    /**
     * Reports onError at once, since QQ is not installed.
     */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportNotInstalled(listener);
    }

    /**
     * No share is ever left waiting for a result here, so this returns false and calls nothing.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void reportNotInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "未安装QQ"));
        }
    }
}
