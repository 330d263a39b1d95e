/*
 * Shows a privacy-policy popup from an optional popup library, reached only by reflection, and
 * routes the user's answer into device-info consent, event reporting and permission requests.
 * onCreate first resolves the library's methods into fields, then wraps a callback in a dynamic
 * proxy, then asks whether scene 0 has a popup. With a popup, the dialog is shown, and the proxy's
 * onConfirm or onCancel later continues the flow. Without one, the remote popup config is
 * requested from the assets config file and navigateTargetActivity is called at once. A missing
 * class or method leaves its field null and is logged rather than thrown.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.core.policy.MSDKPolicyLog;
import com.syrotro.gcloud.msdk.core.policy.MSDKPolicyResourceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 隐私协议弹窗展示
 */
public class MSDKPolicyV2Activity extends MSDKPolicyBaseActivity {

    /**
     * Asset file read by requestPopupRemoteConfig for the popup URL, game id, SDK key and debug
     * switch.
     */
    private static final String CONFIG_INI = "MSDKConfig.ini";

    /**
     * Reflected popup-library members filled by initMSDKPopup; each stays null when its lookup
     * failed.
     */
    private Method requestRemoteConfigMethod;
    private Method popupSetDebugEnableMethod;

    private Method havePopupMethod;
    private Class popupCallbackClazz;
    private Method showDialogMethodBySceneType;
    /**
     * Proxy implementing the popup callback interface; null when that interface could not be
     * loaded.
     */
    private Object policyPopupCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MSDKPolicyResourceUtil.getLayoutId(this, "activity_msdk_policy_v2"));

        // Order matters: initPopupCallback needs popupCallbackClazz set here, and haveDialog needs
        // havePopupMethod.
        initMSDKPopup(this);
        initPopupCallback();

        // Scene type 0 is the same value later passed to showDialogs; with no popup library
        // haveDialog returns false and the non-dialog branch runs.
        if (haveDialog(0)) {
            showPolicyDialog();
        } else {
            requestPopupRemoteConfig();
            navigateTargetActivity();
        }

    }

    private void initMSDKPopup(Context context) {

        Class<?> clazz;
        try {
            clazz = Class.forName("com.syrotro.gcloud.msdk.popup.MSDKPopup");
            if (null != clazz) {
                // init runs before the other lookups; if it or any later lookup throws, the
                // remaining fields assigned in this block stay null.
                Method initMethod = clazz.getMethod("init", Context.class);
                if (null != initMethod) {
                    initMethod.invoke(null, context);
                }

                havePopupMethod = clazz.getMethod("havePopupWindow", Context.class, int.class);
                popupCallbackClazz = Class.forName("com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback");
                if (null != popupCallbackClazz) {
                    showDialogMethodBySceneType = clazz.getMethod("showDialogs", new Class[]{
                            Activity.class, int.class, popupCallbackClazz});
                }

                requestRemoteConfigMethod = clazz.getMethod("requestRemoteConfig", String.class, String.class, String.class);
            }
        } catch (ClassNotFoundException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (NoSuchMethodException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        }

        // A separate try, so the debug switch can still be found when the popup class lookups
        // failed.
        try {
            clazz = Class.forName("com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog");

            if (null != clazz) {
                popupSetDebugEnableMethod = clazz.getMethod("setDebugEnable", boolean.class);
            }

        } catch (ClassNotFoundException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (NoSuchMethodException e) {
            MSDKPolicyLog.e(e.toString());
        }

    }

    private void initPopupCallback() {
        MSDKPolicyPopupCallbackProxy handler = new MSDKPolicyPopupCallbackProxy() {
            @Override
            public void onConfirm() {
                // On confirm, remote config is requested, device info turned on and the event
                // reported, all before the permission request starts.
                requestPopupRemoteConfig();
                MSDKPolicyTDMHelper.enableDeviceInfo(true);
                MSDKPolicyLog.i("initPermissionLayout - user click confirm button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PermissionLayout-onConfirmBtnClick"));

                // Copies the base activity's requiredPermissions into an array of exactly its size
                // for requestPermissions.
                String[] permissionArray = MSDKPolicyV2Activity.this.requiredPermissions.toArray(
                        new String[MSDKPolicyV2Activity.this.requiredPermissions.size()]);

                MSDKPolicyV2Activity.this.requestPermissions(permissionArray);
            }

            @Override
            public void onCancel() {
                // Rejection keeps device info off and finishes the activity, so neither the
                // permission request nor navigateTargetActivity runs from this path.
                MSDKPolicyTDMHelper.enableDeviceInfo(false);
                MSDKPolicyLog.i("initPolicyLayout - user click reject button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PolicyLayout-onRejectBtnClick"));

                MSDKPolicyV2Activity.this.finish();
            }
        };

        // The proxy implements the popup library's callback interface at run time, so this module
        // needs no compile-time dependency on it; without the popup library there is no proxy.
        if (null == popupCallbackClazz) {
            return;
        }
        policyPopupCallback = Proxy.newProxyInstance(
                MSDKPolicyV2Activity.this.getClassLoader(),
                new Class[]{popupCallbackClazz},
                handler);
    }

    /**
     * Returns false when the method is absent or the call fails; the Boolean result is unboxed by
     * the cast.
     */
    private boolean haveDialog(int sceneType) {
        boolean variable = false;

        if (null == havePopupMethod) {
            return false;
        }

        try {
            variable = (boolean) havePopupMethod.invoke(null, MSDKPolicyV2Activity.this, sceneType);
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        }

        return variable;
    }

    private void showPolicyDialog() {
        // Device info collection stays off while the dialog is shown; confirming turns it on.
        MSDKPolicyTDMHelper.enableDeviceInfo(false);
        // The show event goes through the same 1-in-100 sampling as the other reports.
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("showPolicyDialog"));

        try {
            // Static call with a null receiver, passing scene 0 and the proxy callback, which is
            // null when the callback interface was missing.
            showDialogMethodBySceneType.invoke(null, MSDKPolicyV2Activity.this, 0, policyPopupCallback);
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        }

    }

    /**
     * Reads the config line by line and keeps the last value seen for each key. It then forwards
     * url, game id and SDK key even when some are still empty strings.
     */
    private void requestPopupRemoteConfig() {
        BufferedReader reader = null;
        InputStreamReader isReader = null;
        InputStream in = null;

        try {
            in = getAssets().open(CONFIG_INI);
            isReader = new InputStreamReader(in);
            reader = new BufferedReader(isReader);
            String line = "";

            // Patterns are anchored and lines trimmed first, so a line must hold only the key, an
            // equals sign and one value: "MSDK_GAME_ID = 1234" gives gameId "1234", while a value
            // containing a space, or a non-digit for the game id, does not match.
            Pattern popUrlPattern = Pattern.compile("^MSDK_POP_URL\\s*=\\s*(\\S+)$");
            Pattern gameIdPattern = Pattern.compile("^MSDK_GAME_ID\\s*=\\s*(\\d+)$");
            Pattern sdkKeyPattern = Pattern.compile("^MSDK_SDK_KEY\\s*=\\s*(\\w+)$");
            Pattern isDebugPattern = Pattern.compile("^MSDK_DEBUG\\s*=\\s*(\\w+)$");

            String url = "";
            String gameId = "";
            String sdkKey = "";
            String isDebug = "";

            while ((line = reader.readLine()) != null) {
                line = line.trim();

                Matcher matcherUrl = popUrlPattern.matcher(line);
                Matcher matcherGameId = gameIdPattern.matcher(line);
                Matcher matcherSdkKey = sdkKeyPattern.matcher(line);
                Matcher matcherIsDebug = isDebugPattern.matcher(line);

                if (matcherUrl.find()) {
                    url = matcherUrl.group(1);
                } else if (matcherGameId.find()) {
                    gameId = matcherGameId.group(1);
                } else if (matcherSdkKey.find()) {
                    sdkKey = matcherSdkKey.group(1);
                } else if (matcherIsDebug.find()) {
                    isDebug = matcherIsDebug.group(1);
                }
            }

            if (null != requestRemoteConfigMethod) {
                try {
                    requestRemoteConfigMethod.invoke(null, url, gameId, sdkKey);
                } catch (IllegalAccessException e) {
                    MSDKPolicyLog.e(e.toString());
                } catch (InvocationTargetException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }

            // Debug mode is only ever switched on here: "1" or any casing of "true" calls
            // setDebugEnable(true), and any other value, including an absent key, leaves it
            // untouched.
            if (null != popupSetDebugEnableMethod) {
                String isDebugTrim = isDebug.trim();
                if (TextUtils.equals(isDebugTrim, "1")
                        || TextUtils.equals(isDebugTrim.toLowerCase(), "true")) {
                    popupSetDebugEnableMethod.invoke(null, true);
                }
            }
        } catch (IOException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        } finally {
            // Closes the outermost wrapper first; each close has its own try, so one failure does
            // not skip the rest.
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }

            if (null != isReader) {
                try {
                    isReader.close();
                } catch (IOException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }

            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }
        }
    }

}
