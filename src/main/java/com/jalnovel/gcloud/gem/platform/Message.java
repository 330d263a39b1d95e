/*
 * Holds one message for Platform.sendMessage: the target method name, its string payload, and
 * whether delivery should be posted to the engine thread.
 */
package com.jalnovel.gcloud.gem.platform;

import com.jalnovel.gcloud.gem.jni.JniWrapper;

final public class Message {

    public static final Class JNI_ClASS = JniWrapper.class;
    public static final String GAME_OBJ_NAME = "GSDKCallBackGameObejct";

    public String methodName;
    public String content;
    public boolean needRunOnPlatformUiThread;

    public Message(String methodName, String content, boolean needRunOnPlatformUiThread) {
        this.methodName = methodName;
        this.content = content;
        this.needRunOnPlatformUiThread = needRunOnPlatformUiThread;
    }

    /**
     * A null message, or a null name or content, is rejected; empty strings pass.
     */
    public static boolean isValid(Message msg) {
        return null != msg && null != msg.methodName && null != msg.content;
    }
}
