/*
 * Tracks the flags that decide whether the player may start; the library-loaded flag is static and
 * shared by every instance, the rest are per instance.
 */
package com.unity3d.player;

class UnityPlayerState
{
  private static boolean mLibrariesLoaded = false;
  private boolean mPermissionsAck;
  private boolean mHasFocus;
  private boolean mIsRunning;
  private boolean mPaused;
  
  public UnityPlayerState()
  {
    // Permissions count as acknowledged from the start unless MARSHMALLOW_SUPPORT is set, in which
    // case setPermissionsAcknowledged must be called first.
    this.mPermissionsAck = (!PlatformSupport.MARSHMALLOW_SUPPORT);
    this.mHasFocus = false;
    this.mIsRunning = false;
    this.mPaused = true;
  }
  
  public String toString()
  {
    return super.toString();
  }
  
  static boolean librariesHasBeenLoaded()
  {
    return mLibrariesLoaded;
  }
  
  static void setLibrariesLoaded()
  {
    mLibrariesLoaded = true;
  }
  
  static void setLibrariesUnloaded()
  {
    mLibrariesLoaded = false;
  }
  
  boolean canStart()
  {
    // True only when libraries are loaded, focus is held, permissions are acknowledged, and the
    // player is unpaused and not already running.
    return (mLibrariesLoaded) && (mHasFocus) && (mPermissionsAck) && (!mPaused) && (!mIsRunning);
  }
  
  boolean isPaused()
  {
    return this.mPaused;
  }
  
  boolean isRunning()
  {
    return this.mIsRunning;
  }
  
  void setFocus(boolean hasFocus)
  {
    this.mHasFocus = hasFocus;
  }
  
  void setIsRunning(boolean isRunning)
  {
    this.mIsRunning = isRunning;
  }
  
  void setPaused(boolean paused)
  {
    this.mPaused = paused;
  }
  
  void setPermissionsAcknowledged()
  {
    this.mPermissionsAck = true;
  }
}
