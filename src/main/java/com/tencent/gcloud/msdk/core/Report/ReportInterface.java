package com.tencent.gcloud.msdk.core.Report;

import java.util.HashMap;

/**
 * A report channel (event analytics), loaded by class name.
 */
public interface ReportInterface {
    void init();

    void setPushToken(String caller, String token);

    /**
     * The interface puts no rule on realTime or extra; each channel reads them as it sees fit.
     */
    void reportEvent(String caller, String eventName, HashMap<String, String> params, boolean realTime, String extra);
}
