/*
 * Adapts a popup plugin's callback interface, which is reached only through reflection, into a
 * plain Java callback. A subclass is installed as the handler of a dynamic proxy. When the plugin
 * calls onComplete on that proxy, invoke reads the integer id field of the action object and
 * passes it, with the message, to the subclass's onComplete.
 */
package com.tencent.gcloud.msdk.core.popup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public abstract class MSDKPopupCallbackProxy implements InvocationHandler {
    public static int ACTION_ERROR   = -1;
    public static int ACTION_SKIP   = 0;
    public static int ACTION_COMMIT = 1;
    public static int ACTION_CANCEL = 2;
    private static final String METHOD_COMPLETE = "onComplete";
    private static Class actionClazz;
    private static Field idField;

    static {
        // The action class and its id field are resolved once, at class load, so each callback
        // needs only a field read. If the plugin classes are absent, the exception is printed and
        // both fields stay null.
        try {
            actionClazz = Class.forName("com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback$Action");
            idField = actionClazz.getField("id");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case METHOD_COMPLETE:
                // Calls with fewer than two arguments are ignored. Any method other than
                // onComplete also returns null without doing anything.
                if (args != null && args.length >= 2) {
                    Object action = args[0];
                    String message = (String) args[1];
                    onComplete((int) idField.get(action), message);
                }
                return null;
        }
        return null;
    }
    public abstract void onComplete(int action, String message);
}
