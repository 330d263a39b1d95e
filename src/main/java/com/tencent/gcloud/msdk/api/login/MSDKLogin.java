package com.tencent.gcloud.msdk.api.login;

/**
 * The login kept for the plug-ins; the native core hands over each login result.
 */
public class MSDKLogin {
    /**
     * volatile, so a result set on one thread is seen by readers on any other. It is null until
     * the first login result arrives.
     */
    private static volatile MSDKLoginRet sLoginRet;

    public static MSDKLoginRet getLoginRet() {
        return sLoginRet;
    }

    public static void setLoginRet(MSDKLoginRet loginRet) {
        sLoginRet = loginRet;
    }
}
