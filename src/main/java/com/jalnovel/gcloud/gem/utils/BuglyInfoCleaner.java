/*
 * Blanks one stored entry in a named shared-preferences file through the application context;
 * returns false only for a null context.
 */
package com.jalnovel.gcloud.gem.utils;

import android.content.Context;

public final class BuglyInfoCleaner {

    public static boolean clearBuglyInfo(Context context) {
        if (null == context) {
            return false;
        }
        context.getApplicationContext().getSharedPreferences("BuglySdkInfos", 0)
                .edit().putString("a6a5db6b94", "").apply();
        return true;
    }
}
