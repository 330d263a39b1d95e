/*
 * Fetches two Firebase identifiers and hands each to a FirebaseExtendInterface callback instead of
 * returning it: the Analytics instance ID on a new background thread, and the Installations ID
 * from the Firebase task's completion listener. Both methods return null at once, so the result
 * arrives only through onSuccess or onFailure, which may run on another thread after the call has
 * returned.
 */
package com.syrotro.gcloud.msdk.pelronix.firebase.extend;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.syrotro.gcloud.msdk.pelronix.core.log.MSDKPIXLogger;

public class FireBaseExtend {

    public static String getInstanceIDAsync(final String seqID, final FirebaseAnalytics firebaseAnalytics, final String methodName, final FirebaseExtendInterface callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null analytics object is reported through onFailure on the new thread rather
                // than throwing in the caller.
                if (firebaseAnalytics != null) {
                    String instanceID = firebaseAnalytics.getFirebaseInstanceId();
                    callback.onSuccess(methodName, instanceID);
                } else {
                    callback.onFailure(methodName, "firebaseAnalytics is null");
                }
            }
        }).start();
        return null;
    }


    public static String getInstallationID(final String seqID, final String methodName, final FirebaseExtendInterface callback) {
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // Runs when the Installations task finishes, whether it succeeded or not.
                if (task.isSuccessful()) {
                    String installationID = task.getResult();
                    MSDKPIXLogger.d(seqID, "Installation ID: " + installationID);
                    callback.onSuccess(methodName, installationID);
                } else {
                    MSDKPIXLogger.e(seqID, "Unable to get Installation ID");
                    callback.onFailure(seqID, "Unable to get Installation ID");
                }
            }
        });
        return null;
    }

}
