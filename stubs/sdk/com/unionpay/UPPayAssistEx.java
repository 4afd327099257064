// Stands in for the UnionPay payment plugin (com.unionpay), a billing service no registry serves.
// A plain stand-in: it never pays. The plugin always counts as not installed.
package com.unionpay;

import android.app.Activity;
import android.content.Context;

/**
 * Starts UnionPay payments.
 */
public class UPPayAssistEx {

    /**
     * What startPay returns when the plugin is not installed.
     */
    private static final int PLUGIN_NOT_INSTALLED = -1;

    private UPPayAssistEx() {
    }

    /**
     * Starts nothing and returns -1 (plugin not installed).
     */
    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        return PLUGIN_NOT_INSTALLED;
    }

    /**
     * Opens nothing: there is no plugin to install.
     */
    public static void installUPPayPlugin(Context context) {
    }
}
