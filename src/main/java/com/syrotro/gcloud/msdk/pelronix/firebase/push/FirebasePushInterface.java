package com.syrotro.gcloud.msdk.pelronix.firebase.push;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Hears the pushes: remote messages, deleted messages, and local notifications posted (518) or
 * tapped (519).
 */
public interface FirebasePushInterface {
    void onMessageReceived(RemoteMessage remoteMessage);

    /**
     * Carries no data: the listener only learns that pending messages were dropped.
     */
    void onDeletedMessages();

    void onLocalPushCallback(String json, int type);
}
