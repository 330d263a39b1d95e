// Stand-in for Sony's DS4 controller callback interface (a system service on Sony devices).
package com.sonymobile.ds4;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IHidSonyDS4Callback extends IInterface {
    abstract class Stub extends Binder implements IHidSonyDS4Callback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onTouchReport(BluetoothDevice device, TouchReport report) throws RemoteException;

    void onMotionReport(BluetoothDevice device, MotionReport report) throws RemoteException;
}
