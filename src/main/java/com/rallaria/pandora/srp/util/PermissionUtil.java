package com.rallaria.pandora.srp.util;

import android.content.Context;

import com.rallaria.pandora.srp.ui.dialog.RuntimePermissionDialog;

public class PermissionUtil {
    /**
     * Told once whether permission was granted.
     */
    public interface OnCheckPermissionListener {
        void onResult(String permission, boolean result);
    }

    public static boolean hasPermission(Context context, String permission) {
        return com.tencent.pandora.livepusher.PermissionUtil.hasPermission(context, permission);
    }

    /**
     * Asks for permission through the game activity, unless it is granted already.
     */
    public static void checkSystemPermission(Context context, OnCheckPermissionListener listener, String permission) {
        // The check and the request happen in RuntimePermissionDialog. This returns before any
        // answer, which arrives later through listener.
        RuntimePermissionDialog.startActivity(context, listener, permission);
    }
}
