/*
 * Builds the callback object handed to the popup plugin, or returns null when the plugin's
 * callback interface is not on the classpath. The returned dynamic proxy routes each completion to
 * the native popupCallback, along with the native function address and user data captured when the
 * proxy was created.
 */
package com.tencent.gcloud.msdk.core.popup;

import java.lang.reflect.Proxy;

public class MSDKPopupHelper {
    /**
     * @param nativeMethod 用于回调的 native 方法的地址
     * @param userData     用于 native 方法回传数据
     * @return 返回值解析，如果 Object 为 null 则表示没有弹框插件
     */
    public static Object createPopupCallback(long nativeMethod, long userData) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName("com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback");
        } catch (ClassNotFoundException ignored) { }
        if (clazz == null) {
            return null;
        }
        return Proxy.newProxyInstance(MSDKPopupHelper.class.getClassLoader(),
                new Class[]{clazz},
                new MSDKPopupCallbackProxy() {
                    @Override
                    public void onComplete(int action, String message) {
                        MSDKPopupHelper.popupCallback(nativeMethod, userData, action, message);
                    }
                });
    }

    private static native void popupCallback(long nativeMethod, long userData, int action, String message);
}
