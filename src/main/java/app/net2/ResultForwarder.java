/*
 * Sits in a listener chain. Each outcome is logged through Observable.logResult with a Succ, Fail
 * or Stop label and is then handed unchanged to the same method of the next listener, so logging
 * always happens before the next listener sees the result.
 */
package app.net2;

import transport.NetResult;
import transport.ResultListener;

/**
 * Logs each result and forwards it to the next listener.
 */
public final class ResultForwarder implements ResultListener {
    public final Observable manager;
    public final ResultListener next;

    public ResultForwarder(Observable manager, ResultListener next) {
        this.manager = manager;
        this.next = next;
    }

    @Override
    public final void onSuccess(NetResult result) {
        Observable.logResult(manager, result, "Succ");
        // With no next listener, the chain ends after logging.
        if (next != null) {
            next.onSuccess(result);
        }
    }

    @Override
    public final void onFailure(NetResult result) {
        Observable.logResult(manager, result, "Fail");
        if (next != null) {
            next.onFailure(result);
        }
    }

    @Override
    public final void onStop(NetResult result) {
        Observable.logResult(manager, result, "Stop");
        if (next != null) {
            next.onStop(result);
        }
    }
}
