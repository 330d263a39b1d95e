/*
 * Reports free space on shared external storage in whole megabytes, truncated: 1.5 MB of free
 * space gives 1.
 */
package com.rallaria.pandora.srp.util;

import android.os.Environment;
import android.os.StatFs;

public class Utility {
    public static class Space {
        public static long getExternalAvailableSpaceInMB() {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() / (1024 * 1024);
        }
    }
}
