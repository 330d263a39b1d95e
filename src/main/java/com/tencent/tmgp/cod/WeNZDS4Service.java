/*
 * Wraps a bound remote service in com.android.bluetooth that talks to DS4 controllers. bindService
 * binds to it by explicit component. Once connected, the callback is registered and
 * ON_SERVICE_CONNECTED is posted to the Handler; later touch and motion reports arrive as
 * ON_TOUCH_REPORT and ON_MOTION_REPORT messages carrying the report object. Each API method
 * forwards to the remote interface and returns a fixed default (null, false or -1) while it is not
 * connected or when the remote call throws. unbindService unregisters and unbinds, and mDs4If is
 * the shared state that gates every call.
 */
package com.tencent.tmgp.cod;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.sonymobile.ds4.IHidSonyDS4Callback;
import com.sonymobile.ds4.IHidSonyDS4Service;
import com.sonymobile.ds4.MotionReport;
import com.sonymobile.ds4.TouchReport;

import java.util.List;

class WeNZDS4Service {
	final static String TAG = "CODMDS4";
	final static boolean DBG = false;
	final static boolean LOG_LATENCY = false;

	static final String BIND_PACKAGE = "com.android.bluetooth";
	static final String BIND_CLASS = "com.sonymobile.ds4.HidSonyDS4Service";

	/**
	 * Message.what codes sent to the Handler; arg1 and arg2 are always 0, and only the report
	 * messages carry an obj.
	 */
	static final int ON_SERVICE_CONNECTED	= 0;
	static final int ON_MOTION_REPORT		= 1;
	static final int ON_TOUCH_REPORT 		= 2;

	private Context mContext = null;
	private Handler mHandler = null;
	private IHidSonyDS4Service mDs4If = null;
	private boolean mBound = false;
	/**
	 * Registers the callback as soon as the interface exists, so reports start flowing right after
	 * the connection.
	 */
	private final ServiceConnection mDs4ServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mDs4If = IHidSonyDS4Service.Stub.asInterface(service);
			try {
				// A failed registration is only logged; the connected message is sent either way.
				mDs4If.registerCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if(mHandler != null) {
				Message m = mHandler.obtainMessage(ON_SERVICE_CONNECTED, 0, 0);
				mHandler.sendMessage(m);
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Clears the interface so that API calls fall back to their default results; the
			// binding stays, and reconnects when the service restarts.
			mDs4If = null;
		}
	};

	/**
	 * The remote service calls these on binder threads; posting to mHandler moves each report onto
	 * the Handler's thread. Reports are dropped while the Handler is null.
	 */
	private IHidSonyDS4Callback mCallback = new IHidSonyDS4Callback.Stub() {
		@Override
		public void onTouchReport(BluetoothDevice device, TouchReport report)
				throws RemoteException {
			if(mHandler != null) {
				Message m = mHandler.obtainMessage(ON_TOUCH_REPORT, 0, 0, report);
				mHandler.sendMessage(m);
			}
		}

		@Override
		public void onMotionReport(BluetoothDevice device, MotionReport report)
				throws RemoteException {
			if(mHandler != null) {
				Message m = mHandler.obtainMessage(ON_MOTION_REPORT, 0, 0, report);
				mHandler.sendMessage(m);
			}
		}

	};

	/**
	 * Both arguments are kept for the object's lifetime; hdl may be null, in which case no
	 * messages are sent.
	 */
	WeNZDS4Service(Context ctx, Handler hdl) {
		mContext = ctx;
		mHandler = hdl;
	}

	/**
	 * Binding happens only while not bound, so repeated calls before the connection arrives bind
	 * once.
	 */
	void bindService() {
		if(!mBound) {
			Intent i = new Intent();
			i.setClassName(BIND_PACKAGE, BIND_CLASS);
			// mBound keeps the result of bindService, so a failed bind leaves it false and the
			// next call tries again.
			mBound = mContext.bindService(i, mDs4ServiceConn, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Unbinds whenever bound, connected or not. The callback is unregistered before unbinding,
	 * while the interface is still valid.
	 */
	void unbindService() {
		if(mDs4If != null) {
			try {
				mDs4If.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if(mBound) {
			mContext.unbindService(mDs4ServiceConn);
			mBound = false;
		}
		// Cleared here because onServiceDisconnected is not called for an explicit unbind; from
		// now on API calls return their defaults at once.
		mDs4If = null;
	}

	/****************************************************
	 * APIs
	 ***************************************************/
	List<MotionReport> getMotionReports(BluetoothDevice device) {
		// Returns null both when not connected and when the remote call fails, so callers must
		// read null as no data rather than as an empty list.
		if(mDs4If != null) {
			try {
				return mDs4If.getMotionReports(device);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	List<TouchReport> getTouchReport(BluetoothDevice device) {
		if(mDs4If != null) {
			try {
				return mDs4If.getTouchReports(device);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * False also covers the not-connected case, so it cannot prove that a device is not a DS4.
	 */
	boolean isDS4ByInputDeviceID(int inputDeviceID) {
		if(mDs4If != null) {
			try {
				return mDs4If.isDS4ByInputDeviceID(inputDeviceID);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * -1 is the result when not connected or when the remote call throws.
	 */
	int getDS4No(BluetoothDevice device) {
		if(mDs4If != null) {
			try {
				return mDs4If.getDS4No(device);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	boolean setLightBar(BluetoothDevice device, int redColor, int greenColor, int blueColor) {
		if(mDs4If != null) {
			try {
				return mDs4If.setLightBar(device, redColor, greenColor, blueColor);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	boolean setLightBarBlink(BluetoothDevice device, int onDuration, int offDuration) {
		if(mDs4If != null) {
			try {
				return mDs4If.setLightBarBlink(device, onDuration, offDuration);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	boolean setMotor(BluetoothDevice device, int leftValue, int rightValue) {
		if(mDs4If != null) {
			try {
				return mDs4If.setMotor(device, leftValue, rightValue);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	boolean resetOrientation(BluetoothDevice device) {
		if(mDs4If != null) {
			try {
				return mDs4If.resetOrientation(device);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	boolean setTiltCollectionFilter(BluetoothDevice device, boolean enable) {
		if(mDs4If != null) {
			try {
				return mDs4If.setTiltCollectionFilter(device, enable);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	boolean setDeadbandFilter(BluetoothDevice device, boolean enable) {
		if(mDs4If != null) {
			try {
				return mDs4If.setDeadbandFilter(device, enable);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Forwards to setMotionReportInterval. False means not connected, a remote failure or a
	 * refusal by the service itself.
	 */
	boolean setMotionInterval(BluetoothDevice device, int interval) {
		if(mDs4If != null) {
			try {
				return mDs4If.setMotionReportInterval(device, interval);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
