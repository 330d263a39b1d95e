/*
 * Connects one game activity to the dispatcher. initialize must run first: it stores the activity
 * and registers application-wide callbacks that forward resume, pause and destroy for that
 * activity only. The exec methods forward the remaining events and must be called from the game
 * activity's own code.
 */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/**
 * Follows the game activity: its resume, pause and destroy through the application's lifecycle
 * callbacks, the rest as MSDKPlatform forwards it; all of it goes to the dispatcher.
 */
public class MSDKPIXLifeCycleManager {
    /**
     * Static, so it is shared by all managers: initialize on any instance replaces the callback
     * another instance registered.
     */
    public static Application.ActivityLifecycleCallbacks mMSDKPIXActivityLifeCycleCallback;
    private Activity mActivity;

    public void initialize(final Activity activity) {
        // Removing the old callback first keeps repeated initialize calls from delivering each
        // event twice.
        if (mMSDKPIXActivityLifeCycleCallback != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(mMSDKPIXActivityLifeCycleCallback);
        }
        mActivity = activity;
        final MSDKPIXLifeCycleDispatcher dispatcher = MSDKPIXLifeCycleDispatcher.getInstance();
        mMSDKPIXActivityLifeCycleCallback = new Application.ActivityLifecycleCallbacks() {
            // Left empty; create reaches the dispatcher only through execOnCreate.
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
                // Application callbacks fire for every activity of the app; this identity check
                // drops the events of all other activities.
                if (a == mActivity) dispatcher.onResume(a);
            }

            @Override
            public void onActivityPaused(Activity a) {
                if (a == mActivity) dispatcher.onPause(a);
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == mActivity) dispatcher.onDestroy(a);
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(mMSDKPIXActivityLifeCycleCallback);
    }

    public void execOnCreate(Intent intent) {
        // Uses the activity stored by initialize; if called before it, channels receive a null
        // activity.
        MSDKPIXLifeCycleDispatcher.getInstance().onCreate(mActivity, intent);
    }

    public void execOnActivityResult(int requestCode, int resultCode, Intent data) {
        // No activity check here: results, intents and permission answers go to every channel,
        // whatever their source.
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void execOnNewIntent(Intent intent) {
        MSDKPIXLifeCycleDispatcher.getInstance().onNewIntent(intent);
    }

    public void execOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MSDKPIXLifeCycleDispatcher.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
