package com.rallaria.pandora.srp.util;

import java.util.Locale;

public class DateUtil {
    /**
     * A recording's length as minutes and seconds, "mm:ss".
     */
    public static String getVideoRecordDuration(int seconds) {
        // Minutes are not capped at 59: 3725 s gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
