/*
 * Firebase messaging service that turns each incoming remote message into an MSDKPushRet and
 * passes it to IT.onPluginRetCallback with 502. The notification body, if present, becomes the
 * notification text, and every data-payload pair is copied into a JSON object that is sent as
 * extraJson. onPushHandled does the packing and is public and static, so it can be called without
 * a service instance.
 */
package com.tencent.gcloud.msdk.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.gcloud.msdk.api.push.MSDKPushRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.gcloud.msdk.tools.NDKHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MSDK 处理Firebase推送通知的service
 */
public class FirebasePushReceiver extends FirebaseMessagingService {

    /**
     * Values placed in MSDKPushRet.type; only the foreground value is used in this class.
     */
    public static int FIREBASE_RECEIVE_IN_FOREGROUND = 0;
    public static int FIREBASE_RECEIVE_IN_BACKGROUND = 1;

    static {
        NDKHelper.loadSO();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        MSDKLog.d("FirebasePushReceiver onMessageReceived : " + remoteMessage.getFrom());
        String messageBody = "";
        // A data-only message has no notification part, which leaves the body empty.
        if (remoteMessage.getNotification() != null) {
            messageBody = remoteMessage.getNotification().getBody();
            MSDKLog.d("FirebasePushReceiver Message Notification Body: " + messageBody);
        }
        // 若存在data字段,则将其放入extraJson中
        JSONObject extraJson = new JSONObject();
        try {
            // Each data key becomes a top-level JSON string field, so data {score=10} gives
            // {"score":"10"}; an empty payload gives {}.
            if (remoteMessage.getData().size() > 0) {
                Map<String, String> data = remoteMessage.getData();
                MSDKLog.d("FirebasePushReceiver Message data payload: " + data);
                for (String item : data.keySet()) {
                    extraJson.put(item, data.get(item));
                }
            }
        } catch (JSONException e) {
            MSDKLog.e("FirebasePushReceiver build extraJson exception : " + e.getMessage());
        }

        // Every message handled here is reported with the foreground type and methodNameID 517.
        onPushHandled(FIREBASE_RECEIVE_IN_FOREGROUND, 517, messageBody, extraJson.toString());
    }

    @Override
    public void onDeletedMessages() {
        // Only logged; no callback is made when Firebase signals deleted messages.
        MSDKLog.d("FirebasePushReceiver onDeleteMessage");
    }

    public static void onPushHandled(int type, int methodID, String content, String extraJson) {
        MSDKLog.d("FirebasePushReceiver onPushHandled, type : " + type + ", content : " + content + ", methodID : " + methodID);
        MSDKPushRet ret = new MSDKPushRet(0);
        ret.type = type;
        ret.methodNameID = methodID;
        ret.notification = content;
        ret.extraJson = extraJson;
        // Each report gets a fresh sequence ID, because no caller request is tied to it.
        IT.onPluginRetCallback(502, ret, IT.createSequenceId());
    }
}
