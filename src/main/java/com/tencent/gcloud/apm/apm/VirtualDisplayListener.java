/*
 * Watches displays being added or removed and forwards each change to native code as a display id
 * plus the ordinal of DisplayMode. Registration happens in the constructor only when
 * DISPLAY_LISTENER is enabled. The listener is created before the DisplayManager is fetched, and
 * registering with a null handler delivers callbacks on the calling thread's looper. Events are
 * dropped while the background flag is set, and onDestroy unregisters.
 */
package com.tencent.gcloud.apm.apm;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.tencent.gcloud.apm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.apm.jni.TApmNativeHelper;
import com.tencent.gcloud.apm.utils.TApmLogger;

public class VirtualDisplayListener implements ActivityStatusChangedInterface {
    private Context mContext = null;
    private DisplayManager.DisplayListener mDisplayListener = null;
    private DisplayManager mDisplayManager =  null;
    private boolean mCCEnable = false;
    private boolean mIsBackgroud = false;

    public VirtualDisplayListener(Context context, APMCCStrategy strategy) {
        mContext = context;
        mCCEnable = strategy.isFeatureEnabled("DISPLAY_LISTENER");
        // With the feature off, neither the listener nor the manager is created, which onDestroy
        // relies on by checking both for null.
        if (!mCCEnable) return;

        try {
            mDisplayListener = new DisplayManager.DisplayListener() {
                @Override
                public void onDisplayAdded(int displayId) {
                    if (!mIsBackgroud) {
                        Display useDisplay = mDisplayManager.getDisplay(displayId);
                        // Only displays the manager resolves are posted as added.
                        if (useDisplay != null) {
                            TApmNativeHelper.postDisplayChange(displayId, DisplayMode.kAdd.ordinal());
                        }
                    }
                }

                @Override
                public void onDisplayRemoved(int displayId) {
                    if (!mIsBackgroud) {
                        Display useDisplay = mDisplayManager.getDisplay(displayId);
                        // A removal is posted only once the manager no longer resolves the id, so
                        // a display that still resolves is not reported.
                        if (useDisplay == null) {
                            TApmNativeHelper.postDisplayChange(displayId, DisplayMode.kRemove.ordinal());
                        }
                    }
                }

                @Override
                public void onDisplayChanged(int displayId) {

                }
            };
            mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
            mDisplayManager.registerDisplayListener(mDisplayListener, null);
        } catch (Exception e) {
            TApmLogger.w(e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        if (mDisplayListener != null && mDisplayManager != null) {
            mDisplayManager.unregisterDisplayListener(mDisplayListener);
        }
    }

    @Override
    public void backgroud() {
        mIsBackgroud = true;
    }

    @Override
    public void foreground() {
        mIsBackgroud = false;
    }

    /**
     * Only the ordinal reaches native code, so reordering these constants changes the values
     * posted.
     */
    enum DisplayMode {
        kAdd,
        kRemove
    }
}
