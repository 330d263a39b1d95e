/*
 * Client for a system binder service registered as "magt". It gets the binder from ServiceManager
 * by reflection or takes one handed to connect, forwards game tuning calls (configs, critical
 * threads, frame targets, performance reports, index queries) and returns the remote result or a
 * status code. Callers reserve pool slots with the setup...DataSize methods, fill them through
 * setup...Data(i), then call the matching register method, which sends the pool array itself.
 * Registrations are cached in a GameSession. Most methods, on a RemoteException, drop mService and
 * mark the session dirty; checkServiceInitialization later replays init, configs, threads and
 * started tasks.
 */
package com.mediatek.magt;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

/**
 * Registered as death recipient on the service binder so that binderDied can drop the connection.
 */
public class MAGTService implements IBinder.DeathRecipient {
	public static final String TAG = "MAGTServiceClient";

	public static final int BuildWeek = 2421;
	/**
	 * Client version that init sends as clientVersion; the static block packs the same numbers for
	 * nativeInit.
	 */
	public final static ServiceVersion Version = new ServiceVersion(1, 1, 12421);

	/**
	 * Status codes returned by most methods; any other value is passed back unchanged from the
	 * remote service.
	 */
	public static final int OK = (0);
	public static final int BAD_ARGS = (-2);
	public static final int SYSTEM_NOT_READY = (-6);

	/**
	 * Capacities of the object pools below; THREAD_LOAD_MAX also bounds unregisterCriticalThreads
	 * and sizes idBuffersBySize.
	 */
	public static final int GAME_CONFIG_MAX = 30;
	public static final int THREAD_LOAD_MAX = 30;
	public static final int SYSTEM_INDEX_MAX = 100;

	/**
	 * _realService is the proxy from ServiceManager or connect; mService is the proxy calls go to.
	 * It is _loopService while local loop mode is on, and null after a failure until init,
	 * getService or connect sets it again.
	 */
	protected IMagtService _realService;
	public IMagtService mService;
	protected ServiceVersion _serviceVersion;
	protected int debugMode = 0;

	public static final boolean LogDump = false;
	public static boolean LogDumpDetail = false;

	/**
	 * Static, so local loop mode and the loop binder are shared by every instance; bit 1 of
	 * setDebugMode sets it.
	 */
	public static boolean LocalLoop = false;

	protected static IMagtService _loopService = null;
	/**
	 * A caller can bind with this connection to supply the loop binder; disconnect clears
	 * _loopService, but mService keeps the old proxy until setDebugMode or getService runs again.
	 */
	public static final ServiceConnection LocalLoopService = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder b) {
			_loopService = IMagtService.Stub.asInterface(b);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			_loopService = null;
		}
	};

	// client session state
	protected final GameSession mState = new GameSession();

	static {
		// version 1.1, build 12421 packed into one int
		nativeInit((1 << 16) | (1 << 24) | 12421);
	}

	/**
	 * nativeGetDebugMode feeds setDebugMode in init, getThreadId and getProcessId fill the init
	 * message, and updateFeatureCode receives featureInst after a successful session start.
	 */
	public static native void nativeInit(int cVer);
	public static native int nativeGetDebugMode();
	public static native int getThreadId();
	public static native int getProcessId();
	public static native void updateFeatureCode(int featureCode);


	/**
	 * The current arrays of these pools are sent across the binder as they are, so slot objects
	 * are reused between calls rather than reallocated.
	 */
	public final ObjectPool<GameConfig> gameConfigs = new ObjectPool<GameConfig>(GAME_CONFIG_MAX, GameConfig.class, GameConfig[].class);
	public final ObjectPool<ThreadLoad> threadLoads = new ObjectPool<ThreadLoad>(THREAD_LOAD_MAX, ThreadLoad.class, ThreadLoad[].class);
	/**
	 * One cached array per exact count from 0 to THREAD_LOAD_MAX, so unregisterCriticalThreads can
	 * send an array whose length equals count without allocating on repeat calls.
	 */
	public final int[][] idBuffersBySize = new int[THREAD_LOAD_MAX+1][];
	public int[] idBuffer = null;

	public final ObjectPool<SystemIndex> systemIndices = new ObjectPool<SystemIndex>(SYSTEM_INDEX_MAX, SystemIndex.class, SystemIndex[].class);
	public final ObjectPool<SystemIndex> perfReportIndices = new ObjectPool<SystemIndex>(SYSTEM_INDEX_MAX, SystemIndex.class, SystemIndex[].class);

	// for internal use only
	public IMagtService getService(){
		// Calls the hidden android.os.ServiceManager.getService("magt") by reflection. Any
		// failure, including a missing class or a null binder, leaves mService as it was, and that
		// value (possibly null) is returned.
		try {
			if (LocalLoop && _loopService != null) {
				mService = _loopService;
			} else {
				Class smclass = Class.forName("android.os.ServiceManager");
				Method allCall = smclass.getMethod("getService", String.class);
				IBinder b = (IBinder) allCall.invoke(null, "magt");

				if (b != null) {
					_realService = IMagtService.Stub.asInterface(b);
					// Death is linked only when mService switches to a different proxy object; the
					// comparison is by reference.
					if (mService != _realService) {
						mService = _realService;
						b.linkToDeath(this, 0);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return mService;
	}

	/**
	 * Same switch as getService, but with a binder the caller supplies. A null b sets _realService
	 * to null and links nothing, and a linkToDeath failure is only printed while the new proxy is
	 * kept.
	 */
	public void connect(IBinder b) {
		if (LocalLoop && _loopService != null) {
			mService = _loopService;
		} else {
			_realService = IMagtService.Stub.asInterface(b);
			if (mService != _realService && b != null) {
				mService = _realService;
				try {
					b.linkToDeath(this, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Notifies the service with pid and this process's pid from MAGTInitData, unlinks death, then
	 * clears mService and every cached session field. A RemoteException still falls through to the
	 * reset, so checkServiceInitialization reports SYSTEM_NOT_READY until init runs again.
	 */
	public void release(int pid) {
		if (mService == null) {
			return;
		}
		try {
			mService.notifyEvent(pid, MAGTInitProvider.MAGTInitData.pid);
			mService.asBinder().unlinkToDeath(this, 0);
		}catch (RemoteException e) {
			this.mService = null;
			e.printStackTrace();
		}
		this.mService = null;
		mState.initialized = false;
		mState.taskCount = 0;
		mState.dirty = false;
		mState.paused = false;
		mState.active = false;
		mState.hasThreads = false;
		mState.threadLoads = null;
		mState.threadCount = 0;
		mState.gameConfigs = null;
		mState.configCount = 0;
		mState.threadLoadMap.clear();
	}

	// for internal use only
	public int checkServiceInitialization() {
		// Returns SYSTEM_NOT_READY before a session exists and 0 when nothing was lost. Once
		// dirty, it replays through the stored service in order: init with cached values, game
		// configs if a config call set paused, critical threads, then startService with the cached
		// task bits if the session was active. Each later step depends on rc still being OK.
		int rc = 0;
		if (mState == null || mState.initialized == false
				|| mState.service == null) {
			return SYSTEM_NOT_READY;
		}

		if (!mState.dirty) {
			return rc;
		}
		if (mState.service != null) {
			try {
				rc = mState.service.init(
						mState.targetFps,
						mState.bigCoreCount,
						mState.littleCoreCount,
						mState.init.render_tid,
						mState.init.appLicense);
				if (rc == OK) {
					if (mState.paused) {
						rc = mState.service.mService.registerGameConfigs(
								mState.gameConfigs, mState.configCount);
					}
					if (rc == OK) {
						// replay the cached thread registration
						if (mState.hasThreads) {
							// When threadLoads is null but hasThreads is set, the entries are
							// rebuilt from threadLoadMap into the thread pool and registered
							// again.
							if (mState.threadLoads != null) {
								mState.service.mService.submitThreadLoads(
										mState.threadLoads, mState.threadCount);
							} else {
								int count = mState.threadLoadMap.size();
								mState.service.setupThreadLoadDataSize(count);
								int slot = 0;
								for (ThreadLoad tl : mState.threadLoadMap.values()) {
									// slot runs from 0 to count-1 in map iteration order; only
									// tid, priority and tidGroup are copied onto the pooled
									// objects.
									ThreadLoad tlDestination = mState.service.setupThreadLoadData(slot++);
									tlDestination.tid = tl.tid;
									tlDestination.priority = tl.priority;
									tlDestination.tidGroup = tl.tidGroup;
								}

								rc = mState.service.registerCriticalThreads(count);
							}
						}
						if (rc == 0 && mState.active) {
							mState.service.startService(mState.taskCount);
						}
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				rc = SYSTEM_NOT_READY;
			}
		}
		return rc;
	}

	/**
	 * Returns the remote flag value, or SYSTEM_NOT_READY when there is no service or the call
	 * fails.
	 */
	public int GetOption(int option) {
		if (mService == null) {
			return SYSTEM_NOT_READY;
		}
		try {
			return mService.queryFlag(option);
		} catch (RemoteException e) {
			e.printStackTrace();
			this.mService = null;
			mState.markDirty();
		}

		return SYSTEM_NOT_READY;
	}

	public int SetOption(int option, int value) {
		if (mService == null) {
			return SYSTEM_NOT_READY;
		}
		try {
			mService.setFlag(option, value);
		} catch (RemoteException e) {
			e.printStackTrace();
			this.mService = null;
			mState.markDirty();
			return SYSTEM_NOT_READY;
		}

		return 0;
	}

	/**
	 * Returns pooled slot i for the caller to fill before initGameConfig or updateGameConfig; size
	 * the pool first with setupGameConfigDataSize.
	 */
	public GameConfig setupGameConfigData(int i) {
		return gameConfigs.peekAt(i);
	}

	public int setupGameConfigDataSize(int count) {
		return gameConfigs.reserve(count);
	}

	public int initGameConfig(int gameConfigCount)
	{
		// A count above the pool's current array length gives BAD_ARGS. After the remote call
		// returns, whatever its rc, the count and a reference to the pool array (not a copy) are
		// cached, and paused is set so that a replay registers them again.
		int rc = SYSTEM_NOT_READY;

		if (mService == null) {
			return SYSTEM_NOT_READY;
		} else if (gameConfigCount > gameConfigs.current.length) {
			return BAD_ARGS;
		}
		try {
			rc = mService.registerGameConfigs(gameConfigs.current, gameConfigCount);

			// cache data, in case some services went down
			mState.gameConfigs = gameConfigs.current;
			mState.configCount = gameConfigCount;
			mState.paused = true;
		} catch (RemoteException e) {
			this.mService = null;
			mState.markDirty();
			e.printStackTrace();
		}

		return rc;
	}

	public int updateGameConfig(int gameConfigCount)
	{
		// Same checks and caching as initGameConfig, but sent through applyGameConfigs; a replay
		// after a lost connection still uses registerGameConfigs.
		int rc = SYSTEM_NOT_READY;

		if (mService == null) {
			return SYSTEM_NOT_READY;
		} else if (gameConfigCount > gameConfigs.current.length) {
			return BAD_ARGS;
		}
		try {
			rc = mService.applyGameConfigs(gameConfigs.current, gameConfigCount);
			// cache data, in case some services went down
			mState.gameConfigs = gameConfigs.current;
			mState.configCount = gameConfigCount;
			mState.paused = true;
		} catch (RemoteException e) {
			this.mService = null;
			mState.markDirty();
			e.printStackTrace();
		}

		return rc;
	}

	/**
	 * Bit 0 turns on detailed logging and bit 1 local loop mode. For example, 3 turns on both and,
	 * if a loop binder is bound, routes mService to it, while 1 restores _realService. With
	 * mService null, nothing changes and SYSTEM_NOT_READY is returned.
	 */
	public int setDebugMode(int debugMode) {
		if (mService == null) {
			return SYSTEM_NOT_READY;
		}
		this.debugMode = debugMode;
		LogDumpDetail = (debugMode & 1) == 1;
		LocalLoop = (debugMode & 2) == 2;
		if (LocalLoop && _loopService != null) {
			Log.d(TAG, "enter local loop test mode");
			mService = _loopService;
		} else if (mService != _realService) {
			mService = _realService;
		}

		return this.debugMode;
	}

	public int predictWorkload(int fps, int frameId, int settings) {
		if (mService == null) {
			return SYSTEM_NOT_READY;
		}
		try {
			return mService.setFrameTarget(fps, frameId, settings);
		} catch (RemoteException e) {
			e.printStackTrace();
			this.mService = null;
			mState.markDirty();
		}
		return SYSTEM_NOT_READY;
	}

	public int getSystemIndicesDataSize() {
		return systemIndices.current.length;
	}

	public SystemIndex getPerfReportIndicesData(int i) {
		return perfReportIndices.peekAt(i);
	}

	public int getPerfReportIndicesDataSize() {
		return perfReportIndices.current.length;
	}

	public int getPerfReport(PerfReport pr) {
		if (mService == null) {
			return SYSTEM_NOT_READY;
		}
		try {
			// Sends slots 0 to 4 in the order fps, CPU perf, CPU load, GPU perf, GPU load; init
			// reserves these five slots, so init must run first.
			SystemIndex fpsIndex = perfReportIndices.peekAt(0);
			SystemIndex cpuPerfIndex = perfReportIndices.peekAt(1);
			SystemIndex cpuLoadIndex = perfReportIndices.peekAt(2);
			SystemIndex gpuPerfIndex = perfReportIndices.peekAt(3);
			SystemIndex gpuLoadIndex = perfReportIndices.peekAt(4);

			return mService.reportPerformance(pr, fpsIndex, cpuPerfIndex, cpuLoadIndex, gpuPerfIndex, gpuLoadIndex);
		} catch (RemoteException e) {
			e.printStackTrace();
			this.mService = null;
			mState.markDirty();
		}

		return SYSTEM_NOT_READY;
	}

	public int querySystemIndex(int fpsId, int type, SystemIndex out) {
		if (mService == null) {
			return SYSTEM_NOT_READY;
		}
		try {
			return mService.queryIndex(fpsId, type, out);
		} catch (RemoteException e) {
			e.printStackTrace();
			this.mService = null;
			mState.markDirty();
		}
		return SYSTEM_NOT_READY;
	}

	public int querySystemIndices(int fpsId, int type, int currentCount) {
		// A non-positive count gives BAD_ARGS. Otherwise the count becomes whatever
		// systemIndices.reserve returns, and the pool array is sent with it; entries are read back
		// through getSystemIndicesData.
		int rc;
		if (mService == null)
		{
			return SYSTEM_NOT_READY;
		} else if (currentCount <= 0)
		{
			return BAD_ARGS;
		} else {
			currentCount = systemIndices.reserve(currentCount);
		}

		try {
			rc = mService.queryIndexes(fpsId, type, systemIndices.current, currentCount);
		} catch (RemoteException e) {
			this.mService = null;
			mState.markDirty();
			rc = SYSTEM_NOT_READY;
		}

		return rc;
	}

	/**
	 * Pooled slot i for registerCriticalThreads; checkServiceInitialization also writes through
	 * this when it rebuilds threads.
	 */
	public ThreadLoad setupThreadLoadData(int i) {
		return threadLoads.peekAt(i);
	}

	public int setupThreadLoadDataSize(int count) {
		return threadLoads.reserve(count);
	}

	public int registerCriticalThreads(int count) {
		// count is checked against the pool array length, not THREAD_LOAD_MAX. The array and count
		// are cached for replay only after submitThreadLoads returns, and its result is passed
		// back unchanged.
		if (mService == null) {
			return SYSTEM_NOT_READY;
		} else if (count > threadLoads.current.length) {
			return BAD_ARGS;
		}
		try {
			int rc = mService.submitThreadLoads(threadLoads.current, count);
			// we will cache the message, in case we destroy the service
			mState.updateThreadLoads(threadLoads.current, count);
			return rc;
		} catch (RemoteException e) {
			e.printStackTrace();
			this.mService = null;
			mState.markDirty();
		}
		return SYSTEM_NOT_READY;
	}

	public int unregisterCriticalThreads(int[] tids, int count) {
		// count is bounded by THREAD_LOAD_MAX and by tids.length. The first count ids are copied
		// into a buffer of exactly that length; for example, every call with count 3 reuses
		// idBuffersBySize[3]. Nothing is removed from the session cache here.
		if (mService == null) {
			return SYSTEM_NOT_READY;
		} else if (count > THREAD_LOAD_MAX) {
			return BAD_ARGS;
		} else if (count > tids.length) {
			return BAD_ARGS;
		}
		if (idBuffer == null || idBuffer.length != count) {
			int[] bufferForCount = idBuffersBySize[count];
			if (bufferForCount == null) {
				bufferForCount = new int[count];
				idBuffersBySize[count] = bufferForCount;
			}
			idBuffer = bufferForCount;
		}
		System.arraycopy(tids, 0, idBuffer, 0, count);

		try {
			return mService.submitThreadIds(idBuffer, count);
		} catch (RemoteException e) {
			e.printStackTrace();
			this.mService = null;
			mState.markDirty();
		}
		return SYSTEM_NOT_READY;
	}

	/**
	 * Sends fgPid together with this process's pid from MAGTInitData, which init creates.
	 */
	public void setForeground(int fgPid) {
		if (mService == null) {
			return;
		}
		try {
			mService.setBoost(fgPid, MAGTInitProvider.MAGTInitData.pid);
		} catch (RemoteException e) {
			e.printStackTrace();
			this.mService = null;
			mState.markDirty();
		}
	}

	/**
	 * Identifies the sender by the pid and render thread id that init stored in MAGTInitData.
	 */
	public void syncRenderingFrameId(int fpsId, int fdCount, long startTiming) {
		if (mService == null) {
			return;
		}
		try {
			mService.sendTimedEvent(MAGTInitProvider.MAGTInitData.pid,
					MAGTInitProvider.MAGTInitData.render_tid, fpsId, fdCount,
					startTiming);
		} catch (RemoteException e) {
			e.printStackTrace();
			this.mService = null;
			mState.markDirty();
		}
	}

	/**
	 * Bookkeeping changes only after getSceneState returns. 0 marks the session active and resets
	 * the task bits; any other value ORs them in, so 0b01 followed by 0b10 gives taskCount 0b11.
	 */
	public int startService(int taskBits) {
		if (mService == null) {
			return SYSTEM_NOT_READY;
		}
		try {
			int rc = mService.getSceneState(taskBits);
			if (taskBits == 0) {
				mState.active = true;
				mState.taskCount = 0;
			} else {
				mState.taskCount |= taskBits;
			}
			return rc;
		} catch (RemoteException e) {
			e.printStackTrace();
			this.mService = null;
			mState.markDirty();
		}

		return SYSTEM_NOT_READY;
	}

	/**
	 * 0 clears all bits and deactivates the session; any other value clears just those bits, so
	 * taskCount 0b11 stopped with 0b01 leaves 0b10 and active unchanged.
	 */
	public int stopService(int taskBits) {
		if (mService == null) {
			return SYSTEM_NOT_READY;
		}
		try {
			int rc = mService.queryState(taskBits);
			if (taskBits == 0) {
				mState.taskCount = 0;
				mState.active = false;
			} else {
				mState.taskCount &= ~taskBits;
			}
			return rc;
		} catch (RemoteException e) {
			e.printStackTrace();
			this.mService = null;
			mState.markDirty();
		}
		return SYSTEM_NOT_READY;
	}

	public int QueryServiceVersion(int arg) {
		// Returns the raw version, or 0 when there is no service or the call fails; positive
		// values are also decoded into _serviceVersion.
		if (mService == null) {
			return 0;
		}

		try {
			int version = mService.queryVersion(arg);
			if (version > 0) {
				int tag = version & 0xff;
				ServiceVersion sv = null;
				// Newer layout: low byte 1 and a high half above 2201. For example, (12421 << 16)
				// | (1 << 8) | 1 decodes to 1, 1, 12421. By contrast, (2 << 24) | (3 << 16) | 500
				// has low byte 0xF4 and takes the older branch, giving 2, 3, 500.
				if (tag == 1 && (version >> 16) > 2201) {
					sv = new ServiceVersion(
							tag,
							(version >> 8) & 0xff,
							(version >> 16) & 0xffff);
				} else {
					// older layout: major and minor in the two high bytes, build in the low half
					sv = new ServiceVersion((version >> 24) & 0xff,
							(version >> 16) & 0xff,
							version & 0xffff);
				}
				_serviceVersion = sv;
			}
			return version;
		} catch (RemoteException e) {
			this.mService = null;
			mState.markDirty();
			e.printStackTrace();
		}
		return 0;
	}

	public int init(int targetFps, int activeCode, int highCoreCount, int renderTid, byte[] licenseKey) {
		// Starts a session. It applies the native debug mode, connects if needed, fills the
		// process-wide MAGTInitData read by release, setForeground and syncRenderingFrameId,
		// transforms the license and calls startSession. Any exception drops mService and returns
		// SYSTEM_NOT_READY without marking the session dirty.
		ServiceVersion current = Version;
		int rc;
		SystemInit initMsg = null;

		// This runs before the connect below, so on a first call with mService null, setDebugMode
		// returns early and the flags stay unchanged.
		setDebugMode(nativeGetDebugMode());

		if (this.mService == null) {
			getService();
		}
		if (this.mService == null) {
			return SYSTEM_NOT_READY;
		}

		try {
			if (MAGTInitProvider.MAGTInitData == null) {
				MAGTInitProvider.MAGTInitData = new SystemInit();
			}
			// initMsg is the shared static object, so packageName, signature and the death
			// listener carry over from an earlier init and get defaults only when null.
			initMsg = MAGTInitProvider.MAGTInitData;
			initMsg.clientVersion = current.toVersionString();
			initMsg.systemVersion = "";

			// before query the system version, we need to have some basic init setup
			// in order to init MAGTService library, here we provides the data
			// needed.
			initMsg.tid = MAGTService.getThreadId();
			initMsg.pid = MAGTService.getProcessId();
			initMsg.render_tid = renderTid;
			if (initMsg.packageName == null) {
				initMsg.packageName = "";
			}
			// verifyLicense returning 1 (header present, digest mismatch) aborts with -8; 0 and -1
			// both continue.
			if (licenseKey != null && licenseKey.length != 0) {
				if (verifyLicense(licenseKey) == 1) {
					return -8;
				}
				initMsg.appLicense = licenseKey.clone();
				// The digest covers activeCode in little-endian order, then the package name bytes
				// in the platform charset; activeCode 0x01020304 contributes bytes 04 03 02 01.
				// The native call then replaces appLicense with its result.
				MessageDigest md = MessageDigest.getInstance("MD5");
				if (md != null) {
					byte[] buf = new byte[4];
					buf[0] = (byte)(activeCode & 0xff);
					buf[1] = (byte)((activeCode >> 8) & 0xff);
					buf[2] = (byte)((activeCode >> 16) & 0xff);
					buf[3] = (byte)((activeCode >> 24) & 0xff);

					md.update(buf);
					md.update(initMsg.packageName.getBytes());
					buf = md.digest();
					initMsg.appLicense = NativeLib.loadMAGTNativeLicData(initMsg, buf);
				}
			} else {
				// no license given: pass an empty placeholder of 20 bytes
				initMsg.appLicense = new byte[20];
			}

			if (initMsg.signature == null) {
				initMsg.signature = new byte[20];
			}
			if (initMsg.clientDeathListener == null) {
				initMsg.clientDeathListener = new Binder();
			}

			rc = this.mService.startSession(targetFps, activeCode, highCoreCount, initMsg);
			// The license is logged only as its length and Arrays.hashCode, never as its bytes.
			if (LogDumpDetail) {
				Log.d(TAG, String.format(
					"init: ver=%s, code=%d, t_fps=%d, pid=%d, tid:%d, r_tid=%d," +
					" package=%s, serv:%s, license=%s",
					initMsg.clientVersion, activeCode,
					highCoreCount,
					initMsg.pid, initMsg.tid, initMsg.render_tid,
					initMsg.packageName, initMsg.systemVersion, (initMsg.appLicense.length == 0) ? "{0}" : String.format("%d bytes, hash = %d", initMsg.appLicense.length, Arrays.hashCode(initMsg.appLicense))
					));
				Log.d(TAG, String.format("init: ret = %d, debug mode = %d", rc, debugMode));

				if (MAGTInitProvider.verifyPubKey != null) {
					try {
						X509EncodedKeySpec pko = new X509EncodedKeySpec(MAGTInitProvider.verifyPubKey);
						KeyFactory rsaKeyFac = KeyFactory.getInstance("RSA");
						rsaKeyFac.generatePublic(pko);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.d(TAG, String.format("init license local auth check: %s", "Failed"));
				}
			}

			// Only a successful start registers this instance and activeCode with MAGTInitProvider
			// and passes initMsg.featureInst to native code.
			if (rc == OK) {
				MAGTInitProvider.activeService = this;
				MAGTInitProvider.activeCode = activeCode;
				MAGTService.updateFeatureCode(initMsg.featureInst);
			}

			// slots for the five indices read by getPerfReport
			perfReportIndices.reserve(5);


			// Runs even when rc is not OK, handing this instance and the init parameters to the
			// session.
			mState.initialize(this, initMsg, targetFps, activeCode, highCoreCount);
		} catch (RemoteException e) {
			e.printStackTrace();
			this.mService = null;
			rc = SYSTEM_NOT_READY;
		} catch (Exception e) {
			e.printStackTrace();
			this.mService = null;
			rc = SYSTEM_NOT_READY;
		}

		return rc;
	}

	public static int verifyLicense(byte[] licenseKey) {
		// Returns 0 when the header is present and the trailing 16 bytes equal the MD5 of every
		// byte before them. Returns 1 when the header is present but they differ, and -1 for null,
		// a key shorter than 20 bytes, a missing header or an MD5 failure. For example, in a
		// 20-byte key the digest covers only the 4 header bytes.
		int verified = 1;
		if (licenseKey != null && licenseKey.length >= 20) {
			// "AL@{" header; the last 16 bytes are the MD5 digest of everything before them
			if (licenseKey[0] == 'A' && licenseKey[1] == 'L' &&
				licenseKey[2] == '@' && licenseKey[3] == '{') {
				try {
					byte[] rawKeyDest = new byte[16];
					System.arraycopy(licenseKey, licenseKey.length - 16, rawKeyDest, 0, 16);
					MessageDigest md = MessageDigest.getInstance("MD5");
					if (md != null) {
						md.update(licenseKey, 0, licenseKey.length - 16);
						byte[] rawKeySource = md.digest();
						if (!Arrays.equals(rawKeySource, rawKeyDest)) {
							verified = 1;
						} else {
							verified = 0;
						}
						return verified;
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
				Log.d(TAG, "Unsupported license pack");
				verified = -1;
			} else {
				Log.d(TAG, "Plain license mode is in active");
				verified = -1;
			}
		} else {
			Log.d(TAG, "Unsupported license pack");
			verified = -1;
		}
		return verified;
	}

	public SystemIndex getSystemIndicesData(int i) {
		return systemIndices.peekAt(i);
	}

	@Override
	public void binderDied() {
		this.mService = null;
		this._realService = null;

		if (mState.initialized) {
			mState.dirty = true;
		}
	}
}
