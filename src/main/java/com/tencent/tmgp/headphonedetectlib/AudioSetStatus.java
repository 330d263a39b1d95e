/*
 * Holds process-wide headphone state in two static flags, written by the broadcast receiver and
 * read back through GetAudioSetStatus.
 */
package com.tencent.tmgp.headphonedetectlib;

public final class AudioSetStatus {
	public static final int kStatusSpeaker = 0;
	public static final int kStatusWiredHeadphone = 1;
	public static final int kStatusBluetooth = 2;

    public static Boolean mIsWiredHeadphoneOn;
    public static Boolean mIsBluetoothHeadphoneOn;
	
    static {
    	mIsWiredHeadphoneOn = false;
    	mIsBluetoothHeadphoneOn = false;
    }
    
	/**
	 * Bluetooth wins over wired: with both flags true the result is kStatusBluetooth (2), and with
	 * neither it is kStatusSpeaker (0).
	 */
	public static int GetAudioSetStatus() {
		if (mIsBluetoothHeadphoneOn) {
			return kStatusBluetooth;
		}

		if (mIsWiredHeadphoneOn) {
			return kStatusWiredHeadphone;
		}

		return kStatusSpeaker;
	}
	
	public static void setBluetoothHeadsetState(Boolean isOn) {
		mIsBluetoothHeadphoneOn = isOn;
	}
	
	public static void setWiredHeadphoneState(Boolean isOn) {
		mIsWiredHeadphoneOn = isOn;
	}
	
}
