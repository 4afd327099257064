/*
 * Static helpers for pixel conversion, window dimming, phone number checks, the device address and
 * the app version; none of them keeps state.
 */
package com.telrazo.asking.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens.
 */
public class Util {

    /**
     * Mainland mobile numbers: 11 digits starting with 13 to 19.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10dp at density
        // 2.75 is 27.5, plus 0.5 gives 28.0, which casts to 28; without the 0.5 the result would
        // be 27.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Dims the activity's window: 1f is normal, lower values darken it behind a popup.
     */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // The attributes must be set back on the window for the change to take effect. Calling
        // again with 1f undoes the dimming.
        activity.getWindow().setAttributes(lp);
    }

    public static boolean isMobileNO(String mobiles) {
        // matches requires the whole string to fit the pattern, so only eleven plain digits pass.
        // A +86 prefix, spaces or a twelfth digit make it fail.
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }

    /**
     * This device's first IPv4 address that is not a loopback one, or "127.0.0.1" when it has none.
     */
    public static String getIp() {
        try {
            // Interfaces and addresses are walked in the order the system lists them, so when
            // several networks are up, that order decides which address is returned. IPv6
            // addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    /**
     * The app's versionName, or "" when the package can't be read.
     */
    public static String getVersion(Context context) {
        try {
            // Reads the installed package's own info. versionName is null when the manifest sets
            // none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
