/*
 * Declares what a crash channel offers after init: leveled log lines, a user id and named values
 * for reports, and exception reports that carry a base map.
 */
package com.tencent.gcloud.msdk.core.crash;

import java.util.HashMap;

/**
 * A crash channel, loaded by class name.
 */
public interface CrashInterface {
    void init();

    void logInfo(int logLevel, String section, String message);

    void setUserValue(String valueName, String value);

    void setUserId(String userId);

    void reportException(int errorCode, String errorMessage, String errorDetail, String sessionId, HashMap<String, String> aBaseMap);
}
