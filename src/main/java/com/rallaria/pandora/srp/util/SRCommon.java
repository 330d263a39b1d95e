/*
 * Keeps the game activity passed to init and derives the app context from it; runOnMain sends work
 * to the main thread.
 */
package com.rallaria.pandora.srp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The recorder's hold on the game: its activity, the app context and the main thread.
 */
public class SRCommon {
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    private static Activity sGameActivity;

    public static void init(Activity gameActivity) {
        sGameActivity = gameActivity;
    }

    public static Activity getGameActivity() {
        return sGameActivity;
    }

    /**
     * init must run first; before that the activity is null and this call throws.
     */
    public static Context getContext() {
        return sGameActivity.getApplicationContext();
    }

    public static void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs before this method returns; on any other thread it
        // is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
