/*
 * Bridges plugin calls to Firebase Analytics. The constructor gets the FirebaseAnalytics instance
 * from the current activity's application context and stores it in a static field that both plugin
 * methods read. getInstanceIDAsync reads the instance ID on a background thread and delivers it as
 * JSON through IT.onPluginRetCallback. setFirebaseUserId parses a userId from its JSON argument,
 * applies it and replies on the calling thread. Both methods return null, so results arrive only
 * through the callback, and both still send the same result object when no instance exists yet.
 */
package com.tencent.gcloud.msdk.extend;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.gcloud.msdk.api.extend.MSDKExtendRet;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseExtend {
    private static final String METHOD_NAME_GET_INSTANCE_ID_ASYNC = "getInstanceIDAsync";
    private static final String METHOD_NAME_SET_FIREBASE_USERID = "setFirebaseUserId";


    private static final String MSDK_FIREBASE_INSTANCE_ID = "instanceID";
    private static final String MSDK_FIREBASE_USER_ID_KEY = "userId";
    /**
     * Static, so it is shared by every instance, and each construction replaces it; it stays null
     * until a constructor has run.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    public FirebaseExtend(String seqID) {
        MSDKLog.d("[ "+seqID+"] Firebase Extend initialize");
        Activity context = MSDKPlatform.getActivity();
        // MSDKPlatform.getActivity() must be non-null here, or getApplicationContext() throws a
        // NullPointerException and the field stays unset.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    /**
     * 异步获取Firebase提供的InstanceID, 结果通过插件回调返回
     */
    public String getInstanceIDAsync(final String json, final String seqID) {
        MSDKLog.d("[ "+seqID+" ] getInstanceIDAsync invoked");

        // The caller gets null straight away, and the ID arrives later on this worker thread
        // through the plugin callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Left empty when the instance is missing, so the callback still fires, carrying
                // "instanceID": "".
                String instanceID = "";
                if(mFirebaseAnalytics != null){
                    instanceID = mFirebaseAnalytics.getFirebaseInstanceId();
                }else{
                    MSDKLog.d("[ "+seqID+"] MSDKFirebase must initialize first, return empty value");
                }
                MSDKLog.d("[ "+seqID+"] MSDKFirebase getInstanceIDAsync is: " + instanceID);
                MSDKExtendRet ret = new MSDKExtendRet(1111, 0, "Firebase", METHOD_NAME_GET_INSTANCE_ID_ASYNC);
                // This local shadows the json parameter and holds the reply, which looks like
                // {"instanceID":"<id>"} and is sent as the extraJson string.
                JSONObject json = new JSONObject();
                try {
                    json.put(MSDK_FIREBASE_INSTANCE_ID, instanceID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ret.extraJson = json.toString();
                IT.onPluginRetCallback(1101, ret, seqID);
            }
        }).start();
        return null;
    }

    /**
     * 设置Firebase的UserID值
     * @param json json字串, 字段"userId"为用户的userId值
     */
    public String setFirebaseUserId(String json, String seqID) {
        MSDKLog.d("[ "+seqID+" ] setFirebaseUserId invoked");

        // getJsonString returns "" for empty input, invalid JSON or a missing key, so a malformed
        // request sets an empty user ID instead of failing.
        String userId = getJsonString(json, MSDK_FIREBASE_USER_ID_KEY);
        if (userId == null)
            userId = "";

        // Any exception from setUserId is logged and swallowed, and the callback below still
        // reports the same result as on success.
        try {
            if(mFirebaseAnalytics != null) {
                mFirebaseAnalytics.setUserId(userId);
                MSDKLog.d("[ "+seqID+" ] mFirebaseAnalytics setUserId" + userId);
            }else{
                MSDKLog.d("[ "+seqID+"] MSDKFirebase must initialize first, return empty value");
            }
        } catch (Exception e) {
            MSDKLog.e("mFirebaseAnalytics setUserId fail : " + e.getMessage());
        }

        MSDKLog.d("[ "+seqID+"] MSDKFirebase setFirebaseUserId json is: " + json);
        MSDKExtendRet ret = new MSDKExtendRet(1111, 0, "Firebase", METHOD_NAME_SET_FIREBASE_USERID);
        IT.onPluginRetCallback(1101, ret, seqID);
        return null;
    }

    /**
     * Returns the key's value as a string, or "" when the input is null or empty, cannot be
     * parsed, or lacks the key; it never returns null. getString also coerces non-string values,
     * so {"userId":42} yields "42".
     */
    public static String getJsonString(String json, String key) {
        if (json == null || json.length() == 0)
            return "";

        try {
            JSONObject jsonObj = new JSONObject(json);
            if (jsonObj.has(key))
                return jsonObj.getString(key);

        } catch (JSONException e) {
            MSDKLog.e(e.getMessage());
        }

        return "";
    }
}
