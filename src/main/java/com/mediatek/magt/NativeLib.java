/*
 * Loads the native magt library on first use and declares its entry points; init uses
 * loadMAGTNativeLicData to produce the license bytes it sends.
 */
package com.mediatek.magt;

public class NativeLib {

	static {
		System.loadLibrary("magt");
	}

	public static native int initMAGTNativeData(SystemInit init);
	public static native void initHardwareCounter();
	public static native void releaseHardwareCounter();
	public static native void checkHardwareCounter();
	public static native int checkMAGTServiceConnection();
	public static native byte[] loadMAGTNativeLicData(SystemInit sysMsg, byte[] data);
}
