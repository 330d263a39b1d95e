/*
 * Shared state for a repeating countdown: CycleTimerTask decrements remaining and posts message 1
 * to UpdateHandler, which runs the update callback on the handler's own thread.
 */
package app.sdk;

import android.os.Handler;
import android.os.Message;

import com.centauri.comm.CTILog;

import java.util.Timer;

public final class CycleTimer {
	public interface UpdateCallback {
		void onUpdate();
	}

	public static final class UpdateHandler extends Handler {
		public UpdateCallback callback;

		public UpdateHandler(UpdateCallback callback) {
			this.callback = callback;
		}

		public void dispatchMessage(Message msg) {
			if (msg.what == 1 && callback != null) {
				CTILog.d("MCycleTimer", "timer update.");
				callback.onUpdate();
			}
		}
	}

	public int remaining = 2;
	public long startTime = 0L;
	/**
	 * Static, so one flag is shared by every CycleTimer instance.
	 */
	public static boolean running = false;
	public Timer timer = null;
	public UpdateHandler handler = null;
}
