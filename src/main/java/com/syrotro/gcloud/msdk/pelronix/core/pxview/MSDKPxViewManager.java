/*
 * Keeps a process-wide registry of MSDKPxView instances keyed by integer ids and routes each view
 * operation by id to the matching view. A caller first calls createView to get an id, then passes
 * that id to addView, setPosition, setSize, loadUrl, setVisibility, isVisible and remove;
 * setActivity passes the activity on to MSDKPxView. The map, the id counter and the listener are
 * static, so all callers share them even though access goes through getInstance. When an id is
 * unknown, every id-taking operation except isVisible logs and reports code 11 with a message
 * through the listener's matching method. Results from the views arrive through
 * MSDKPxViewInnerCallback and are relayed to the same listener.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

import android.app.Activity;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.HashMap;

public class MSDKPxViewManager {
    private static MSDKPxViewManager pxViewManager;
    /**
     * Holds each view from createView until remove; nothing else takes entries out, so a view that
     * is never removed stays referenced here.
     */
    private static HashMap<Integer, MSDKPxView> mViewMap = new HashMap<Integer, MSDKPxView>();
    private static int mViewID = 0; // 记录当前viewID
    /**
     * Single listener slot shared by the manager and every relay; setListener replaces any earlier
     * listener, and null silences all reports.
     */
    private static MSDKPxViewCallback mCallback = null;


    private MSDKPxViewManager() {}


    public static synchronized MSDKPxViewManager getInstance() {
        if (pxViewManager == null) {
            pxViewManager = new MSDKPxViewManager();
        }
        return pxViewManager;
    }

    public static void setActivity(Activity activity) {
        MSDKPxView.setActivity(activity);
    }

    /**
     * Ids come from a post-increment counter: the first view gets 0, the next gets 1, and so on. A
     * removed id is never handed out again, because the counter only grows. The view is stored
     * before its id is returned, so the id can be used at once.
     */
    public int createView(String seqId) {
        int id = mViewID++;
        MSDKPxView pxView = new MSDKPxView(seqId, id);
        // Each view gets its own relay, which reads the static listener when an event fires, so a
        // listener set after createView still receives that view's events.
        pxView.setCallback(new MSDKPxViewInnerCallback());
        mViewMap.put(id, pxView);
        return id;
    }

    public void addView(String seqId, int viewId) {
        MSDKPxView pxView = mViewMap.get(viewId);
        if (pxView != null) {
            pxView.addView();
        } else {
            MSDKLog.d(seqId, "no view found to add");
            if (mCallback != null) {
                mCallback.onViewAdded(seqId, viewId, 11, "no view found to add");
            }
        }
    }

    public void setPosition(String seqId, int viewId, int x, int y) {
        MSDKPxView pxView = mViewMap.get(viewId);
        if (pxView != null) {
            pxView.setPosition(x, y);
        } else {
            MSDKLog.d(seqId, "no view found to setPosition");
            if (mCallback != null) {
                mCallback.onSetPosition(seqId, viewId, 11, "no view found to setPosition");
            }
        }
    }

    public void setSize(String seqId, int viewId, int width, int height) {
        MSDKPxView pxView = mViewMap.get(viewId);
        if (pxView != null) {
            pxView.setSize(width, height);
        } else {
            MSDKLog.d(seqId, "no view found to setSize");
            if (mCallback != null) {
                mCallback.onSetSize(seqId, viewId, 11, "no view found to setSize");
            }
        }
    }


    public void loadUrl(String seqId, int viewId, String url) {
        MSDKPxView pxView = mViewMap.get(viewId);
        if (pxView != null) {
            pxView.loadUrl(url);
        } else {
            MSDKLog.d(seqId, "no view found to loadUrl");
            if (mCallback != null) {
                mCallback.onLoadUrl(seqId, viewId, 11, "no view found to loadUrl");
            }
        }
    }

    public void setVisibility(String seqId, int viewId, boolean visible) {
        MSDKPxView pxView = mViewMap.get(viewId);
        if (pxView != null) {
            pxView.setVisibility(visible);
        } else {
            MSDKLog.d(seqId, "no view found to setVisibility");
            if (mCallback != null) {
                mCallback.onSetVisibility(seqId, viewId, 11, "no view found to setVisibility");
            }
        }
    }

    /**
     * An unknown id gives false without any listener call, so the return value does not tell a
     * hidden view from a missing one.
     */
    public boolean isVisible(String seqId, int viewId) {
        boolean visible = false;
        MSDKPxView pxView = mViewMap.get(viewId);
        if (pxView != null) {
            visible = pxView.isVisible();
        } else {
            MSDKLog.d(seqId, "no view found to get Visibility");
        }

        return visible;
    }

    /**
     * The entry is dropped only after the view's own remove call; a second remove with the same id
     * finds nothing and reports code 11.
     */
    public void remove(String seqId, int viewId) {
        MSDKPxView pxView = mViewMap.get(viewId);
        if (pxView != null) {
            pxView.remove();
            mViewMap.remove(viewId);
        } else {
            MSDKLog.d(seqId, "no view found to remove");
            if (mCallback != null) {
                mCallback.onViewRemoved(seqId, viewId, 11, "no view found to remove");
            }
        }
    }

    public void setListener(MSDKPxViewCallback pxViewCallback) {
        mCallback = pxViewCallback;
    }

    /**
     * Forwards each event unchanged (sequence id, view id, code and message) to the current
     * listener, and drops it when no listener is set.
     */
    class MSDKPxViewInnerCallback implements MSDKPxViewCallback {
        @Override
        public void onViewAdded(String seqID, int viewID, int code, String msg) {
            if(mCallback != null) mCallback.onViewAdded(seqID,viewID,code,msg);
        }

        @Override
        public void onViewRemoved(String seqID, int viewID, int code, String msg) {
            if(mCallback != null) mCallback.onViewRemoved(seqID,viewID,code,msg);

        }

        @Override
        public void onLoadUrl(String seqID, int viewID, int code, String msg) {
            if(mCallback != null) mCallback.onLoadUrl(seqID,viewID,code,msg);
        }

        @Override
        public void onViewMessage(String seqID, int viewID, int code, String msg) {
            if(mCallback != null) mCallback.onViewMessage(seqID,viewID,code,msg);
        }

        @Override
        public void onSetPosition(String seqID, int viewID, int code, String msg) {
            if(mCallback != null) mCallback.onSetPosition(seqID,viewID,code,msg);
        }

        @Override
        public void onSetSize(String seqID, int viewID, int code, String msg) {
            if(mCallback != null) mCallback.onSetSize(seqID,viewID,code,msg);
        }

        @Override
        public void onSetVisibility(String seqID, int viewID, int code, String msg) {
            if(mCallback != null) mCallback.onSetVisibility(seqID,viewID,code,msg);
        }
    }
}
