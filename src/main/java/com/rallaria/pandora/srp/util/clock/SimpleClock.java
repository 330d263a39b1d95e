package com.rallaria.pandora.srp.util.clock;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A clock ticking every period on its own thread, after a first delay, until it is cancelled or
 * its listener answers false.
 */
public class SimpleClock extends Clock {
    /**
     * Each clock gets its own daemon thread, which does not keep the process alive.
     */
    private final Timer mTimer = new Timer("SimpleClock", true);

    public static SimpleClock set(long periodMs, long delayMs, final OnClockListener listener) {
        final SimpleClock clock = new SimpleClock();
        clock.mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Checked on each tick, since cancel can land between ticks. Cancelling also stops
                // the Timer, so no further tick runs.
                if (clock.isCanceled() || !listener.onClockArrived(clock)) {
                    clock.cancel();
                }
            }
        }, delayMs, periodMs);
        return clock;
    }

    public static void cancel(Clock clock) {
        if (clock != null) {
            clock.cancel();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Timer.cancel may be called from the timer's own task, as set() does, and more than once.
        mTimer.cancel();
    }
}
