package com.rallaria.pandora.srp.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class DisplayUtil {
    /**
     * The screen's full size in pixels, system bars included.
     */
    public static Point getScreenRealMetrics(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }
}
