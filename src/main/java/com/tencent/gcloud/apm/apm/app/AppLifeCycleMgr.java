/*
 * Tracks whether the whole app is in the foreground or background from activity lifecycle
 * callbacks and reports each transition to native code. A lazily created singleton builds one
 * ActivityLifecycleCallbacks, kept in a static field, which registerLifeCycle attaches to the
 * Application. When an activity stops and reflection over ActivityThread finds no unpaused
 * activity record, the app is marked background. The next activity start while marked clears the
 * flag and also posts the current network state. inBackGround exposes the flag to other callers.
 */
package com.tencent.gcloud.apm.apm.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import com.tencent.gcloud.apm.apm.NetworkUtil;
import com.tencent.gcloud.apm.jni.TApmNativeHelper;
import com.tencent.gcloud.apm.utils.Pair;
import com.tencent.gcloud.apm.utils.TApmLogger;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

public class AppLifeCycleMgr {
    private static AppLifeCycleMgr lifecycleHelper;
    private static Application.ActivityLifecycleCallbacks sCallbacks;
    /**
     * Starts false, so the first activity start after launch reports nothing; only a start that
     * follows a detected background posts the foreground status.
     */
    private boolean isBackGround = false;

    public static AppLifeCycleMgr getInstance() {
        if (null == lifecycleHelper)
            lifecycleHelper = new AppLifeCycleMgr();

        return lifecycleHelper;
    }

    private AppLifeCycleMgr() {
        // Only onActivityStarted and onActivityStopped act; the other callbacks are empty.
        sCallbacks = new Application.ActivityLifecycleCallbacks() {
            /**
             *  activity视角下app生命周期：onStart <--> onStop(不包括跳转操作)
             */
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (isBackGround) {
                    TApmLogger.d("APP foreground");
                    TApmNativeHelper.postFbStatus(3, "resumed", "APP");
                    // The network state pair is read with the starting activity as context and
                    // posted, left then right, after the foreground status.
                    Pair<Integer, Boolean> networkState = NetworkUtil.getNetworkState(activity);
                    TApmNativeHelper.postNetworkState(networkState.getLeft(),  networkState.getRight());
                    isBackGround = false;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Stopping one activity while another is already resumed, as when moving between
                // activities, finds an unpaused record and keeps the app in the foreground.
                String topActivity = getTopActivityName();
                if (topActivity == null) {
                    TApmLogger.d("APP background");
                    isBackGround = true;
                    TApmNativeHelper.postFbStatus(4, "paused", "APP");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
    }

    /**
     * 获取当前栈顶Activity name
     */
    private static String getTopActivityName() {
        try {
            // Reads ActivityThread's private mActivities map through reflection; any missing
            // class, method or field lands in the catch below and yields null, which the caller
            // treats as background.
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (ArrayMap) activitiesField.get(activityThread);
            if (activities.size() < 1) {
                return null;
            }
            Collection values = activities.values();
            // Returns the class name of the first record whose paused field is false; the map's
            // iteration order decides which one when several qualify.
            for (Object activityRecord : values) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);

                if (!pausedField.getBoolean(activityRecord)) {  // 获取当前栈顶Activity
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity topActivity = (Activity) activityField.get(activityRecord);
                    return topActivity.getClass().getName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void registerLifeCycle(Context context) {
        Application app = null;
        // Registration needs the Application; any other application context is logged and ignored.
        if (context.getApplicationContext() instanceof Application) {
            TApmLogger.d("Get ApplicationContext");
            app = (Application) context.getApplicationContext();
        }
        if (app == null) {
            TApmLogger.e("Get ApplicationContext error, lifecycle register failed");
            return;
        }
        try {
            // Removing first keeps repeated calls from registering the same callbacks twice.
            app.unregisterActivityLifecycleCallbacks(sCallbacks);
            app.registerActivityLifecycleCallbacks(sCallbacks);
        } catch (Exception e) {
            TApmLogger.e("register lifecycle error: " + e.getMessage());
        }
    }

    public boolean inBackGround() {
        return isBackGround;
    }
}
