/*
 * Connects the reporting interface to the AppsFlyer SDK. init sets debug logging, uses the login
 * openID as the customer user id, optionally passes IMEI and Android ID, registers the Firebase
 * sender id as the uninstall token, and starts the SDK on the UI thread unless AppsFlyer is in the
 * default-disabled list and has not been switched on. reportEvent updates the customer user id
 * whenever the openID has changed and then logs the event. enableReport stops or starts the SDK
 * and saves the switch in SharedPreferences, where init reads it back. Most paths dereference
 * MSDKPlatform.getActivity(), so platform initialization must come first.
 */
package com.tencent.gcloud.msdk.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerReport implements ReportInterface {

    /**
     * Preferences file shared by init, which reads the switch, and enableReport, which writes it.
     */
    private static final String MSDK_REPORT_SWITCH_SP = "msdk_report_sp";
    private static final String MSDK_APPSFLYER_CHANNEL = "AppsFlyer";
    private static final String MSDK_APPSFLYER_DEBUG = "AppsFlyer";
    private static final String MSDK_APPSFLYER_KEY = "APPSFLYER_APP_KEY_ANDROID";
    private static final String MSDK_APPSFLYER_IMEI_ENABLE = "APPSFLYER_APP_IMEI_ENABLE";
    private static final String MSDK_APPSFLYER_ANDROID_ID_ENABLE = "APPSFLYER_APP_ANDROID_ID_ENABLE";
    private static final String MSDK_FIREBASE_SENDER_ID = "FIREBASE_SENDER_ID";

    private static String MSDK_APPSFLYER_REPORT_ENABLE = "MSDK_APPSFLYER_REPORT_ENABLE";
    private static final String MSDK_DEFAULT_DISABLE_REPORT_LIST = "MSDK_DEFAULT_DISABLE_REPORT_LIST";

    /**
     * The openID last given to AppsFlyer as the customer user id; "" when nobody is logged in.
     */
    private String mOpenId = "";

    @Override
    public void init() {
        MSDKLog.d("AppsFlyerStat init...");

        boolean isDebug = IT.getDebugConfig(MSDK_APPSFLYER_DEBUG, false);
        AppsFlyerLib.getInstance().setDebugLog(isDebug);
        final String appsFlyerKey = IT.getConfig(MSDK_APPSFLYER_KEY, "");
        mOpenId = getOpenId();
        AppsFlyerLib.getInstance().setCustomerUserId(mOpenId);

        // getActivity() is dereferenced here, so it must already be set when init runs.
        Context mContext = MSDKPlatform.getActivity().getApplicationContext();
        // IMEI reporting defaults to off and Android ID reporting to on; each value is passed only
        // when non-empty.
        boolean enableImei = IT.getConfig(MSDK_APPSFLYER_IMEI_ENABLE, false);
        if (enableImei) {
            String imei = IT.getIMEI(mContext);
            if (IT.isNonEmpty(imei)) {
                AppsFlyerLib.getInstance().setImeiData(imei);
                MSDKLog.d("AppsFlyerStat imei is : " + imei);
            }
        }
        boolean enableAndroidId = IT.getConfig(MSDK_APPSFLYER_ANDROID_ID_ENABLE, true);
        if (enableAndroidId) {
            String androidId = IT.getAndroidId(mContext);
            if (IT.isNonEmpty(androidId)) {
                AppsFlyerLib.getInstance().setAndroidIdData(androidId);
                MSDKLog.d("AppsFlyerStat androidId is : " + androidId);
            }
        }
        // The sender id is the uninstall token at init; setPushToken later replaces it with the
        // real push token.
        final String senderId = IT.getConfig(MSDK_FIREBASE_SENDER_ID, "");
        if (IT.isNonEmpty(senderId)) {
            MSDKLog.d("firebase sender id is " + senderId);
            AppsFlyerLib.getInstance().updateServerUninstallToken(MSDKPlatform.getActivity(), senderId);
        } else {
            MSDKLog.d("firebase sender id is empty");
        }

        MSDKLog.d("AppsFlyer key is : " + appsFlyerKey);

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                MSDK_REPORT_SWITCH_SP, Context.MODE_PRIVATE);
        boolean enableAppsFlyerReport = sharedPreferences.getBoolean(MSDK_APPSFLYER_REPORT_ENABLE, false);
        // Start rule: AppsFlyer not in the disable list starts it; if it is in the list, it starts
        // only after an earlier enableReport(true) stored true.
        if (!IT.isInConfigList(MSDK_APPSFLYER_CHANNEL, MSDK_DEFAULT_DISABLE_REPORT_LIST) || enableAppsFlyerReport) {
            if (MSDKPlatform.getActivity() != null) {
                try {
                    // start runs on the UI thread; an error while posting is logged and init
                    // carries on.
                    MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppsFlyerLib.getInstance().start(MSDKPlatform.getActivity(), appsFlyerKey);
                            MSDKLog.d("AppsFlyerLib.getInstance().start : " + appsFlyerKey);
                        }
                    });
                } catch (Exception e) {
                    MSDKLog.e("appsflyer start tracking error, message : " + e.getMessage());
                }
            } else {
                MSDKLog.e("must execute MSDKPlatform.initialize() first !!!");
            }
        }

        // The SDK version is reported whether or not start ran.
        String version = AppsFlyerLib.getInstance().getSdkVersion();
        MSDKLog.d("appsflyer version is : " + version);
        IT.reportPlugin("5.31.000", MSDK_APPSFLYER_CHANNEL, version, null, null);
    }

    @Override
    public void setPushToken(String caller, String token) {
        MSDKLog.d("[ " + caller + " ] AppsFlyer push token : " + token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(MSDKPlatform.getActivity(), token);
    }

    @Override
    public void reportEvent(String caller, String eventName, HashMap<String, String> params, boolean RealTime, String extra) {
        MSDKLog.d("[" + caller + "] AppsFlyer SDK is stopped : " + AppsFlyerLib.getInstance().isStopped());
        MSDKLog.d("[" + caller + "] reportEvent eventName : " + eventName
                + ", isRealTime : " + RealTime + ", params : " + (params != null? params.toString() :"NULL") + " extraJson : " + extra);

        String currentOpenId = getOpenId();
        // For example, after a login that follows init, mOpenId "" differs from "abc", so the
        // customer user id becomes "abc" before this event is logged.
        if (!mOpenId.equals(currentOpenId)) {
            MSDKLog.d("[" + caller + "] openid is different from origin, set new customerUserID, origin openid : " + mOpenId + ", new openid : " + currentOpenId);
            AppsFlyerLib.getInstance().setCustomerUserId(currentOpenId);
            mOpenId = currentOpenId;
        }

        // Copied into a Map<String, Object> for logEvent; null params send an empty map.
        Map<String, Object> values = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
        }
        AppsFlyerLib.getInstance().logEvent(MSDKPlatform.getActivity().getApplicationContext(), eventName, values);
    }

    /**
     * Never returns null: it returns "" when there is no login result or its openID is empty.
     */
    private String getOpenId() {
        String openId = null;
        MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
        if (loginRet != null && IT.isNonEmpty(loginRet.openID)) {
            openId = loginRet.openID;
        }
        if (openId == null) {
            openId = "";
        }
        return  openId;
    }

    public void enableReport(boolean enable) {
        if (MSDKPlatform.getActivity().getApplicationContext() != null) {
            MSDKLog.d("enable AppsFlyerReport: " + enable);

            final String appsFlyerKey = IT.getConfig(MSDK_APPSFLYER_KEY, "");
            // stop(!enable): disabling stops the SDK; enabling clears the stop and then starts it
            // again below.
            AppsFlyerLib.getInstance().stop(!enable, MSDKPlatform.getActivity().getApplicationContext());
            if (enable) {
                if (MSDKPlatform.getActivity() != null) {
                    try {
                        MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppsFlyerLib.getInstance().start(MSDKPlatform.getActivity(), appsFlyerKey);
                                MSDKLog.d("AppsFlyerLib.getInstance().start : " + appsFlyerKey);
                            }
                        });
                    } catch (Exception e) {
                        MSDKLog.e("appsflyer start tracking error, message : " + e.getMessage());
                    }
                } else {
                    MSDKLog.e("must execute MSDKPlatform.initialize() first !!!");
                }
            }

            Context mContext = MSDKPlatform.getActivity().getApplicationContext();
            SharedPreferences sharedPreferences = mContext.getSharedPreferences(MSDK_REPORT_SWITCH_SP,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor spEditor = sharedPreferences.edit();
            spEditor.putBoolean(MSDK_APPSFLYER_REPORT_ENABLE, enable);
            // commit writes synchronously, so the next init sees the new switch.
            spEditor.commit();
        } else {
            MSDKLog.e("invalid enable AppsFlyerReport because MSDK or AppsFlyer not initialized");
        }
    }
}
