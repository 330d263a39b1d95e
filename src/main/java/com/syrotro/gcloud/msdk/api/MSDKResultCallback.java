package com.syrotro.gcloud.msdk.api;

/**
 * Receives the result of an SDK call.
 */
public interface MSDKResultCallback<T> {
    void onResult(T ret);
}
