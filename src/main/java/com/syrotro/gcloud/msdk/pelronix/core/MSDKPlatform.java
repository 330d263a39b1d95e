/*
 * Bootstraps the SDK once per process and routes a host Activity's lifecycle events into a shared
 * lifecycle manager. initialize loads the native library, configures logging from INI settings,
 * then registers the Activity, which builds the manager, attaches the observer classes named in
 * the INI and replays onCreate with the Activity's Intent. The forwarding methods pass activity
 * results, new intents and permission results to that manager and do nothing while it is null.
 * releaseActivity clears the cached Activities and the manager. A separate handshake caches an
 * init result and hands it to one observer.
 */
package com.syrotro.gcloud.msdk.pelronix.core;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.account.MSDKAccount;
import com.syrotro.gcloud.msdk.api.config.MSDKConfig;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriend;
import com.syrotro.gcloud.msdk.api.game.MSDKGame;
import com.syrotro.gcloud.msdk.api.group.MSDKGroup;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.notice.MSDKNotice;
import com.syrotro.gcloud.msdk.api.push.MSDKPush;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebView;
import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleDispatcher;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleManager;
import com.syrotro.gcloud.msdk.pelronix.core.log.MSDKPIXLogger;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.tencent.gcloud.msdk.tools.MSDKModules;

/**
 * Static entry point that caches the host Activity and forwards its lifecycle events to the PelroNix
 * lifecycle manager.
 */
public class MSDKPlatform{
    /**
     * Last registered Activity; registering the same instance again is skipped by comparing
     * against it, and getActivityCur falls back to it.
     */
    private static volatile Activity mActivityCached;
    /**
     * Set only through setActivityCur and takes priority over the cached Activity in
     * getActivityCur.
     */
    private static volatile Activity mActivityCur;
    private static final String MSDK_LIFECYCLE_OBSERVERS = "MSDK_LIFECYCLE_OBSERVERS";
    public static long param;
    private static Object initLock = new Object();
    /**
     * Volatile so the unlocked first check in initialize sees a write made inside the lock.
     */
    private static volatile boolean isInited;
    private static MSDKInitObserver sdkInitObserver;
    /**
     * Result given to observers; it keeps this default until onMSDKInitComplete receives a
     * non-null result.
     */
    private static MSDKRet initCacheRet = new MSDKRet(101, -1);
    /**
     * Read and written only inside the class-locked onMSDKInitComplete and setMSDKInitObserver,
     * which keeps the observer hand-off consistent.
     */
    private static boolean sdkInitialized = false;

    /**
     * Created on first registration and set to null by releaseActivity.
     */
    public static MSDKPIXLifeCycleManager mMSDKPIXLifeCycleManager;

    public static boolean initialize(Activity activity) {

        // Double-checked locking: the outer check avoids the lock once set up, the inner one stops
        // two threads that both passed it from running setup twice. Logging is configured before
        // registerMSDKLifeCycle so its log calls use these settings.
        if (!isInited) {
            synchronized (initLock) {
                if (!isInited) {
                    NDKHelper.loadSO();
                    MSDKLog.setIsDebug(MSDKPIXINI.isDebug());
                    MSDKLog.setIsCloseLog(MSDKPIXINI.isClose());
                    MSDKLog.setIsUseXLog(MSDKPIXINI.isUseXLog());
                    int gameID = MSDKPIXINI.getGameID();
                    MSDKLog.setGameID(gameID);
                    MSDKPIXLogger.setGameID(gameID);
                    MSDKLog.d("", "get activity : " + activity);
                    registerMSDKLifeCycle(activity);
                    isInited = true;
                }
            }
        }
        // Returns true on every call, including repeat calls that skip setup.
        return true;
    }

    /**
     * These subclasses add no members; they expose the API modules under the MSDKPlatform name.
     */
    public static class Account extends MSDKAccount {
    }

    public static class Game extends MSDKGame {
    }

    public static class Group extends MSDKGroup {
    }

    public static class Login extends MSDKLogin {
    }

    public static class Friend extends MSDKFriend {
    }

    public static class Push extends MSDKPush {
    }

    public static class Notice extends MSDKNotice {
    }

    public static class Tools extends MSDKTools {
    }

    public static class WebView extends MSDKWebView {
    }

    public static class Config extends MSDKConfig {
    }

    /**
     * 注册MSDK生命周期管控
     *
     * @param activity activity
     */
    public static void registerMSDKLifeCycle(Activity activity) {
        // A null Activity or the same instance again does nothing, so repeated calls do not re-add
        // observers or replay onCreate; a different Activity runs the whole sequence again on the
        // existing manager.
        if (null != activity && activity != mActivityCached) {
            mActivityCached = activity;
            if (null == mMSDKPIXLifeCycleManager) {
                mMSDKPIXLifeCycleManager = new MSDKPIXLifeCycleManager();
            }
            // The INI value is a comma-separated list, so "A,B" yields the channels A and B.
            preLifeCycleMonitor(activity, MSDKPIXINI.getValue(MSDK_LIFECYCLE_OBSERVERS, "").split(","));
            mMSDKPIXLifeCycleManager.initialize(activity);
            Intent intent = mActivityCached.getIntent();
            mMSDKPIXLifeCycleManager.execOnCreate(intent);
        }
    }

    /**
     * 根据传入的渠道列表，动态注册对应的生命周期监听器
     *
     * @param activity activity
     * @param channels 对应的渠道
     */
    private static synchronized void preLifeCycleMonitor(final Activity activity, String[] channels) {
        // Channels are tried one by one: a class that yields no instance is logged as an error,
        // and an exception is logged before moving on to the next channel.
        if (null != channels && channels.length > 0) {
            for (String channel : channels) {
                try {
                    // A channel "X" resolves to the class com.syrotro.gcloud.msdk.XLifeCycleObserver.
                    String className = String.format("com.syrotro.gcloud.msdk.%sLifeCycleObserver", channel);
                    ILifeCycle instance = (ILifeCycle) MSDKModules.getInstance().getChannelInstance(ILifeCycle.class, className);
                    if (null != instance) {
                        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(instance);
                    } else {
                        MSDKLog.e("", "'" + className + "' hook lifecycle error, make sure there is such class !!!");
                    }
                } catch (Exception e) {
                    MSDKLog.d("", "addActivityLifeMonitor for channel : " + channel + " failed : " + e.getMessage());
                }
            }
        } else {
            MSDKLog.d("", "addActivityLifeMonitor with empty channels");
        }
    }

    /**
     * 释放activity相关资源
     */
    public static void releaseActivity() {
        // The callback is unregistered through the cached Activity's Application, so this must run
        // before mActivityCached is cleared below; with no cached Activity the reference is still
        // dropped.
        if (MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback != null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback);
            }
            MSDKPIXLifeCycleManager.mMSDKPIXActivityLifeCycleCallback = null;
        }

        if (null != mActivityCached) {
            mActivityCached = null;
        }
        if (null != mActivityCur) {
            mActivityCur = null;
        }
        // With the manager null the forwarding methods become no-ops; isInited stays true, so a
        // later initialize does not register again and registerMSDKLifeCycle must be called
        // directly.
        if (mMSDKPIXLifeCycleManager != null) {
            mMSDKPIXLifeCycleManager = null;
        }
    }

    /**
     * 对应Activity的onActivityResult
     *
     * @param requestCode 请求代码
     * @param resultCode  结果码
     * @param data        data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Copying the static field into a local keeps the null check and the call on one object
        // even if releaseActivity clears the field in between.
        MSDKPIXLifeCycleManager lifeCycleManager = MSDKPlatform.mMSDKPIXLifeCycleManager;
        if (null == lifeCycleManager) return;
        lifeCycleManager.execOnActivityResult(requestCode, resultCode, data);
    }

    /**
     * 对应Activity的onNewIntent
     *
     * @param intent intent
     */
    public static void onNewIntent(Intent intent) {
        MSDKPIXLifeCycleManager lifeCycleManager = MSDKPlatform.mMSDKPIXLifeCycleManager;
        if (null == lifeCycleManager) return;
        lifeCycleManager.execOnNewIntent(intent);
    }

    /**
     * 对应activity的onRequestPermissionsResult
     *
     * @param requestCode  请求代码
     * @param permissions  请求的权限
     * @param grantResults 授权结果
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MSDKPIXLifeCycleManager lifeCycleManager = MSDKPlatform.mMSDKPIXLifeCycleManager;
        if (null == lifeCycleManager) return;
        lifeCycleManager.execOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 初始化MSDK结束后调用
     *
     * @param initRet 初始化返回码
     */
    private synchronized static void onMSDKInitComplete(MSDKRet initRet) {
        // Marking completion first makes any later setMSDKInitObserver call notify at once; a null
        // initRet leaves the earlier cached result in place.
        sdkInitialized = true;
        if (null != initRet) initCacheRet = initRet;
        if (null != sdkInitObserver) {
            sdkInitObserver.onInitCompleteNotify(initCacheRet);
        }
    }

    /**
     * SDK初始化状态查询接口
     *
     * @param obs 初始化结果监听对象
     */
    public synchronized static void setMSDKInitObserver(MSDKInitObserver obs) {
        // Before completion the observer is stored, replacing any earlier one, and
        // onMSDKInitComplete notifies it; after completion it is called at once with the cached
        // result. Both methods hold the class lock, so completion cannot slip between the check
        // and the store.
        if (sdkInitialized) {
            if (null != obs) obs.onInitCompleteNotify(initCacheRet);
        } else {
            sdkInitObserver = obs;
        }
    }

    /**
     * 获取activity对象，获取到的监听对象
     *
     * @return activity
     */
    public static Activity getActivity() {
        return mActivityCached;
    }

    /**
     * 获取当前activity对象
     *
     * @return activity
     */
    public static Activity getActivityCur() {
        // Prefers the Activity set via setActivityCur and falls back to the registered one, which
        // may also be null.
        if (null == mActivityCur) {
            return mActivityCached;
        } else {
            return mActivityCur;
        }
    }

    /**
     * 设置当前activity对象
     *
     * @param activity activity
     */
    public static void setActivityCur(Activity activity) {
        mActivityCur = activity;
    }
}
