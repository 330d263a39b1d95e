/*
 * Translates headset broadcasts into AudioSetStatus flags: a wired plug event sets the wired flag,
 * and either Bluetooth headset action sets the Bluetooth flag. Each action is matched against
 * HEADPHONE_ACTIONS by index, so the array order (wired, legacy Bluetooth, profile Bluetooth) must
 * stay in step with the checks in onReceive and with the filter HeadsetMonitorService builds from
 * it.
 */
package com.tencent.tmgp.headphonedetectlib;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadsetStatusChangeEventReceiver extends BroadcastReceiver
{
    public static final String [] HEADPHONE_ACTIONS =
    {
        Intent.ACTION_HEADSET_PLUG, //有线耳机
        "android.bluetooth.headset.action.STATE_CHANGED",
        BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED
    };    

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null || context == null){
            return;
        }

        TMALogger.v("HeadsetStatusChangeEventReceiver.onReceive " + intent.getAction());

        if (intent.getAction().equals(HEADPHONE_ACTIONS[0]))
        {
            // Any positive state counts as plugged; a missing extra defaults to 0, so it reads as
            // unplugged.
            int state = intent.getIntExtra("state", 0);
            Boolean bWiredHeadsetPlugged = false;
            if (state > 0) {
                bWiredHeadsetPlugged = true;
            }
            AudioSetStatus.setWiredHeadphoneState(bWiredHeadsetPlugged);
        }

        // legacy bluetooth headset state action
        if (intent.getAction().equals(HEADPHONE_ACTIONS[1]))
        {
            // Only STATE_CONNECTED turns the flag on; connecting, disconnecting and a missing
            // extra all clear it.
            int state = intent.getIntExtra("android.bluetooth.headset.extra.STATE", BluetoothProfile.STATE_DISCONNECTED);
            Boolean isBluetoothHeadsetOn = false;
            if (state == BluetoothProfile.STATE_CONNECTED) {
                isBluetoothHeadsetOn = true;
            }
            AudioSetStatus.setBluetoothHeadsetState(isBluetoothHeadsetOn);
        }
        
        // bluetooth headset profile connection state action
        if (intent.getAction().equals(HEADPHONE_ACTIONS[2]))
        {
            // Same rule as the legacy action, read from the profile's EXTRA_STATE key.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            Boolean isBluetoothHeadsetOn = false;
            if (state == BluetoothProfile.STATE_CONNECTED) {
                isBluetoothHeadsetOn = true;
            }
            AudioSetStatus.setBluetoothHeadsetState(isBluetoothHeadsetOn);
        }
        
    }
}
