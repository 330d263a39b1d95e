package com.rallaria.pandora.srp.util.clock;

/**
 * A ticking clock that can be stopped.
 */
public abstract class Clock {
    /**
     * Volatile, because cancel and the tick check may run on different threads.
     */
    private volatile boolean mCanceled;

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
