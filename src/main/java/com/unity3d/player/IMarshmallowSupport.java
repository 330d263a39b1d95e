/*
 * Declares one hook for requesting dangerous permissions on an Activity with a Runnable.
 */
package com.unity3d.player;

import android.app.Activity;

public abstract interface IMarshmallowSupport
{
  public abstract void requestForDangerousPermissions(Activity activity, Runnable runnable);
}
