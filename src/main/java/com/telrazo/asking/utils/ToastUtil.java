/*
 * Both overloads need App.getInstance to have been set by App.onCreate, and both show LENGTH_SHORT
 * toasts.
 */
package com.telrazo.asking.utils;

import android.widget.Toast;

import com.telrazo.asking.application.App;

/**
 * Short toasts on the application context, so they outlive the screen that shows them.
 */
public class ToastUtil {

    public static void show(String text) {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        // resId is a string resource id, such as the R.string.net_err that BaseFragment passes.
        Toast.makeText(App.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
