/*
 * Picks one engine-specific Platform at class load by probing for engine classes with reflection,
 * and exposes it through get(). Callers use it to find the host Activity and to deliver Message
 * objects. The base class invokes a public static JniWrapper method named by the message, passing
 * its content. The Unity variant calls UnitySendMessage on a fixed game object, and the Cocos
 * variant can post the call to the engine thread. Exceptions inside these calls are logged at
 * debug level and swallowed.
 */
package com.jalnovel.gcloud.gem.platform;

import android.app.Activity;
import android.content.Context;

import com.jalnovel.gcloud.gem.utils.Logger;

import java.lang.reflect.Method;

public class Platform {



    /**
     * Set once during class initialization. When several engines are present, the probe order
     * Cocos, Unity, Unreal decides which one wins.
     */
    private static Platform sPlatform = findPlatform();

    private Platform() {}

    public void sendMessage(Message msg) {
        if (!Message.isValid(msg)) {
            return;
        }

        try {
            // The target must be a public static method taking one String, since the lookup uses
            // getMethod and invokes with a null receiver.
            Method sendMsgMethod = Message.JNI_ClASS.getMethod(msg.methodName, String.class);
            sendMsgMethod.invoke(null, msg.content);
        } catch(Exception e) {
            Logger.d("Send message failed", e);
        }
    }

    /**
     * The base platform has no engine to ask, so it never supplies an Activity.
     */
    public Activity getActivity() { return null; }

    private static Platform findPlatform() {
        Platform platform = null != (platform = CocosPlatform.buildIfSupported()) ? platform
                : null != (platform = UnityPlatform.buildIfSupported()) ? platform
                : null != (platform = UnrealPlatform.buildIfSupported()) ? platform
                : new Platform();
        return platform;
    }

    public static Platform get() {
        return sPlatform;
    }


    private static class UnrealPlatform extends Platform {

        /**
         * Null when the engine class is not on the classpath, which makes buildIfSupported return
         * null.
         */
        private static Class sActivityClass;
        static {
            try {
                sActivityClass = Class.forName("com.epicgames.ue4.GameActivity");
            } catch (ClassNotFoundException e) {
                sActivityClass = null;
            }
        }

        private UnrealPlatform() { super(); }

        static Platform buildIfSupported() {
            return null == sActivityClass ? null : new UnrealPlatform();
        }

        @Override
        public Activity getActivity() {
            try {
                // Calls the engine activity class's static Get method; any reflection failure or
                // failed cast yields null.
                return (Activity)sActivityClass.getMethod("Get").invoke(null);
            } catch (Exception e) {
                Logger.d("Get Activity failed", e);
                return null;
            }
        }
    }

    private static class UnityPlatform extends Platform {
        private static Class sUnityPlayerClass;
        static {
            try {
                sUnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            } catch (ClassNotFoundException e) {
                sUnityPlayerClass = null;
            }
        }

        private UnityPlatform() { super(); }

        static Platform buildIfSupported() {
            return null == sUnityPlayerClass ? null : new UnityPlatform();
        }

        @Override
        public Activity getActivity() {
            try {
                // Reads the static currentActivity field of the player class.
                return (Activity)sUnityPlayerClass.getField("currentActivity").get(null);
            } catch (Exception e) {
                Logger.d("Get Activity failed", e);
                return null;
            }
        }

        @Override
        public void sendMessage(Message msg) {
            if (!Message.isValid(msg)) {
                return;
            }

            try {
                // Unity delivery bypasses JniWrapper: the message name becomes the method called
                // on the GSDKCallBackGameObejct object, and the content becomes its argument.
                // needRunOnPlatformUiThread is ignored here.
                Method sendMsgMethod = sUnityPlayerClass.getMethod(
                        "UnitySendMessage", String.class, String.class,
                        String.class);
                sendMsgMethod.invoke(null, Message.GAME_OBJ_NAME, msg.methodName, msg.content);
            } catch(Exception e) {
                Logger.d("Send message to unity failed", e);
            }
        }
    }

    private static class CocosPlatform extends Platform {
        private static Class sActivityClass;
        static {
            try {
                sActivityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            } catch (ClassNotFoundException e) {
                sActivityClass = null;
            }
        }

        private Activity mActivity = null;

        private CocosPlatform() { super(); }

        static Platform buildIfSupported() {
            return null == sActivityClass ? null : new CocosPlatform();
        }

        @Override
        public Activity getActivity() {
            // Only a found Activity is cached; a null result is retried on the next call.
            if (null != mActivity) {
                return mActivity;
            }

            try {
                Context context = (Context) sActivityClass.getMethod("getContext").invoke(null);
                // The context is kept only when it is an Activity.
                if (context instanceof Activity) {
                    mActivity = (Activity)context;
                }
            } catch (Exception e) {
                Logger.d("Get Activity failed", e);
            }

            return mActivity;
        }

        @Override
        public void sendMessage(final Message msg) {
            if (!Message.isValid(msg)) {
                return;
            }
            try {
                // Resolved before scheduling, so a missing method is caught here on the caller's
                // thread rather than inside the posted task.
                final Method sendMsgMethod = Message.JNI_ClASS.getMethod(msg.methodName, String.class);
                Runnable sendMessageTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sendMsgMethod.invoke(null, msg.content);
                        } catch(Exception e) {
                            Logger.d("Send message to cocos failed", e);
                        }
                    }
                };

                if (msg.needRunOnPlatformUiThread) {
                    Activity activity = (null != mActivity) ? mActivity : getActivity();
                    Method runOnGLThreadMethod = sActivityClass.getMethod("runOnGLThread", Runnable.class);
                    // runOnGLThread is invoked as an instance method on the activity. If no
                    // activity was found, invoke throws and the outer catch logs and drops the
                    // message.
                    runOnGLThreadMethod.invoke(activity, sendMessageTask);
                } else {
                    // Without the flag, the JniWrapper method runs synchronously on the calling
                    // thread.
                    sendMessageTask.run();
                }
            } catch(Exception e) {
                Logger.d("Send message to cocos failed", e);
            }
        }
    }

}
