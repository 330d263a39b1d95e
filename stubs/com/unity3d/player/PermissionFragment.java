// Stand-in for the Unity engine's permission fragment: a plain Fragment whose inherited
// requestPermissions asks the system, as the engine's does.
package com.unity3d.player;

import android.app.Fragment;

public class PermissionFragment extends Fragment {
}
