/*
 * Turns the popup's single onComplete callback into onConfirm and onCancel, which subclasses
 * implement.
 */
package com.tencent.gcloud.msdk.core.policy;

import com.tencent.gcloud.msdk.core.popup.MSDKPopupCallbackProxy;

/**
 * The policy popup's answer: the player's confirm or cancel.
 */
public abstract class MSDKPolicyPopupCallbackProxy extends MSDKPopupCallbackProxy {
    @Override
    public void onComplete(int action, String message) {
        // Actions other than commit or cancel are ignored, and message is never used.
        if (action == ACTION_COMMIT) {
            onConfirm();
        } else if (action == ACTION_CANCEL) {
            onCancel();
        }
    }

    public abstract void onConfirm();

    public abstract void onCancel();
}
