/*
 * Wraps one listener so that every success, failure or stop is first logged through
 * Observable.logResult under a matching label. It is then delivered, as the identical result
 * object, to the same method of the delegate.
 */
package app.net2;

import transport.NetResult;
import transport.ResultListener;

/**
 * Logs each result and passes it to the wrapped listener.
 */
public final class ResultPassthrough implements ResultListener {
    public final Observable manager;
    public final ResultListener delegate;

    public ResultPassthrough(Observable manager, ResultListener delegate) {
        this.manager = manager;
        this.delegate = delegate;
    }

    @Override
    public final void onSuccess(NetResult result) {
        Observable.logResult(manager, result, "Succ");
        // A null delegate is accepted, and results are then logged and dropped.
        if (delegate != null) {
            delegate.onSuccess(result);
        }
    }

    @Override
    public final void onFailure(NetResult result) {
        Observable.logResult(manager, result, "Fail");
        if (delegate != null) {
            delegate.onFailure(result);
        }
    }

    @Override
    public final void onStop(NetResult result) {
        Observable.logResult(manager, result, "Stop");
        if (delegate != null) {
            delegate.onStop(result);
        }
    }
}
