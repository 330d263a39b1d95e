package com.mediatek.magt;

import java.util.Calendar;
import java.util.HashMap;

//
// GameSession class
//
public final class GameSession {
  //
  // system init parameters
  //
  public SystemInit   init;
  public MAGTService  service;  //reference to service

  //
  // game specific working sets separated from static parameters
  //
  public int targetFps;
  public int bigCoreCount;
  public int littleCoreCount;
  public int taskCount;

  public GameConfig   gameConfigs[];
  public int configCount;
  /**
   * Keyed by tid; it holds the first sample seen for each thread, and later samples for the same
   * tid never replace it.
   */
  public final HashMap<Integer, ThreadLoad> threadLoadMap = new HashMap<Integer, ThreadLoad>();
  public ThreadLoad   threadLoads[];
  public int threadCount;

  // session state
  public boolean      dirty;
  public boolean      initialized;
  public boolean      active;
  public boolean      paused;
  public boolean      hasThreads;

  public final void updateThreadLoads(final ThreadLoad src[], final int num) {
    // Keeps a reference to the caller's array instead of copying it.
    threadLoads = src;
    threadCount = num;
    // num must not exceed src.length, otherwise an ArrayIndexOutOfBoundsException is thrown; a
    // null element throws a NullPointerException.
    for (int i = 0; num > i; ++i) {
      ThreadLoad tl = src[i];
      if (!threadLoadMap.containsKey(tl.tid)) {
        // Copies only tid, priority and tidGroup, so later changes to src do not alter the stored
        // entry.
        final ThreadLoad sampleCopy = new ThreadLoad();
        sampleCopy.tid = tl.tid;
        sampleCopy.priority = tl.priority;
        sampleCopy.tidGroup = tl.tidGroup;
        threadLoadMap.put(tl.tid, sampleCopy);
      }
    }
    // True once any thread has been recorded, even when num is 0 on a later call.
    hasThreads = !threadLoadMap.isEmpty();
  }

  //
  //  Set dirty flag denoting some thing has been changed since last update
  //
  public final void markDirty() {
    // only once the session has been initialized
    if (initialized) {
      dirty = true;
    }
  }

  //
  //  GameSession Initialization
  //
  public final void initialize(final MAGTService mgr, final SystemInit initParam, final int fps,
      final int bigCore, final int littleCore) {
    // keep reference to service
    service = mgr;
    targetFps = fps;
    bigCoreCount = bigCore;
    littleCoreCount = littleCore;

    // base system parameters
    init = initParam;
    Calendar.getInstance().getTime();

    initialized = true;
    // Clears dirty so that only changes made after initialization are tracked.
    dirty = false;
  }
}
