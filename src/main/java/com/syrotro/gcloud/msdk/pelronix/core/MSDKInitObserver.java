package com.syrotro.gcloud.msdk.pelronix.core;

import com.tencent.gcloud.msdk.api.MSDKRet;

/**
 * Told when the SDK has finished its init.
 */
public interface MSDKInitObserver {
    void onInitCompleteNotify(MSDKRet ret);
}
