/*
 * Declares what a push channel must do: register or unregister the device, manage tags and account
 * bindings, and schedule or clear local notifications. Every call takes a sequence id.
 */
package com.tencent.gcloud.msdk.core.push;

import com.tencent.gcloud.msdk.api.push.MSDKLocalNotification;

/**
 * A push channel, loaded by class name.
 */
public interface PushInterface {
    void registerPush(String channelType, String seqID);

    void unregisterPush(String seqID);

    void setTag(String tag, String seqID);

    void deleteTag(String tag, String seqID);

    void addLocalNotification(MSDKLocalNotification notification, String seqID);

    void clearLocalNotifications(String seqID);

    void setAccount(String account, String seqID);

    void deleteAccount(String account, String seqID);
}
