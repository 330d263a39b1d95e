/*
 * Sends one gsdk_init event through EventReporter.report with 3 as its first argument and logs
 * both values. The event carries the initialization cost in milliseconds and the debug flag, both
 * as strings.
 */
package com.jalnovel.gcloud.gem.utils;

import com.jalnovel.gcloud.gem.utils.event.EventReporter;

import java.util.HashMap;
import java.util.Map;

public final class GsdkInitReporter {

    public static void reportInit(int costMs, boolean debugMode) {

        Map<String, String> map = new HashMap<String, String>(2);
        map.put("create_time", String.valueOf(costMs));
        map.put("debug", String.valueOf(debugMode));
        Logger.d("create_time: " + costMs);
        Logger.d("debug: " + debugMode);
        EventReporter.report(3, "gsdk_init", map);
    }
}
