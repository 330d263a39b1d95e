/*
 * Forwards crash-reporting calls to Firebase Crashlytics entirely through reflection, so the
 * Crashlytics library does not have to be linked. init has to run first: it stores the Crashlytics
 * singleton in mCrashlytics, which logInfo, setUserValue and setUserId then reuse. Until that
 * happens, those calls only log an error. Every reflective failure is caught and logged instead of
 * being thrown to the caller.
 */
package com.tencent.gcloud.msdk.crash;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.core.crash.CrashInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.lang.reflect.Method;
import java.util.HashMap;

public class FirebaseCrash implements CrashInterface {
	final int FIREBASE_LOG_LEVEL_MIN = 0;
	final int FIREBASE_LOG_LEVEL_MAX = 5;

	final String CRASHLYTICS_CLASS_NAME = "com.google.firebase.crashlytics.FirebaseCrashlytics";

	private Object mCrashlytics = null;

	public FirebaseCrash() {
	}

	@Override
	public void init() {
		MSDKLog.d("Firebase crash init");
		// A second call to init keeps the existing instance instead of fetching it again.
		if (mCrashlytics == null) {
			try {
				Class<?> cls = Class.forName(CRASHLYTICS_CLASS_NAME);
				mCrashlytics = cls.getMethod("getInstance").invoke(null);
			} catch (Exception e) {
				MSDKLog.e("FirebaseCrashlytics init failed : " + e.getMessage());
			}
		} else {
			MSDKLog.e("Firebase crash init, mCrashlytics already exist");
		}

		// Collection is enabled and the user id is set only when an activity exists. The user id
		// is the current login's openID, or an empty string when there is no login.
		if (MSDKPlatform.getActivity() != null) {
			if (mCrashlytics != null) {
				try {
					Class<?> cls = Class.forName(CRASHLYTICS_CLASS_NAME);
					cls.getMethod("setCrashlyticsCollectionEnabled", Boolean.class).invoke(mCrashlytics, true);
					MSDKLog.d("Firebase setCrashlyticsCollectionEnabled true");

					String openID = getOpenId();
					setUserId(openID);
				} catch (Exception e) {
					MSDKLog.e("invoke FirebaseCrashlytics.setCrashlyticsCollectionEnabled failed : " + e.getMessage());
				}
			} else {
				MSDKLog.e("mCrashlytics is null, Make Sure init success");
			}
		} else {
			MSDKLog.e("Firebase crash init failed for activity is null");
		}
		IT.reportPlugin("5.34.000", "Firebase", null, "", "{\"channel\":\"FirebaseCrash\"}");
	}

	@Override
	public void logInfo(int logLevel, String section, String message) {
		MSDKLog.d("Firebase logInfo, level : " + logLevel + ", tag : " + section + ", log : " + message);
		// When the Firebase debug switch is on, each line gets a fixed E/section: prefix, whatever
		// logLevel is. For example, section net and message timeout become E/net: timeout. When
		// the switch is off, only the message is sent.
		boolean needLogLevel = IT.getDebugConfig("Firebase" , false);

		if (mCrashlytics != null) {
			try {
				Class<?> cls = Class.forName(CRASHLYTICS_CLASS_NAME);
				Method log = cls.getMethod("log", String.class);
				if (needLogLevel) {
					log.invoke(mCrashlytics, "E" + "/" + section + ": " + message);
				} else {
					log.invoke(mCrashlytics, message);
				}
			} catch (Exception e) {
				MSDKLog.e("invoke FirebaseCrashlytics.log failed : " + e.getMessage());
			}
		} else {
			MSDKLog.e("mCrashlytics is null, need to init first");
		}
	}

	@Override
	public void setUserValue(String valueName, String value) {
		// An entry with an empty key is skipped. The value is passed on without any check.
		if (IT.isNonEmpty(valueName)) {
			MSDKLog.d("Firebase crash setVule (" + valueName + ", " + value + ")");
			if (mCrashlytics != null) {
				try {
					Class<?> cls = Class.forName(CRASHLYTICS_CLASS_NAME);
					cls.getMethod("setCustomKey", String.class, String.class).invoke(mCrashlytics, valueName, value);
				} catch (Exception e) {
					MSDKLog.e("invoke FirebaseCrashlytics.setCustomKey" +
							" failed : " + e.getMessage());
				}
			} else {
				MSDKLog.e("mCrashlytics is null, need to init first");
			}
		} else {
			MSDKLog.d("Firebase crash setVule failed, key is null");
		}
	}

	@Override
	public void setUserId(String userId) {
		// A null id is sent as an empty string.
		if (userId == null) userId = "";
		if (mCrashlytics != null) {
			try {
				Class<?> cls = Class.forName(CRASHLYTICS_CLASS_NAME);
				cls.getMethod("setUserId", String.class).invoke(mCrashlytics, userId);
				MSDKLog.d("Firebase userID is: " + userId);
			} catch (Exception e) {
				MSDKLog.e("invoke FirebaseCrashlytics.setUserId failed : " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			MSDKLog.e("mCrashlytics is null, need to init first");
		}
	}

	@Override
	public void reportException(int errorCode, String errorMessage, String errorDetail, String sessionId, HashMap<String, String> aBaseMap) {
		MSDKLog.d("not support reportException");
	}

	/**
	 * Returns an empty string instead of null when there is no login result or its openID is
	 * empty, so setUserId always receives a string.
	 */
	private String getOpenId() {
		MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
		String openID = null;
		if (loginRet != null && IT.isNonEmpty(loginRet.openID)) {
			openID = loginRet.openID;
		}
		MSDKLog.d("Firebase get OpenId : " + openID);
		if (openID == null) openID = "";
		return openID;
	}
}
