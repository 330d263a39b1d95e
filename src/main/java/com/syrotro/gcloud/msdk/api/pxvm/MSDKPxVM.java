/*
 * Bridges to an optional entry-lite module that is reached only by reflection. The static block
 * looks up the module and listener classes and registers a dynamic proxy as the module's event
 * listener; a failure is only logged and can leave either class field null. openUrl moves to the
 * UI thread of the current activity, then calls SetActivity and OpenUrl on the module. Results
 * come back through OnResult, which builds an MSDKPxVMRet and passes it to the registered observer
 * and to the native pxVMCallback. Local failures reach only the observer, with code 1511.
 */
package com.syrotro.gcloud.msdk.api.pxvm;

import android.app.Activity;
import android.os.Looper;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.vm.PxVMUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

public class MSDKPxVM {

	private static final String JSON_KEY_CODE = "code";
	
	private static final String METHOD_SET_EVENT_LISTENER = "SetEventListener";
	private static final String METHOD_SET_ACTIVITY = "SetActivity";
	private static final String METHOD_OPEN_URL = "OpenUrl";

	private static final String I_PX_ENTRY_LITE_LISTENER_CLASSPATH = "com.pelronix.entrylite.IPxEntryLiteListener";
	private static final String PX_ENTRY_LITE_CLASSPATH = "com.pelronix.entrylite.PxEntryLite";
	
	private static Class pxEntryLiteClazz;
	private static Class iPxEntryLiteListenerClazz;

	/**
	 * Set by setPxViewObserver; while null, Java-side notifications are dropped, including error
	 * reports from openUrlOnUiThread.
	 */
	private static MSDKPxVMObserver globalObserver = null;

	static {
		try {
			pxEntryLiteClazz = Class.forName(PX_ENTRY_LITE_CLASSPATH);
			iPxEntryLiteListenerClazz = Class.forName(I_PX_ENTRY_LITE_LISTENER_CLASSPATH);

			Method setEventListenerMethod = pxEntryLiteClazz.getMethod(METHOD_SET_EVENT_LISTENER, iPxEntryLiteListenerClazz);
			// The null target means SetEventListener is invoked as a static method; the proxy
			// passes every listener-interface call to MSDKPxEntryLiteListener, so
			// MSDKIPxEntryListenerProxy acts as the InvocationHandler.
			setEventListenerMethod.invoke(
					null,
					Proxy.newProxyInstance(MSDKPxVM.class.getClassLoader(),
							new Class[]{iPxEntryLiteListenerClazz},
							new MSDKPxEntryLiteListener()));
		} catch (Exception e) {
			MSDKLog.e("", e.toString());
		}
	}
	
	public static void openUrl(final String url) {
		final Activity activity = MSDKPlatform.getActivityCur();
		// With no current activity the request is dropped without any notification.
		if (null != activity) {
			if (Looper.getMainLooper() == Looper.myLooper()) {
				openUrlOnUiThread(activity, url);
			} else {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						MSDKPxVM.openUrlOnUiThread(activity, url);
					}
				});
			}
		}
	}

	private static void openUrlOnUiThread(Activity activity, String url) {
		// Reached when the static lookup failed; reported with model and sub code 9.
		if (pxEntryLiteClazz == null || iPxEntryLiteListenerClazz == null) {
			if (globalObserver != null) {
				MSDKPxVMRet ret = new MSDKPxVMRet(1511, 
						9, 9, "can not found PxEntryLite module");
				globalObserver.onPxVMRetNotify(ret);
			}
			return;
		}
		try {
			PxVMUtils.checkPxEnv();

			Method setActivityMethod = pxEntryLiteClazz.getMethod(METHOD_SET_ACTIVITY, Activity.class);
			Method openUrlMethod = pxEntryLiteClazz.getMethod(METHOD_OPEN_URL, String.class);
			
			// The activity is handed over first, so the module has it before OpenUrl runs.
			setActivityMethod.invoke(null, activity);
			openUrlMethod.invoke(null, url);

		} catch (Exception e) {
			if (globalObserver != null) {
				// Failures from checkPxEnv, the method lookup or the invocation are reported with
				// model and sub code 3.
				MSDKPxVMRet ret = new MSDKPxVMRet(1511, 3, 3 , e.toString());
				globalObserver.onPxVMRetNotify(ret);
			}
		}
	}
	
	private static class MSDKPxEntryLiteListener extends MSDKIPxEntryListenerProxy {
		
		@Override
		public void OnResult(int requestId, String message) {
			// Both codes stay 9999 unless the message parses and its "code" is 0: {"code":0} gives
			// 0/0, {"code":5} or no "code" key gives 9999, and malformed JSON gives 9999 with the
			// exception text in msg.
			int model = 9999;
			int subCode = 9999;
			String msg = "";
			
			try {
				JSONObject json = new JSONObject(message);
				int ret = json.optInt(JSON_KEY_CODE, -1);
				if (ret == 0) {
					model = 0;
					subCode = 0;
				}
			} catch (Exception e) {
				msg = e.toString();
			}
			
			MSDKPxVMRet notifyRet = new MSDKPxVMRet(1511, model, subCode, msg);
			notifyRet.requestId = requestId;
			notifyRet.message = message == null ? "" : message;

			if(globalObserver != null){
				globalObserver.onPxVMRetNotify(notifyRet);
			}
			// The native side is called even when no observer is registered.
			pxVMCallback(notifyRet);
		}
	}


	public static void setPxViewObserver(MSDKPxVMObserver pxVMObserver) {
		globalObserver = pxVMObserver;
	}

	private static native void pxVMCallback(MSDKPxVMRet ret);

}
