package app.net;

/**
 * Simple holder that delivers a {@link HttpResponse} to a {@link ResponseCallback}.
 */
public final class ResponseDelivery implements Runnable {
    /** Response to deliver */
    public final HttpResponse response;
    /** Callback to receive the result */
    public final ResponseCallback callback;

    public ResponseDelivery(ResponseCallback inCallback, HttpResponse inResp) {
        callback = inCallback;
        response = inResp;
    }

    /**
     * Posted to the main thread by CallbackExecutor. The response is handed over as is, including
     * cancelled ones.
     */
    @Override
    public final void run() {
        callback.onResult(response);
    }
}
