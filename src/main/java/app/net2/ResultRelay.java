/*
 * Logs each outcome through Observable.logResult with the label for its kind, then relays the
 * unchanged result to the matching method of the wrapped listener. In all three paths, logging
 * comes before delivery.
 */
package app.net2;

import transport.NetResult;
import transport.ResultListener;

/**
 * Logs each result and relays it to the listener.
 */
public final class ResultRelay implements ResultListener {
    public final Observable manager;
    public final ResultListener listener;

    public ResultRelay(Observable manager, ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(NetResult result) {
        Observable.logResult(manager, result, "Succ");
        // If no listener was given, nothing is relayed and the result is only logged.
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    @Override
    public final void onFailure(NetResult result) {
        Observable.logResult(manager, result, "Fail");
        if (listener != null) {
            listener.onFailure(result);
        }
    }

    @Override
    public final void onStop(NetResult result) {
        Observable.logResult(manager, result, "Stop");
        if (listener != null) {
            listener.onStop(result);
        }
    }
}
