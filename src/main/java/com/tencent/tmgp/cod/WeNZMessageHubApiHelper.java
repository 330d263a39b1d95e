/*
 * Static one-line wrappers that set window layout fields or forward to the activity, a broadcast
 * receiver registration and a permission fragment. WeNZMessageHub calls setPreferredDisplayModeId
 * to store a mode id before applying the layout on the UI thread.
 */
package com.tencent.tmgp.cod;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.WindowManager;

import com.unity3d.player.PermissionFragment;

public final class WeNZMessageHubApiHelper {
    private WeNZMessageHubApiHelper() {
    }
    public static Intent registerReceiver(CODMainActivity mainActivity, BroadcastReceiver receiver, IntentFilter filter, int flag) {
        return mainActivity.registerReceiver(receiver, filter, flag);
    }
    public static void setLayoutInDisplayCutoutMode (WindowManager.LayoutParams winPara, int mode) {
        winPara.layoutInDisplayCutoutMode = mode;
    }
    public static void setShowWhenLocked(CODMainActivity mainActivity, boolean flag) {
        mainActivity.setShowWhenLocked(flag);
    }
    public static void requestPermissions (PermissionFragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
    /**
     * Only stores the id; the window changes once Window.setAttributes receives these params.
     */
    public static void setPreferredDisplayModeId (WindowManager.LayoutParams winPara, int mode) {
        winPara.preferredDisplayModeId = mode;
    }
}
