package com.syrotro.gcloud.msdk.pelronix.firebase.extend;

/**
 * Hears the result of a Firebase id request, named by its method.
 */
public interface FirebaseExtendInterface {
    /**
     * method names the request that answered, so one listener can tell several requests apart.
     */
    void onSuccess(String method, String value);

    void onFailure(String method, String reason);
}
