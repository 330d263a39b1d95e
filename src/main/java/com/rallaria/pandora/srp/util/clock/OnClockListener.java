package com.rallaria.pandora.srp.util.clock;

/**
 * Told each time a clock ticks; false stops the clock.
 */
public interface OnClockListener {
    /**
     * For SimpleClock, this runs on the timer thread. A thrown exception ends that thread, and no
     * tick follows.
     */
    boolean onClockArrived(Clock clock);
}
