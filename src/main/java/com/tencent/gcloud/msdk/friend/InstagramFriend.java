/*
 * Instagram sharing built on SystemFriend's intent-based share. The parent's chooser intent is
 * pinned to Instagram's package. When package checking is on and Instagram is not installed, share
 * stops early and reports a failure through the plugin callback.
 */
package com.tencent.gcloud.msdk.friend;

import android.content.Intent;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.gcloud.msdk.api.MSDKRet;
import com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKDeviceInfo;
import com.tencent.gcloud.msdk.tools.MSDKLog;

public class InstagramFriend extends SystemFriend {
    private static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    private static final String INSTAGRAM_FRIEND_REPORT_TYPE = "InstagramFriend";
    private static final String ENABLE_PACKAGE_CHECK = "ENABLE_PACKAGE_CHECK";

    public InstagramFriend(String seqID) {
        super(seqID);

        // Reports this plugin's type and version each time an instance is constructed.
        IT.reportPlugin("5.27.001", INSTAGRAM_FRIEND_REPORT_TYPE, "5.27.001", seqID, null);
    }

    @Override
    protected void onIntentChooser(Intent intent)
    {
        // The parent fills in the intent first, and setPackage then narrows it so only Instagram
        // can handle it.
        super.onIntentChooser(intent);

        intent.setPackage(INSTAGRAM_PACKAGE_NAME);
    }

    /**
     * 分享到Instagram; 开启包检查且未安装Instagram时直接回调失败
     */
    @Override
    public void share(MSDKFriendReqInfo reqInfo, String uniPlatCode, int observerId)
    {
        // Package checking defaults to on when ENABLE_PACKAGE_CHECK is absent; setting it to false
        // skips the install check.
        if (IT.getConfig(ENABLE_PACKAGE_CHECK, true)
                && !MSDKDeviceInfo.isAppInstalled(MSDKPlatform.getActivity(), INSTAGRAM_PACKAGE_NAME))
        {
            // Returns before super.share, so no intent is started; code 15 is the same one
            // SMSFriend sends when no app can handle a request.
            IT.onPluginRetCallback(observerId, new MSDKRet(211, 15, -1, ""), uniPlatCode);
            return;
        }

        super.share(reqInfo, uniPlatCode, observerId);

        MSDKLog.d("Instagram share message finish");
    }
}
