package app.net;

/**
 * Callback interface for asynchronous request completion.
 */
public interface ResponseCallback {
    /**
     * Called when an HTTP request completes successfully or with an error.
     */
    void onResult(HttpResponse inResponse);
}
