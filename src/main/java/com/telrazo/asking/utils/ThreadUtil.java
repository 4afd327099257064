/*
 * Schedules and cancels work on the main thread through one shared Handler.
 */
package com.telrazo.asking.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs task on the main thread after delayMillis.
     */
    public static void runInUIThread(Runnable task, long delayMillis) {
        // A delay of 0 still posts the task, so it runs on a later pass of the loop and never
        // inline. To cancel it, pass the same Runnable object to cancel.
        sHandler.postDelayed(task, delayMillis);
    }

    /** Drops task if it is still waiting to run; null does nothing. */
    public static void cancel(Runnable task) {
        sHandler.removeCallbacks(task);
    }
}
