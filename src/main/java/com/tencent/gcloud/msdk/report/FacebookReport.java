/*
 * Sends events to Facebook App Events through the reporting interface. init hands setup to
 * FacebookUtil with an empty argument, reportEvent logs an event once it has a name and a current
 * activity, and push tokens are ignored.
 */
package com.tencent.gcloud.msdk.report;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.gcloud.msdk.common.FacebookUtil;
import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FacebookReport implements ReportInterface {

    @Override
    public void init() {
        MSDKLog.d("Facebook Report init");
        FacebookUtil.initialize("");
    }

    @Override
    public void reportEvent(String caller, String eventName, HashMap<String, String> params, boolean RealTime, String extra) {
        MSDKLog.d("[ " + caller + " ] reportEvent eventName : " + eventName
                + ", isRealTime : " + RealTime + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extra);

        // A null or empty name is logged as an error and the event is dropped.
        if (IT.isEmpty(eventName)) {
            MSDKLog.e("[ " + caller + "] must specify the eventName");
            return;
        }

        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("[ "+ caller + "] must execute MSDKPlatform.initialize() first !!!");
            return;
        }

        // A new logger bound to the current activity is created on every call.
        AppEventsLogger logger = AppEventsLogger.newLogger(MSDKPlatform.getActivity());
        Iterator<Map.Entry<String, String>> itr;
        // Null or empty params use the overload with no parameters, so no empty Bundle is sent.
        if (params == null || params.size() == 0) {
            MSDKLog.d("[" + caller + "] Facebook report with eventName :  " + eventName + " and has no parameter");
            logger.logEvent(eventName);
        } else {
            MSDKLog.d("[" + caller + "] Facebook report with eventName : " + eventName + " and has parameters");
            itr = params.entrySet().iterator();
            Bundle paramBundle = new Bundle();
            while (itr.hasNext()) {
                Map.Entry<String, String> entry = itr.next();
                // Every value is stored as a string under its original key.
                paramBundle.putString(entry.getKey(), entry.getValue());
            }
            logger.logEvent(eventName, paramBundle);
        }
    }

    @Override
    public void setPushToken(String caller, String token) {
        MSDKLog.d("[ " + caller + " ] Facebook push token, not need");
    }
}
