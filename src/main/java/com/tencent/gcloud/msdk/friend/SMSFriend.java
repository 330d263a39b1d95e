/*
 * Implements IFriend for SMS. Only sendMessage with type 10000 does real work: it opens the
 * device's SMS composer through ACTION_SENDTO, with the request's desc as the message body. share,
 * sendToGameCenter, addFriend and queryFriends each answer through IT.onPluginRetCallback with
 * code 7 and their own method ID. The two capability checks always return false. Each callback
 * goes to the caller's observerId, except queryFriends, which has no observer parameter and uses
 * 202.
 */
package com.tencent.gcloud.msdk.friend;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendRet;
import com.tencent.gcloud.msdk.core.friend.IFriend;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSFriend implements IFriend {

    private static final String SMS_URI = "smsto:";
    private static final String BODY_KEY = "sms_body";
    /**
     * Used both as the plugin report type in the constructor and as the log type in sendMessage.
     */
    private final String SMS_FRIEND_REPORT_TYPE = "SMSFriend";

    public SMSFriend(String seqId){
        MSDKLog.d("[ "+seqId+" ] SMSFriend initialize");
        IT.reportPlugin("5.27.001", SMS_FRIEND_REPORT_TYPE, "5.27.001", seqId, null);
    }

    /**
     * 发送短信, 只支持文本类型(10000)
     */
     @Override
     public void sendMessage(MSDKFriendReqInfo reqInfo, String uniPlatCode, int observerId)
     {
         // Checked before reqInfo.toString() in the log below, and answered with code 11.
         if(reqInfo == null)
         {
             IT.onPluginRetCallback(observerId, new MSDKRet(212, 11, 1, "execute MSDKPlatform.initialize() first"), uniPlatCode);
             MSDKLog.e("[ "+uniPlatCode+" ] SMS sendMessage failed, reqInfo is null");
             return;
         }
         MSDKLog.d("[ "+uniPlatCode+" ] SMS sendMessage with args reqInfo : " + reqInfo.toString()
                 + ", observerId : " + observerId);

         Activity activity = MSDKPlatform.getActivity();
         // A missing activity is reported with code 17, the same code SMSSendText uses.
         if(activity == null)
         {
             IT.onPluginRetCallback(observerId, new MSDKRet(212, 17, 1, "execute MSDKPlatform.initialize() first"), uniPlatCode);
             MSDKLog.e("[ "+uniPlatCode+" ] SMS sendMessage failed, execute MSDKPlatform.initialize() first");
             return;
         }

         // Only text messages of type 10000 are handled; any other type gets code 7.
         switch (reqInfo.type)
         {
             case 10000:
             {
                 SMSSendText(reqInfo, observerId, uniPlatCode);
                 break;
             }
             default:
             {
                 IT.onPluginRetCallback(observerId, new MSDKRet(212, 7, -1, "sendMessage type is not support"), uniPlatCode);
                 MSDKLog.e("[ "+uniPlatCode+" ] SMS send type = " + reqInfo.type + " is not support ");
                 break;
             }
         }

         // Runs after both switch branches, including the unsupported type, but not after the
         // early returns above.
         IT.reportLog(SMS_FRIEND_REPORT_TYPE,
                 uniPlatCode,
                 "{\"method\":\"sendMessage\"}");

     }

     /**
      * Public, so it can be called without sendMessage's null checks; reqInfo must be non-null, or
      * the log line throws.
      */
     public void SMSSendText(MSDKFriendReqInfo reqInfo, int observerId, String uniPlatCode)
     {
         MSDKLog.d("[ "+uniPlatCode+" ] SMSSendText with args reqInfo : " + reqInfo.toString() + ", observerId : " + observerId);

         // No number follows the scheme, so the composer opens with no recipient and the user
         // chooses one.
         Uri uri = Uri.parse(SMS_URI);
         Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         // sms_body is the extra that SMS apps read for prefilled text, here taken from
         // reqInfo.desc.
         intent.putExtra(BODY_KEY, reqInfo.desc);

         // Fetched again because this method can be reached directly, without sendMessage's
         // activity check.
         Activity context = MSDKPlatform.getActivity();

         if(context != null)
         {
             // Success is reported as soon as the SMS app is opened, not when a message is
             // actually sent. A device with no SMS app gets code 15, as a missing app does.
             try {
                 context.startActivity(intent);
             } catch (ActivityNotFoundException e) {
                 MSDKLog.e("[ "+uniPlatCode+" ] SMSSendText failed, no app handles SMS");
                 IT.onPluginRetCallback(observerId, new MSDKRet(212, 15, 1, "no app handles SMS"), uniPlatCode);
                 return;
             }
             MSDKLog.d("[ "+uniPlatCode+" ] SMSSendText success ");
             IT.onPluginRetCallback(observerId, new MSDKRet(212, 0, 1), uniPlatCode);
         }
         else
         {
             MSDKLog.e("[ "+uniPlatCode+" ] SMSSendText failed, execute MSDKPlatform.initialize() first!");
             // Same code 17 as in sendMessage, but sent without a message string.
             IT.onPluginRetCallback(observerId, new MSDKRet(212, 17, 1), uniPlatCode);
         }
     }

    @Override
    public boolean isBackendSupported(int type, int opencall, String uniPlatCode) {
        MSDKLog.d("[ "+uniPlatCode+" ] SMSFriend isBackendSupported returns false");
        // Returns false for every type and opencall value.
        return false;
    }

    @Override
    public boolean needOpenid2Uid(int type, MSDKFriendReqInfo reqInfo, String uniPlatCode) {
        MSDKLog.d("[ "+uniPlatCode+" ] SMSFriend needOpenid2Uid returns false");
        return false;
    }

    // SMS share is not supported
    @Override
    public void share(MSDKFriendReqInfo reqInfo, String uniPlatCode, int observerId) {
        MSDKLog.d("[ "+uniPlatCode+" ] SMS share is not support");
        // 211 is the share method ID, the same one InstagramFriend uses, and 7 is the "not
        // supported" code used across this class.
        IT.onPluginRetCallback(observerId, new MSDKRet(211, 7), uniPlatCode);
    }

    // SMS sendToGameCenter is not supported
    @Override
    public void sendToGameCenter(MSDKFriendReqInfo reqInfo, String uniPlatCode, int observerId) {
        MSDKLog.d("[ "+uniPlatCode+" ] SMS sendToGameCenter is not support");
        IT.onPluginRetCallback(observerId, new MSDKRet(215, 7), uniPlatCode);
    }

    // SMS addFriend is not supported
    @Override
    public void addFriend(MSDKFriendReqInfo reqInfo, String uniPlatCode, int observerId) {
        MSDKLog.d("[ "+uniPlatCode+" ] SMS addFriend is not support");
        IT.onPluginRetCallback(observerId, new MSDKRet(214, 7), uniPlatCode);
    }

    /**
     * SMS friend list is not provided by the SDK; always reports not supported
     *
     * @param myOpenId open id of user
     * @param startIndex start index of friend list
     * @param limitCnt limit number of friend to query
     * @param isFirstCall whether is first called
     * @param uniPlatCode code of request
     * @param extInfo extra information
     */
    @Override
    public void queryFriends(String myOpenId,
                             int startIndex,
                             int limitCnt,
                             boolean isFirstCall,
                             String uniPlatCode,
                             String extInfo)
    {
        MSDKLog.d("[ "+uniPlatCode+" ] SMS queryFriends support by sever not SDK");
        // If the constructor throws JSONException, friendRet stays null and the callback below
        // receives null.
        MSDKFriendRet friendRet = null;
        try {
            friendRet = new MSDKFriendRet(new JSONObject());
            // These fields are set after construction, so they replace whatever the empty JSON
            // object produced.
            friendRet.retCode = 7;
            friendRet.retMsg = IT.getRetMsg(friendRet.retCode);
            friendRet.methodNameID = 213;
        } catch (JSONException e) {
            MSDKLog.e("[ "+uniPlatCode+" ] SMS queryFriends json exception, e = " + e.getMessage());
        }
        // Observer 202 is fixed because this method takes no observerId parameter.
        IT.onPluginRetCallback(202, friendRet, uniPlatCode);
    }
}
