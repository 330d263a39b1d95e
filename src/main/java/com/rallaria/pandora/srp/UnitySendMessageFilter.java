/*
 * Holds back result messages for Unity while the signal is set to enqueue, then delivers them
 * later by reflection to UnitySendMessage, using a fixed receiver object and method name.
 * setCurSignal switches the mode, and dealMsgWithSignal either queues the given message or flushes
 * the queue.
 */
package com.rallaria.pandora.srp;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class UnitySendMessageFilter {
    public static final int SIG_NONE = 0;
    public static final int SIG_ENQUEUE = 1;
    public static final int SIG_DEQUEUE = 2;

    private static ArrayList<String> mWrongProjectList = new ArrayList<>();
    private static LinkedBlockingQueue<String> mMsgQueue = new LinkedBlockingQueue<>();
    private static int mCurSig = 0;

    private static final String UNITY_MESSAGE_RECEIVER = "SRMessageReceiver";
    private static final String UNITY_MESSAGE_RECEIVER_METHOD = "onRecordResult";

    static {
        // This entry makes the contains check in dealMsgWithSignal pass.
        mWrongProjectList.add("codm");
    }

    /**
     * Looks up UnityPlayer at run time, so this compiles without Unity. Any failure, such as Unity
     * being absent, is only logged and the message is lost.
     */
    private static void SendMessage(String msg) {
        try {
            LogUtil.d("PSR ", "Dequeue >>>" + msg);
            Class<?> jClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method sendUnityMessage = jClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            sendUnityMessage.invoke(null, UNITY_MESSAGE_RECEIVER, UNITY_MESSAGE_RECEIVER_METHOD, msg);
        } catch (Exception e) {
            LogUtil.e("PSR UnitySendMessageFilter", e.getMessage());
        }
    }

    // returns true when the message was queued instead of being sent
    public static boolean dealMsgWithSignal(String msg) throws InterruptedException {
        // With SIG_NONE or any unknown value, nothing is queued or sent and false is returned.
        if (mCurSig != SIG_NONE && mWrongProjectList.contains("codm")) {
            if (mCurSig == SIG_ENQUEUE) {
                mMsgQueue.put(msg);
                LogUtil.d("PSR", "Enqueue <<< " + msg);
                return true;
            } else if (mCurSig == SIG_DEQUEUE) {
                // In dequeue mode the queued messages are sent in arrival order, but the given msg
                // is not sent here; returning false leaves that to the caller.
                while (!mMsgQueue.isEmpty()) {
                    SendMessage(mMsgQueue.poll());
                }

                return false;
            }
        }

        return false;
    }

    public static void setCurSignal(int sig) {
        mCurSig = sig;
    }
}
