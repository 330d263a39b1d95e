package com.rallaria.pandora.srp.util;

import android.content.Context;
import android.os.Build;

public class FloatPanelUtil {
    /**
     * Whether a panel outside the game's window must go through a toast window, as on Xiaomi's
     * system, which blocks other overlay windows without a permission.
     */
    public static boolean isNeedPermissionPhone(Context context) {
        // Compares the manufacturer name only, ignoring case. Every other maker gets false.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The game window's system UI flags, -1 when there is no game window.
     */
    public static int getUnityPlayerSystemUiVisibility() {
        // Checked first, so a missing game activity gives -1 instead of a NullPointerException.
        if (SRCommon.getGameActivity() == null) {
            return -1;
        }
        return SRCommon.getGameActivity().getWindow().getDecorView().getSystemUiVisibility();
    }
}
