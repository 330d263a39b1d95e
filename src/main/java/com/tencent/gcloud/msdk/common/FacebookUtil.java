/*
 * Initialises the Facebook SDK at most once per process. The method is synchronized and checks
 * isInitialized first, then sets the app id and client token and starts the SDK with the
 * application context of the activity MSDKPlatform holds.
 */
package com.tencent.gcloud.msdk.common;

import com.facebook.FacebookSdk;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

/**
 * Starts the Facebook SDK once, with the given app id or else the one the config names.
 */
public class FacebookUtil {
    private static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";
    private static final String FACEBOOK_CLIENT_TOKEN = "FACEBOOK_CLIENT_TOKEN";

    public static synchronized void initialize(String appId) {
        if (FacebookSdk.isInitialized()) {
            return;
        }
        // A null or empty id falls back to FACEBOOK_APP_ID from MSDKConfig.ini, and to "" when
        // that key is absent.
        if (IT.isEmpty(appId)) {
            appId = IT.getConfig(FACEBOOK_APP_ID, "");
        }
        MSDKLog.d("Facebook initialize with app id : " + appId);
        FacebookSdk.setApplicationId(appId);
        FacebookSdk.setClientToken(IT.getConfig(FACEBOOK_CLIENT_TOKEN, ""));
        // Precondition: MSDKPlatform must already hold an activity, because its application
        // context is taken here.
        FacebookSdk.sdkInitialize(MSDKPlatform.getActivity().getApplicationContext());
    }
}
