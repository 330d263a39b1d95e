// Stand-in for the Unity engine's splash screen manager: only its scale modes are used here.
package com.unity3d.player;

public class SplashScreenManager {
    public enum ScaleMode { Fit, Fill, None, Center }
}
