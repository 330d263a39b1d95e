/*
 * Reports system memory-pressure callbacks to native code while the app is in the foreground. When
 * LOW_MEM_STATE_REPORT is enabled, the constructor registers a ComponentCallbacks2 with the given
 * context. Trim-memory and low-memory events then post a status with the cached PSS from
 * ApmInfoMgr. Both share one timestamp, so either kind throttles the other. The lifecycle methods
 * set a background flag that suppresses posting, and onDestroy removes the registration.
 */
package com.tencent.gcloud.apm.apm;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.tencent.gcloud.apm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.apm.jni.TApmNativeHelper;

public class TrimMemMgr implements ActivityStatusChangedInterface {
    private Context mContext = null;
    private ComponentCallbacks2 mComponentCallbacks2 = null;
    /**
     * Holds the whole seconds of the last post, or -1 before the first post; shared by both
     * callbacks.
     */
    private long mLastPostTime = -1L;
    private static final int INTERVALS = 1;   // 单位秒
    private boolean mIsBackgroud = false;

    public TrimMemMgr(Context context, APMCCStrategy strategy) {
        mContext = context;
        mLastPostTime = -1L;
        mIsBackgroud = false;
        if (strategy.isFeatureEnabled("LOW_MEM_STATE_REPORT")) {
            mComponentCallbacks2 = new ComponentCallbacks2() {
                @Override
                public void onTrimMemory(int level) {
                    if (!mIsBackgroud) {
                        long curT = System.currentTimeMillis() / 1000;
                        // Posts need a gap of more than INTERVALS whole seconds: after a post at
                        // 100, an event at 101 is dropped and one at 102 is posted.
                        if (mLastPostTime == -1 || curT - mLastPostTime > INTERVALS) {
                            TApmNativeHelper.postLowMemoryStatus(1, level, ApmInfoMgr.getInstance().getsPssCache());
                            mLastPostTime = curT;
                        }
                    }
                }

                @Override
                public void onLowMemory() {
                    if (!mIsBackgroud) {
                        long curT = System.currentTimeMillis() / 1000;
                        if (mLastPostTime == -1 || curT - mLastPostTime > INTERVALS) {
                            TApmNativeHelper.postLowMemoryStatus(2, 0, ApmInfoMgr.getInstance().getsPssCache());
                            mLastPostTime = curT;
                        }
                    }
                }

                @Override
                public void onConfigurationChanged(Configuration newConfig) {

                }
            };
            mContext.registerComponentCallbacks(mComponentCallbacks2);
        }
    }

    @Override
    public void onDestroy() {
        // Null when the feature was disabled, in which case nothing was registered.
        if (mComponentCallbacks2 != null) {
            mContext.unregisterComponentCallbacks(mComponentCallbacks2);
        }
    }

    @Override
    public void backgroud() {
        mIsBackgroud = true;
    }

    @Override
    public void foreground() {
        if (mIsBackgroud) {
            mIsBackgroud = false;
        }
    }
}
