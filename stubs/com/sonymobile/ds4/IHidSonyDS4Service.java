// Stand-in for Sony's DS4 controller service interface (a system service on Sony devices, absent
// here): the members WeNZDS4Service calls. No such service binds on this host.
package com.sonymobile.ds4;

import android.bluetooth.BluetoothDevice;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Stub.asInterface returns only an interface the binder holds locally, so a remote binder gives
 * null here, unlike generated AIDL stubs, which wrap any other binder in a proxy.
 */
public interface IHidSonyDS4Service extends IInterface {
    String DESCRIPTOR = "com.sonymobile.ds4.IHidSonyDS4Service";

    abstract class Stub {
        public static IHidSonyDS4Service asInterface(IBinder binder) {
            return binder == null ? null : (IHidSonyDS4Service) binder.queryLocalInterface(DESCRIPTOR);
        }
    }

    void registerCallback(IHidSonyDS4Callback callback) throws RemoteException;

    void unregisterCallback(IHidSonyDS4Callback callback) throws RemoteException;

    List<MotionReport> getMotionReports(BluetoothDevice device) throws RemoteException;

    List<TouchReport> getTouchReports(BluetoothDevice device) throws RemoteException;

    boolean isDS4ByInputDeviceID(int inputDeviceID) throws RemoteException;

    int getDS4No(BluetoothDevice device) throws RemoteException;

    boolean setLightBar(BluetoothDevice device, int red, int green, int blue) throws RemoteException;

    boolean setLightBarBlink(BluetoothDevice device, int onDuration, int offDuration) throws RemoteException;

    boolean setMotor(BluetoothDevice device, int left, int right) throws RemoteException;

    boolean resetOrientation(BluetoothDevice device) throws RemoteException;

    boolean setTiltCollectionFilter(BluetoothDevice device, boolean enable) throws RemoteException;

    boolean setDeadbandFilter(BluetoothDevice device, boolean enable) throws RemoteException;

    boolean setMotionReportInterval(BluetoothDevice device, int interval) throws RemoteException;
}
