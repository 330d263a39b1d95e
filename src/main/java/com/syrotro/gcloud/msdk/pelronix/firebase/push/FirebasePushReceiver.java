/*
 * Forwards each received Firebase remote message and each deleted-messages notice to a static
 * FirebasePushInterface set through setFirebasePushInterface; while none is set, both events are
 * dropped.
 */
package com.syrotro.gcloud.msdk.pelronix.firebase.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebasePushReceiver extends FirebaseMessagingService {

    private static FirebasePushInterface msdkFirebasePushInterface;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (msdkFirebasePushInterface != null) {
            msdkFirebasePushInterface.onMessageReceived(remoteMessage);
        }
    }


    @Override
    public void onDeletedMessages() {
        if (msdkFirebasePushInterface != null) {
            msdkFirebasePushInterface.onDeletedMessages();
        }
    }


    public static void setFirebasePushInterface(FirebasePushInterface callback) {
        msdkFirebasePushInterface = callback;
    }


}
