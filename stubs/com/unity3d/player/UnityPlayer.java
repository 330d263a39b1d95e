// Stand-in for the Unity engine's player (the engine is not rebuilt here): it holds the current
// activity and prints each message the Java side sends to the engine's scripts.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /** Every message sent, as "object.method(argument)", so a script or a test can read it. */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        String message = gameObject + "." + method + "(" + argument + ")";
        messages.add(message);
        System.out.println("[UnitySendMessage] " + message);
    }
}
