/*
 * Parcelable performance snapshot that getPerfReport passes to reportPerformance. Its twelve ints
 * follow a byte-length prefix, so a reader stops early on a shorter record and skips fields it
 * does not know.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

public class PerfReport implements Parcelable {

	public int cpuStatus;
	public int gpuStatus;
	public int targetFps;
	public int cpuPerfIndex;
	public int cpuLoadIndex;
	public int gpuPerfIndex;
	public int gpuLoadIndex;
	public int platformSupport;
	public int cpuFrameTime;
	public int gpuFrameTime;
	public int frameId;
	public int curTemperature;

	public static final Creator<PerfReport> CREATOR = new Creator<PerfReport>() {
		@Override
		public PerfReport createFromParcel(Parcel parcel) {
			PerfReport pr = new PerfReport();
			pr.readFromParcel(parcel);
			return pr;
		}

		@Override
		public PerfReport[] newArray(int arg0) {
			return new PerfReport[arg0];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int arg1) {
		int pos = p.dataPosition();
		int length = 0;
		// The prefix is written as 0, then overwritten with the byte distance from its own start
		// to the end: 4 + 12 * 4 = 52 for this layout. The position is then restored to the end so
		// later writes follow the record.
		p.writeInt(length); // dummy length, we will mark it later
		p.writeInt(cpuStatus);
		p.writeInt(gpuStatus);
		p.writeInt(targetFps);
		p.writeInt(cpuPerfIndex);
		p.writeInt(cpuLoadIndex);
		p.writeInt(gpuPerfIndex);
		p.writeInt(gpuLoadIndex);
		p.writeInt(platformSupport);
		p.writeInt(cpuFrameTime);
		p.writeInt(gpuFrameTime);
		p.writeInt(frameId);
		p.writeInt(curTemperature);
		int finalPos = p.dataPosition();

		p.setDataPosition(pos);
		length = finalPos - pos;
		p.writeInt(length);

		p.setDataPosition(finalPos);
	}

	public void readFromParcel(Parcel p) {
		int length = 0;
		int initDelimit = p.dataPosition();

		length = p.readInt();
		// A negative length returns before the try, so the finally does not run and the position
		// stays just past the prefix.
		if (length < 0) {
			return ; // something is wrong
		}

		try {
			this.cpuStatus = p.readInt();
			// Each check counts bytes from the prefix start. For example, length 12 stops after
			// cpuStatus and gpuStatus, leaving the other fields at their prior values (0 for a
			// fresh object from CREATOR).
			if ((p.dataPosition() - initDelimit) >= length) return;
			this.gpuStatus = p.readInt();
			if ((p.dataPosition() - initDelimit) >= length) return;
			this.targetFps = p.readInt();
			if ((p.dataPosition() - initDelimit) >= length) return;
			this.cpuPerfIndex = p.readInt();
			if ((p.dataPosition() - initDelimit) >= length) return;
			this.cpuLoadIndex = p.readInt();
			if ((p.dataPosition() - initDelimit) >= length) return;
			this.gpuPerfIndex = p.readInt();
			if ((p.dataPosition() - initDelimit) >= length) return;
			this.gpuLoadIndex = p.readInt();
			if ((p.dataPosition() - initDelimit) >= length) return;
			this.platformSupport = p.readInt();
			if ((p.dataPosition() - initDelimit) >= length) return;
			this.cpuFrameTime = p.readInt();
			if ((p.dataPosition() - initDelimit) >= length) return;
			this.gpuFrameTime = p.readInt();
			if ((p.dataPosition() - initDelimit) >= length) return;
			this.frameId = p.readInt();
			if ((p.dataPosition() - initDelimit) >= length) return;
			this.curTemperature = p.readInt();
			if ((p.dataPosition() - initDelimit) >= length) return;
		} finally {
			// Seeks to the end of the record whatever was read, so trailing fields from a longer
			// writer are skipped.
			p.setDataPosition(initDelimit + length);
		}
	}
}
