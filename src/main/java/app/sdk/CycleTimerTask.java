/*
 * Timer task that posts one update per remaining tick, then cancels the shared timer.
 */
package app.sdk;

import java.util.TimerTask;

public final class CycleTimerTask extends TimerTask {
	public final CycleTimer cycle;

	public CycleTimerTask(CycleTimer cycle) {
		this.cycle = cycle;
	}

	public void run() {
		// Post-decrement: with remaining 2, runs one and two post updates and run three stops the
		// timer.
		if (cycle.remaining-- > 0) {
			if (cycle.handler != null)
				cycle.handler.sendEmptyMessage(1);
		} else {
			if (cycle.timer != null && CycleTimer.running) {
				CycleTimer.running = false;
				cycle.timer.cancel();
				cycle.timer = null;
			}
			cycle.handler = null;
		}
	}
}
