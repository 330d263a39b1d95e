/*
 * Named stopwatches in a static map: getElapsed measures and stores the time since start, and
 * stopTimer returns that stored value and drops the entry.
 */
package app.sdk;

import com.centauri.comm.CTILog;

import java.util.HashMap;

public final class TimerRegistry {
    public static final class TimerEntry {
        public long startMillis = 0;
        public long durationMillis = 0;
    }

    public static HashMap<String, TimerEntry> timers = new HashMap<>();

    public static void startTimer(String name) {
        TimerEntry entry = new TimerEntry();
        entry.startMillis = System.currentTimeMillis();
        // Starting a name again replaces its entry and restarts timing.
        timers.put(name, entry);
    }

    public static long getElapsed(String name) {
        TimerEntry entry = timers.get(name);
        if (entry != null) {
            long duration = System.currentTimeMillis() - entry.startMillis;
            // A clock moved backwards gives a negative difference, which is clamped to 0.
            if (duration < 0) {
                duration = 0;
            }
            entry.durationMillis = duration;
            return duration;
        } else {
            CTILog.d("MTimer", name + " is missing");
        }

        return 0;
    }

    public static long stopTimer(String name) {
        TimerEntry entry = timers.get(name);
        long duration = 0;
        if (entry != null) {
            // Returns the duration last stored by getElapsed, not the time up to now. Start at
            // 1000, getElapsed at 1600 and stop at 2000 returns 600; without getElapsed it returns
            // 0.
            duration = entry.durationMillis;
            timers.remove(name);
        }

        CTILog.d("MTimer", name + " duration: " + duration);
        return duration;
    }
}
