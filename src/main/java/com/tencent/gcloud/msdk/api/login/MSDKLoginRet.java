package com.tencent.gcloud.msdk.api.login;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Result of a login: the player's openID.
 */
public class MSDKLoginRet extends MSDKRet {
    public String openID;

    public MSDKLoginRet(int methodNameID, int retCode, String openID) {
        // retMsg follows from retCode, and thirdCode is -1 because no third-party code is passed.
        super(methodNameID, retCode);
        this.openID = openID;
    }
}
