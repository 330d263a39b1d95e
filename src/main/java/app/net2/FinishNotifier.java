/*
 * Turns every outcome of a request into one finish signal. Success, failure and stop are each
 * logged through Observable.logResult under their own label, and then the same onFinish call is
 * made, so the callback cannot tell the three outcomes apart.
 */
package app.net2;

import com.centauri.oversea.newapi.response.NotifyCallback;

import transport.NetResult;
import transport.ResultListener;

/**
 * Logs each result and tells the callback that the request has finished.
 */
public final class FinishNotifier implements ResultListener {
    public final Observable manager;
    public final NotifyCallback callback;

    public FinishNotifier(Observable manager, NotifyCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(NetResult result) {
        Observable.logResult(manager, result, "Succ");
        // A null callback is allowed, and the result is then only logged.
        if (callback != null) {
            callback.onFinish();
        }
    }

    @Override
    public final void onFailure(NetResult result) {
        Observable.logResult(manager, result, "Fail");
        if (callback != null) {
            callback.onFinish();
        }
    }

    @Override
    public final void onStop(NetResult result) {
        Observable.logResult(manager, result, "Stop");
        if (callback != null) {
            callback.onFinish();
        }
    }
}
