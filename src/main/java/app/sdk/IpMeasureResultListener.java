package app.sdk;

import com.centauri.comm.CTILog;

public final class IpMeasureResultListener implements IpMeasure.MeasureListener {
	public final IpMeasure.MeasureListener next;
	public final IpMeasure measurer;

	public IpMeasureResultListener(IpMeasure measurer) {
		this.measurer = measurer;
		this.next = null;
	}

	public void onMeasureResult(String ip, boolean isUsable, float speed) {
		CTILog.i("MIPMeasure", "ip: " + ip + ";isUsable: " + isUsable + ";speed: " + speed);

		synchronized (measurer) {
			if(isUsable) {
				measurer.usableIps.add(ip);

				// Keeps the fastest usable IP; bestSpeed starts at 0, so any positive speed replaces
				// it.
				if (speed > measurer.bestSpeed) {
					measurer.bestSpeed = speed;
					measurer.bestIp = ip;
				}
			}

			if (next != null)
				((IpMeasureResultListener) next).onMeasureResult(ip, isUsable, speed);

			// The pool shuts down once every IP has reported, usable or not; probes run concurrently,
			// so results are taken one at a time.
			if (++measurer.finishedCount == measurer.ips.size() && measurer.executor != null) {
				measurer.executor.shutdown();
				measurer.executor = null;
				CTILog.i("MIPMeasure", "Shutdown and destroy executorService");
			}
		}
	}
}
