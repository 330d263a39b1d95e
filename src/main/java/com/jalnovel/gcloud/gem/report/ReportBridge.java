/*
 * Builds and sends report events through JniWrapper using a token handle: getEventToken creates
 * the event, add attaches key-value pairs, report sends it and recycleEventToken destroys it. add
 * routes each key by name. Known numeric keys go out as long values under fixed integer IDs, and
 * known text keys go out as strings under fixed IDs. Any other key is sent under its own name.
 */
package com.jalnovel.gcloud.gem.report;

import android.text.TextUtils;

import com.jalnovel.gcloud.gem.jni.JniWrapper;
import com.jalnovel.gcloud.gem.utils.Logger;

import java.util.HashMap;
import java.util.Map;

final class ReportBridge {

    /**
     * Numeric-valued keys use IDs in the 1001xx range, and string-valued keys use the 110xxx
     * ranges.
     */
    public interface GCLoudCoreEventKeyID {
        int RESULT_CODE = 100100;
        int ERROR_CODE = 100101;
        int SECOND_ERROR_CODE = 100102;
        int METHOD_TYPE = 100103;
        int SESSION_ID = 100104;
        int DURATION = 100105;

        int GCLOUD_VERSION = 110000;
        int GCLOUD_CORE_VERSION = 110001;
        int ACCOUNT_ID = 110002;

        int COMPONENT_NAME = 110100;
        int COMPONENT_VERSION = 110101;
        int METHOD_NAME = 110102;
        int METHOD_PARAMS = 110103;
        int RESULT_DATA = 110104;
        int ERROR_MSG = 110105;
        int SECOND_ERROR_MSG = 110106;
    }

    /**
     * Keys whose value must be a decimal long. The double-brace initializer creates an anonymous
     * HashMap subclass.
     */
    private static final Map<String, Integer> LONG_VALUE_KEY_ID_MAP = new HashMap<String, Integer>(6) {{
        put("resultCode", GCLoudCoreEventKeyID.RESULT_CODE);
        put("errorCode", GCLoudCoreEventKeyID.ERROR_CODE);
        put("secondErrorCode", GCLoudCoreEventKeyID.SECOND_ERROR_CODE);
        put("methodType", GCLoudCoreEventKeyID.METHOD_TYPE);
        put("sessionID", GCLoudCoreEventKeyID.SESSION_ID);
        put("duration", GCLoudCoreEventKeyID.DURATION);
    }};

    private static final Map<String, Integer> STR_VALUE_KEY_ID_MAP = new HashMap<String, Integer>(10) {{
        put("gCloudVersion", GCLoudCoreEventKeyID.GCLOUD_VERSION);
        put("gCloudCoreVersion", GCLoudCoreEventKeyID.GCLOUD_CORE_VERSION);
        put("accountID", GCLoudCoreEventKeyID.ACCOUNT_ID);
        put("componentName", GCLoudCoreEventKeyID.COMPONENT_NAME);
        put("componentVersion", GCLoudCoreEventKeyID.COMPONENT_VERSION);
        put("methodName", GCLoudCoreEventKeyID.METHOD_NAME);
        put("methodParams", GCLoudCoreEventKeyID.METHOD_PARAMS);
        put("resultData", GCLoudCoreEventKeyID.RESULT_DATA);
        put("errorMsg", GCLoudCoreEventKeyID.ERROR_MSG);
        put("secondErrorMsg", GCLoudCoreEventKeyID.SECOND_ERROR_MSG);
    }};


    /**
     * Only add checks for this value; report and recycleEventToken pass any token straight to
     * JniWrapper.
     */
    public static final long INVALID_EVENT_TOKEN = 0;

    public static long getEventToken(final int env, final String eventName) {
        Logger.d("ReportBridge.getEventToken(" + eventName + ")");
        return JniWrapper.createReportEvent(getEnvironment(env), eventName);
    }

    public static boolean add(long eventToken, String key, String value) {
        Logger.d("ReportBridge.add(" + key + ", " + value + ")");

        // A zero token, or a null or empty key, returns false without calling native code.
        if (INVALID_EVENT_TOKEN == eventToken || TextUtils.isEmpty(key)) {
            return false;
        }

        // For numeric keys the value must parse as a long: a null, empty or non-numeric value
        // makes Long.parseLong throw NumberFormatException to the caller.
        final String valueInternal = (null != value) ? value : "";

        // Example: add(t, "duration", "120") calls addIL(t, 100105, 120), add(t, "errorMsg", "x")
        // calls addIS(t, 110105, "x"), and add(t, "foo", "x") calls addSS(t, "foo", "x").
        if (LONG_VALUE_KEY_ID_MAP.containsKey(key)) {
            return JniWrapper.addIL(
                    eventToken, LONG_VALUE_KEY_ID_MAP.get(key), Long.parseLong(valueInternal));
        } else if (STR_VALUE_KEY_ID_MAP.containsKey(key)) {
            return JniWrapper.addIS(
                    eventToken, STR_VALUE_KEY_ID_MAP.get(key), valueInternal);
        } else {
            return JniWrapper.addSS(eventToken, key, valueInternal);
        }
    }

    public static boolean report(long eventToken) {
        Logger.d("ReportBridge.report()");

        return JniWrapper.report(eventToken);
    }

    public static boolean recycleEventToken(long eventToken) {
        Logger.d("ReportBridge.recycleEventToken()");

        return JniWrapper.destroyReportEvent(eventToken);
    }

    private static int getEnvironment(int env) {
        // Environments 1 to 3 pass through; any other value, such as 0 or 7, falls back to 1.
        switch (env) {
            case 1:
            case 2:
            case 3:
                return env;

            default:
                return 1;
        }
    }
}
