// Stand-in for the Unity engine's splash screen interface.
package com.unity3d.player;

import android.view.View;

public interface ISplashscreen {
    boolean getCanStopPainless();

    void Disable();

    View getView();
}
