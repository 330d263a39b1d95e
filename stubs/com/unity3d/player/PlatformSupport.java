// Stand-in for the Unity engine's platform flags.
package com.unity3d.player;

import android.os.Build;

public class PlatformSupport {
    public static final boolean MARSHMALLOW_SUPPORT = Build.VERSION.SDK_INT >= 23;
}
