/*
 * Declares the services a player host offers: adding and removing views, and reporting errors.
 */
package com.unity3d.player;

import android.view.View;

abstract interface IUnityPlayerServices
{
  public abstract boolean addViewToPlayer(View view, boolean paramBoolean);
  
  public abstract void removeViewFromPlayer(View view);
  
  public abstract void reportError(String paramString1, String paramString2);
}
