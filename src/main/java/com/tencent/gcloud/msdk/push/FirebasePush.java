/*
 * Adapts Firebase Cloud Messaging to the PushInterface contract. The constructor and registerPush
 * both make sure a FirebaseApp named MSDK_LABEL exists, and every Firebase call here goes through
 * that named app. registerPush fetches the device token asynchronously, and the tag methods
 * subscribe to or unsubscribe from topics of the same name. Replies go to IT.onPluginRetCallback
 * with 501 and the caller's seqID from registration, unregistration, tags and accounts; a rejected
 * local notification also replies, while local scheduling and clearing otherwise just hand off to
 * LocalPushHelper. A successful token fetch sets the persisted flag that addLocalNotification
 * checks, and unregisterPush clears it, so local notifications are accepted only between those two
 * calls.
 */
package com.tencent.gcloud.msdk.push;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.push.MSDKLocalNotification;
import com.tencent.gcloud.msdk.core.push.PushInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.List;

/**
 * MSDK Firebase推送
 */
public class FirebasePush implements PushInterface {
    /**
     * Name of the FirebaseApp this class creates and later fetches with FirebaseApp.getInstance,
     * kept apart from the default app.
     */
    private static final String MSDK_LABEL = "MSDK";
    private static final String FIREBASE_LOCAL_LABEL = "firebase_local_push";

    public FirebasePush() {
        MSDKLog.d("FirebasePush start");
        // Runs again at the start of registerPush; if no Activity exists at construction time,
        // that later call is the next chance to create the app.
        initFirebase();
        IT.reportPlugin("5.34.000", "Firebase", null, null, "{\"channel\":\"FirebasePush\"}");
    }

    private void initFirebase() {
        MSDKLog.d("initFirebase start");

        // Without an Activity there is no Context for reading options or creating the app, so
        // initialization is skipped and FirebaseApp.getInstance(MSDK_LABEL) keeps failing until a
        // later call succeeds.
        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("init Firebase error, MSDKPlatform.getActivity() is null");
            return;
        }

        // Read from the application's resources outside the try block, so only the initializeApp
        // call below is guarded.
        FirebaseOptions options = FirebaseOptions.fromResource(MSDKPlatform.getActivity().getApplicationContext());
        List<FirebaseApp> firebaseApps = FirebaseApp.getApps(MSDKPlatform.getActivity().getApplicationContext());
        boolean firebaseInitialed = false;
        // initializeApp throws if an app with the same name already exists, so this scan over all
        // existing apps makes repeated calls harmless no-ops.
        for (FirebaseApp firebaseApp : firebaseApps) {
            if (MSDK_LABEL.equals(firebaseApp.getName())) {
                firebaseInitialed = true;
            }
        }
        try {
            if (!firebaseInitialed) {
                FirebaseApp firebaseApp = FirebaseApp.initializeApp(MSDKPlatform.getActivity().getApplicationContext(), options, MSDK_LABEL);
                if (firebaseApp != null) {
                    MSDKLog.d("FirebaseApp app : " + firebaseApp.toString());
                } else {
                    MSDKLog.e("FirebaseApp is null");
                }
            } else {
                MSDKLog.d("Firebase already initialized");
            }
        } catch (Exception e) {
            // Failures are only logged, and callers see them later when
            // FirebaseApp.getInstance(MSDK_LABEL) fails in registerPush or handleTag.
            MSDKLog.d("init Firebase error : " + e.getMessage());
        }
    }

    @Override
    public void registerPush(String channelType, final String seqID) {
        MSDKLog.d(" [ " + seqID + " ] " + "register with " + channelType);
        // Re-initializes first, so a registration that follows a failed constructor-time init can
        // still find the named app.
        initFirebase();
        try {
            // getToken is asynchronous, so the result is reported from the listener. The catch
            // below only covers failures in getting the app or starting the request, such as the
            // named app not existing.
            FirebaseApp.getInstance(MSDK_LABEL).get(FirebaseMessaging.class).getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        // A failed token fetch replies with codes 9999 and -1 and the same
                        // methodNameID 511 as success, so only the seqID ties the reply to this
                        // request.
                        MSDKLog.d("Firebase registration fail with error : " + task.getException().getMessage());
                        MSDKRet ret = new MSDKRet(9999, -1, "Firebase registration failed");
                        ret.methodNameID = 511;
                        IT.onPluginRetCallback(501, ret, seqID);
                        return;
                    }
                    String token = task.getResult();
                    MSDKLog.d("Firebase token : " + token);
                    // Setting the flag before the success reply is what lets addLocalNotification
                    // accept requests from this point on.
                    LocalPushHelper.enableLocalPush(MSDKPlatform.getActivity().getApplicationContext(), true);
                    MSDKRet ret = new MSDKRet(0, 0, "");
                    ret.methodNameID = 511;
                    // The token is spliced in by string concatenation, so token abc gives
                    // {"pushToken":"abc"}.
                    ret.extraJson = "{\"pushToken\":\"" + token + "\"}";
                    IT.onPluginRetCallback(501, ret, seqID);
                }
            });
        } catch (Exception e) {
            MSDKRet ret = new MSDKRet(-1, -1, e.getMessage());
            ret.methodNameID = 511;
            IT.onPluginRetCallback(501, ret, seqID);
        }
    }

    @Override
    public void unregisterPush(final String seqID) {
        MSDKLog.d(" [ " + seqID + " ] " + "unregisterPush start");
        // Only the local-push flag is cleared, so addLocalNotification rejects requests until
        // registerPush succeeds again; no Firebase call is made.
        LocalPushHelper.enableLocalPush(MSDKPlatform.getActivity().getApplicationContext(), false);
        // The reply always carries code 7 with methodNameID 512.
        MSDKRet ret = new MSDKRet(7, -1, "");
        ret.methodNameID = 512;
        IT.onPluginRetCallback(501, ret, seqID);
    }

    @Override
    public void setTag(final String tag, final String seqID) {
        MSDKLog.d(" [ " + seqID + " ] " + "setTag with " + tag);
        handleTag(false, tag, seqID);
    }

    @Override
    public void deleteTag(final String tag, final String seqID) {
        MSDKLog.d(" [ " + seqID + " ] " + "deleteTag with " + tag);
        handleTag(true, tag, seqID);
    }

    @Override
    public void addLocalNotification(MSDKLocalNotification notification, String seqID) {
        MSDKLog.d(" [ " + seqID + " ] " + "addLocalNotification start");
        // 本地推送需在注册Firebase推送成功之后才能添加
        if (!LocalPushHelper.checkEnableLocalPush(MSDKPlatform.getActivity().getApplicationContext())) {
            MSDKLog.d("must register Firebase push before addLocalNotification to Firebase channel");
            // A rejection replies with code 17 and no methodNameID. An accepted request sends no
            // reply from this method, and the boolean that AddLocalNotification returns is not
            // passed on.
            IT.onPluginRetCallback(
                    501,
                    new MSDKRet(17, -1, "\"must register Firebase push before addLocalNotification to Firebase channel"),
                    seqID);
        } else {
            LocalPushHelper.AddLocalNotification(MSDKPlatform.getActivity().getApplicationContext(), notification);
        }
    }

    @Override
    public void clearLocalNotifications(String seqID) {
        MSDKLog.d(" [ " + seqID + " ] " + "clearLocalNotifications start");
        // WorkManager's cancelAllWork is used underneath, so every unfinished job of the app is
        // cancelled, not only notifications.
        LocalPushHelper.ClearLocalNotifications(MSDKPlatform.getActivity().getApplicationContext());
    }

    @Override
    public void setAccount(String account, String seqID) {
        MSDKLog.d(" [ " + seqID + " ] " + "setAccount start, account : " + account);
        // Makes no Firebase call and replies with code 7 and methodNameID 520; deleteAccount does
        // the same with 521.
        MSDKRet ret = new MSDKRet(7, -1, "");
        ret.methodNameID = 520;
        IT.onPluginRetCallback(501, ret, seqID);
    }

    @Override
    public void deleteAccount(String account, String seqID) {
        MSDKLog.d(" [ " + seqID + " ] " + "deleteAccount start, account : " + account);
        MSDKRet ret = new MSDKRet(7, -1, "");
        ret.methodNameID = 521;
        IT.onPluginRetCallback(501, ret, seqID);
    }

    /**
     * Shared by setTag (isDel false, methodNameID 513) and deleteTag (isDel true, 514); each tag
     * maps to a Firebase topic of the same name.
     */
    private void handleTag(boolean isDel, final String tag, final String seqID) {
        MSDKLog.d(" [ " + seqID + " ] " + "handleTag start, isDel : " + isDel + ", tag : " + tag);
        // Starts as a success reply. The error branches overwrite only retCode (11) and retMsg,
        // leaving methodNameID unset.
        MSDKRet ret = new MSDKRet(0, -1, "");
        if (IT.isNonEmpty(tag)) {
            MSDKLog.d("tag is : " + tag + (isDel ? ", delete topic" : ", subscribe topic"));
            try {
                if (isDel) {
                    // The Task returned by the topic call is not observed, so the reply below is
                    // sent as soon as the request is made.
                    FirebaseApp.getInstance(MSDK_LABEL).get(FirebaseMessaging.class).unsubscribeFromTopic(tag);
                    ret.methodNameID = 514;
                } else {
                    FirebaseApp.getInstance(MSDK_LABEL).get(FirebaseMessaging.class).subscribeToTopic(tag);
                    ret.methodNameID = 513;
                }
            } catch (IllegalArgumentException e) {
                MSDKLog.d("Firebase handleTag error " + e.getMessage());
                ret.retCode = 11;
                ret.retMsg = "Firebase handleTag error " + e.getMessage();
            }
        } else {
            MSDKLog.d("Firebase handleTag failed for tag is empty or null");
            ret.retCode = 11;
            ret.retMsg = "Firebase handleTag failed for tag is empty or null";
        }
        IT.onPluginRetCallback(501, ret, seqID);
    }
}
