/*
 * Runs one request through the client's interceptor lists, threading a single response through
 * each RequestExecutor in order. AsyncDispatch does that on a worker thread, listing itself in the
 * client's pending tasks while it runs. It then posts a ResponseDelivery to the callback through
 * the client's CallbackExecutor.
 */
package app.net;

import java.util.ArrayList;

public final class RequestChain {

    public final HttpRequest request;
    public final HttpConfig client;

    public RequestChain(HttpConfig client, HttpRequest request) {
        this.request = request;
        this.client = client;
    }

    public final HttpResponse runInterceptors(boolean inAsyn) {
        HttpResponse response = new HttpResponse();
        response.setRequest(this.request);

        // Without a client, the fresh response goes back untouched: status -1 and no body.
        if (this.client == null) {
            return response;
        }

        // async dispatch only runs the core interceptors
        ArrayList<RequestExecutor> interceptors;
        if (inAsyn) {
            interceptors = new ArrayList<>(client.coreInterceptors);
        } else {
            // Synchronous runs use the pre, core and post interceptors in that order; the lists
            // are copied, so the loop iterates over a snapshot rather than over the client's live
            // lists.
            interceptors = new ArrayList<>();
            interceptors.addAll(client.preInterceptors);
            interceptors.addAll(client.coreInterceptors);
            interceptors.addAll(client.postInterceptors);
        }
        for (RequestExecutor interceptor : interceptors) {
            response = interceptor.intercept(this.request, response);

            // An interceptor ends the chain by setting stopChain, and the flag is cleared so the
            // returned response does not carry it further. A null return is passed on to the next
            // interceptor.
            if (response != null && response.stopChain) {
                response.stopChain = false;
                break;
            }
        }

        return response;
    }

    public final class AsyncDispatch implements Runnable {

        public final ResponseCallback callback;
        public final boolean async;
        public final RequestChain owner = RequestChain.this;

        public AsyncDispatch(ResponseCallback inCallback, boolean inAsync) {
            this.callback = inCallback;
            this.async = inAsync;
        }

        @Override
        public final void run() {
            String prevName = Thread.currentThread().getName();
            try {
                String requestName = "";
                if (this.owner.request != null) {
                    requestName = this.owner.request.getClass().getSimpleName();
                }
                // A request of class HttpRequest on thread 42 runs under the name HttpRequest-42;
                // the finally block restores the old name because pool threads are reused.
                Thread.currentThread().setName(requestName + "-" + Thread.currentThread().getId());

                if (this.owner.client != null) {
                    this.owner.client.pendingTasks.add(this);
                }

                HttpResponse response = this.owner.runInterceptors(this.async);

                if (this.owner.request != null) {

                    if (this.owner.request.isCancelled()) {
                        response.cancelled = true;
                    }

                    if (this.owner.client != null) {
                        CallbackExecutor cbExecutor = this.owner.client.callbackExecutor;
                        ResponseCallback cb = this.callback;
                        if (cbExecutor != null && cb != null) {
                            cbExecutor.executor.execute(new ResponseDelivery(cb, response));
                        }
                    }

                }

            } finally {
                Thread.currentThread().setName(prevName);
                if (this.owner.client != null) {
                    this.owner.client.pendingTasks.remove(this);
                }
            }
        }

    }

}
