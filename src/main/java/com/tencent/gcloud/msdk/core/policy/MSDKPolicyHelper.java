package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.policy.MSDKPolicyLog;

/**
 * Reads the policy screen's own settings.
 */
public class MSDKPolicyHelper {
    /**
     * The meta-data of the activity context is, empty when it has none.
     */
    public static Bundle getMetaDataInActivity(Context context) {
        try {
            // The cast needs an Activity. Any other context throws ClassCastException, which is
            // caught and yields an empty Bundle, the same as an activity without meta-data.
            Bundle metaData = context.getPackageManager().getActivityInfo(
                    ((Activity) context).getComponentName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                return metaData;
            }
        } catch (Exception e) {
            MSDKPolicyLog.e("read activity meta-data failed : " + e);
        }
        return new Bundle();
    }
}
