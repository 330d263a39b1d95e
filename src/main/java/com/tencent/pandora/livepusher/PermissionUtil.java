/*
 * Tells whether a context currently holds one runtime permission, by comparing checkSelfPermission
 * with PERMISSION_GRANTED.
 */
package com.tencent.pandora.livepusher;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {
    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
