// Stand-in for the Unity engine's player activity (the engine is not rebuilt here): it shows a
// plain view where the engine would draw the game, and nothing else.
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
    /**
     * The engine types this field as UnityPlayer.
     */
    protected FrameLayout mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new FrameLayout(this);
        mUnityPlayer.setBackgroundColor(Color.DKGRAY);
        setContentView(mUnityPlayer);
    }
}
