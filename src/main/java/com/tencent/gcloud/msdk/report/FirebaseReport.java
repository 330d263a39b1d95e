/*
 * Sends events to Firebase Analytics through the reporting interface. init stores a static
 * FirebaseAnalytics instance, which reportEvent, getInstanceID and enableReport all use; before
 * init, each of them logs and does nothing, or returns "". Push tokens are not used.
 */
package com.tencent.gcloud.msdk.report;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Map;

public class FirebaseReport implements ReportInterface {

    private static final String MSDK_FIREBASE_CHANNEL = "Firebase";
    private static final String DEFAULT_EVENT_NAME = "default_event";
    private static final String MSDK_DEFAULT_DISABLE_REPORT_LIST = "MSDK_DEFAULT_DISABLE_REPORT_LIST";

    /**
     * Static and public, so all instances share it; null until init runs.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void init() {
        MSDKLog.d("Firebase Report init start");
        // Needs MSDKPlatform.getActivity() to be set, since its application context is taken here.
        FirebaseReport.mFirebaseAnalytics = FirebaseAnalytics.getInstance(MSDKPlatform.getActivity().getApplicationContext());
        IT.reportPlugin("5.34.000", MSDK_FIREBASE_CHANNEL, null, null, "{\"channel\":\"FirebaseReport\"}");
    }

    @Override
    public void setPushToken(String caller, String token) {
        MSDKLog.d("[ " + caller + " ] Firebase push token, not need");
    }

    @Override
    public void reportEvent(String caller, String eventName, HashMap<String, String> params, boolean RealTime, String extra) {
        MSDKLog.d("[" + caller + "] reportEvent eventName : " + eventName
                + ", isRealTime : " + RealTime + ", params : " + (params != null? params.toString() : "NULL") + " extraJson : " + extra);

        // A null or empty name is replaced with "default_event" rather than being dropped.
        if (!IT.isNonEmpty(eventName)) {
            eventName = DEFAULT_EVENT_NAME;
        }

        // Null params give an empty Bundle; all values are stored as strings.
        Bundle params2Bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                params2Bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        if (mFirebaseAnalytics == null) {
            MSDKLog.e("Firebase cannot reportEvent, init first please");
        } else {
            mFirebaseAnalytics.logEvent(eventName, params2Bundle);
        }
    }

    @Deprecated
    public String getInstanceID(String caller) {
        MSDKLog.d("[ " + caller + "] getInstanceID invoked");
        // Stays "" when init has not run.
        String resultString = "";

        if (mFirebaseAnalytics != null) {
            resultString = mFirebaseAnalytics.getFirebaseInstanceId();
        } else {
            MSDKLog.d("[ " + caller + "] MSDKFirebase must initialize first, return empty value");
        }

        MSDKLog.d("[ " + caller + "] MSDKFirebase getInstanceID is: " + resultString);
        return resultString;
    }

    public void enableReport(boolean enable) {
        if (mFirebaseAnalytics == null) {
            MSDKLog.e("invalid enableReport because Firebase plugin not initialized");
            return;
        }

        MSDKLog.d("enable FirebaseReport: " + enable);
        // Turns Firebase Analytics collection on or off; this class does not save the switch
        // itself.
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(enable);
    }
}
