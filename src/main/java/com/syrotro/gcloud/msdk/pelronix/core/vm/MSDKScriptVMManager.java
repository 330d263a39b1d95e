/*
 * Runs the embedded script VM and carries messages between Java and its scripts. startUp starts
 * the embedding runtime once, forwards its log lines to MSDKLog and sets log switches from
 * MSDKPIXINI. The first loadVM call that finds an activity builds one shared VM, loads native
 * libraries, then the core script and each module script from the msdkpix assets (hot-update URIs
 * can replace them), and then ticks the VM forever. Async messages sent before the VM is ready are
 * queued under arrayLock and flushed when the VM reports that all scripts are loaded. vm and
 * vmInited are static, guarded by initLock with a double check.
 */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

import android.app.Activity;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;
import com.pelronix.embedded.EPxLogGroupType;
import com.pelronix.embedded.EPxLogLevelType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxLogListener;
import com.pelronix.embedded.IPxVmListener;
import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * MSDKPix模块 Java 和 JS 通信中心管理类<br>
 */
public class MSDKScriptVMManager {
    /**
     * Null until loadVM builds it inside initLock, so every send method checks it first.
     */
    private static volatile MSDKPxVmWrapper vm;
    /**
     * Set only after the modules are loaded; volatile lets the double-checked test outside
     * initLock see it.
     */
    private static volatile boolean vmInited;

    private static Object initLock = new Object();

    /**
     * True until sendCacheMessage flushes the queue; while true, async messages that cannot be
     * sent go into cacheMessage.
     */
    private static volatile boolean isCache = true;
    private static ArrayList<String> cacheMessage = new ArrayList<>();
    private static Object arrayLock = new Object();

    /**
     * startUp never sets vmInited, so each call reruns this block until loadVM has finished
     * loading.
     */
    public static void startUp() {
        if (!vmInited) {
            synchronized (initLock) {
                if (!vmInited) {
                    MSDKPIXHotUpdateManager.initParams();
                    // Keeps the runtime start and the log listener registration from happening a
                    // second time once the runtime is up.
                    if (!PxEmbedMgr.IsStartUp()) {
                        Activity activity = MSDKPlatform.getActivityCur();
                        if (activity != null) {
                            PxEmbedMgr.StartUp(activity, 0);
                        }

                        PxLog.AddLogListener(new IPxLogListener() {
                            @Override
                            public void LogOutPut(EPxLogGroupType eLogGroupType, EPxLogLevelType eLogLevelType, String strLog) {
                                // Log and Debug levels both go to debug output; any other level is
                                // dropped.
                                switch (eLogLevelType) {
                                    case EPxLogLevelLog:
                                        MSDKLog.d("", strLog);
                                        break;
                                    case EPxLogLevelWarn:
                                        MSDKLog.w("", strLog);
                                        break;
                                    case EPxLogLevelDebug:
                                        MSDKLog.d("", strLog);
                                        break;
                                    case EPxLogLevelError:
                                        MSDKLog.e("", strLog);
                                        break;
                                    default:
                                        break;
                                }

                            }
                        });
                    }

                    // Applied on every pass, so the MSDKPIXINI debug flag controls both Java and
                    // JNI logging.
                    PxLog.EnableJavaLog(MSDKPIXINI.isDebug());
                    PxLog.EnableJniLog(MSDKPIXINI.isDebug());
                }
            }
        }
    }

    /**
     * The first call that finds an activity builds the VM, loads its scripts and then never
     * returns. Any call after vmInited is set returns at once. The listener can receive several
     * onVmInitComplete calls, from the no-activity check, load errors, internal errors or the
     * loaded signal.
     */
    public static void loadVM(final IMSDKVMListener listener) {
        boolean isFaasUpdate;
        MSDKPxVmWrapper hotUpdateVM = null;
        if (!vmInited) {
            synchronized (initLock) {
                if (!vmInited) {
                    // loadModules reads the current activity's assets; with none, nothing is made
                    // and a later call loads the VM.
                    if (MSDKPlatform.getActivityCur() == null) {
                        if (listener != null) {
                            listener.onVmInitComplete(false, "no activity");
                        }
                        return;
                    }
                    // Assigned before any script runs, so from here on the sync send methods reach
                    // this VM and no longer return "".
                    vm = new MSDKPxVmWrapper();
                    vm.SetPxVmListener(new IPxVmListener() {

                        @Override
                        public void OnDestroy() {

                        }

                        @Override
                        public void OnMessage(String strMsg) {
                            // This exact text marks the end of loading. The steps then run in
                            // order: the ext-lib hook, the verify message, the success callback,
                            // any pending callbacks and last the queued messages. Every other
                            // message goes to the listener.
                            if ("All msdk js are loaded".equals(strMsg)) {
                                MSDKPIXInit.jsDidLoadExtJavaLib();
                                MSDKPIXMessageUtils.sendMsgToJs("", "MSDKPIXVerify", null);
                                if (listener != null) {
                                    listener.onVmInitComplete(true, "success");
                                }
                                MSDKPIXInit.executeCallbacks();
                                sendCacheMessage();
                            } else {
                                if (listener != null) {
                                    listener.onReceiveMessage(strMsg);
                                }
                            }
                        }

                        @Override
                        public int OnExternalOpen(String strUrl, String strOption, String strRet, boolean bSync, IPxExternOpenListener listener) {
                            // Returns 0 without opening anything, so external-open requests are
                            // not handled here.
                            return 0;
                        }

                        @Override
                        public void OnExternalClose() {
                        }

                        @Override
                        public void OnLoadComplete(String strLoadedFile, int error_code) {
                            // Only a nonzero code counts as failure; a null file name is reported
                            // with a fixed text.
                            if (error_code != 0) {
                                if (listener != null) {
                                    listener.onVmInitComplete(false, strLoadedFile == null ? "create vm failed" : strLoadedFile);
                                }
                            }
                        }

                        @Override
                        public void OnInternalError(int error_code, String strErrorDescription) {
                            if (listener != null) {
                                listener.onVmInitComplete(false, strErrorDescription == null ? "pfbs is corrupted" : strErrorDescription);
                            }
                        }
                    });
                    // Must come before loadModules, because each script runs through DoFile on
                    // this VM.
                    vm.Init(false, 0);
                    // Read once, so module loading and the tick loop follow the same hot-update
                    // decision.
                    isFaasUpdate = MSDKPIXINI.isPixFaasUpdate();
                    loadModules(isFaasUpdate);

                    // Threads waiting on initLock see this and return, so only one thread reaches
                    // the tick loop.
                    vmInited = true;

                    if (isFaasUpdate) {
                        // When present, this second VM is ticked in the same loop; when null, only
                        // the main VM ticks.
                        hotUpdateVM = MSDKPIXHotUpdateManager.getHotUpdateVM(null);
                    }
                } else {
                    return;
                }
            }
        } else {
            return;
        }

        // This loop never exits, so loadVM blocks its calling thread forever; it runs outside
        // initLock, so startUp and later loadVM calls are not kept waiting. Call it only from a
        // dedicated thread.
        while (true) {
            // A failed tick is logged and the loop goes on, so one bad tick does not stop the VM.
            try {
                vm.Tick();
            } catch (Exception e) {
                MSDKLog.e("", "vm tick failed: " + e.toString());
            }
            if (isFaasUpdate && hotUpdateVM != null) {
                try {
                    hotUpdateVM.Tick();
                } catch (Exception e) {
                    MSDKLog.e("", "hotUpdateVM tick failed: " + e.toString());
                }
            }
            try {
                // A 10 ms pause gives at most about 100 tick rounds per second.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                MSDKLog.e("", e.toString());
            }
        }
    }

    /**
     * Asset folder whose entries are all treated as module names; the core module is loaded first
     * and skipped when the folder is listed.
     */
    private static String MODULE_DIR = "msdkpix";
    private static String MODULE_CORE = "MSDKPIXCore";

    /**
     * 扫描 Android 应用的 .so 文件.
     *
     * @return 返回包含 .so 文件名的 ArrayList
     */
    public static ArrayList<String> scanSoFiles() {
        // Returns an empty list, never null, when there is no activity, no library directory or an
        // exception.
        ArrayList<String> soFiles = new ArrayList<>();
        try {
            if (MSDKPlatform.getActivity() == null) {
                return soFiles;
            }
            String libraryDir = MSDKPlatform.getActivity().getApplicationInfo().nativeLibraryDir;
            if (libraryDir == null || libraryDir.trim().isEmpty()) {
                return soFiles;
            }
            File libDir = new File(libraryDir);
            if (!libDir.exists() || !libDir.isDirectory()) {
                return soFiles;
            }
            // Keeps only names ending in ".so" and returns bare file names, not paths.
            File[] files = libDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    try {
                        return pathname.getName().endsWith(".so");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
            if (files != null) {
                for (File file : files) {
                    soFiles.add(file.getName());
                }
            }
            return soFiles;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return soFiles;
    }

    /**
     * 根据 jsPath 在 soFileArray 中查找文件名并加载该 .so 文件.
     *
     * @param soFileArray 包含 .so 文件名的 ArrayList
     * @param jsPath      目标 .so 文件名的部分路径
     */
    public static void loadSoFile(ArrayList<String> soFileArray, String jsPath) {
        try {
            // For jsPath "Foo" the target is "libFoo.so". The match ignores case, so "libfoo.so"
            // also matches.
            String targetSoFile = "lib" + jsPath + ".so";
            boolean found = false;
            for (String soFile : soFileArray) {
                if (soFile.equalsIgnoreCase(targetSoFile)) {
                    // For "libfoo.so" this gives "foo", which System.loadLibrary turns back into
                    // libfoo.so.
                    String libName = soFile.replace("lib", "").replace(".so", "");
                    Log.i("MSDKPIX", "Loading .so file: " + libName);
                    // System.loadLibrary throws an Error such as UnsatisfiedLinkError rather than
                    // an Exception; the catch below takes both.
                    System.loadLibrary(libName);
                    found = true;
                    // Only the first match is loaded.
                    break;
                }
            }
            // A missing library is only logged, and the caller still queues the module's script.
            if (!found) {
                Log.e("MSDKPIX", "SO file not found in the array: " + targetSoFile);
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e("MSDKPIX", "Error loading .so file for path: " + jsPath, e);
        }
    }

    /**
     * Needs a current activity, which loadVM checks first. For each module the native library is
     * loaded before its script is queued. The scripts then run in list order, and verifier runs
     * after all of them.
     */
    private static void loadModules(boolean isFaasUpdate) {
        AssetManager am = MSDKPlatform.getActivityCur().getAssets();

        long time = System.currentTimeMillis();
        // Scanned once and reused for every module.
        ArrayList<String> soFiles = scanSoFiles();
        Log.d("MSDKPIX", "loadModules: scan cost " + (System.currentTimeMillis() - time) + " ms");

        ArrayList<String> execFiles = new ArrayList<>();
        // Added first, so the core script runs before every module whatever order the asset
        // listing gives.
        execFiles.add(getModuleJSPath(isFaasUpdate, MODULE_CORE));
        try {
            // Each entry name is used both as the native library name and as the script path under
            // msdkpix.
            String[] modules = am.list(MODULE_DIR);
            if (modules != null) {
                for (String module : modules) {
                    // Skipped here because the core was already added, so it does not run twice.
                    if (!MODULE_CORE.equals(module)) {
                        try {
                            loadSoFile(soFiles, module);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            execFiles.add(getModuleJSPath(isFaasUpdate, module));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (String file : execFiles) {
            // Each file is run on its own, so one failing script does not stop the ones after it.
            try {
                vm.DoFile(file, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // verifier在业务js加载完成后执行
        vm.DoFile("asset://verifier", -1);
    }

    private static String getModuleJSPath(boolean isFaasUpdate, String module) {
        String uri = "asset://" + MODULE_DIR + "/" + module;
        MSDKLog.d("", String.format("loadModule, uri: %s", uri));
        if (isFaasUpdate) {
            try {
                // Strips the 7-character "MSDKPIX" prefix: "MSDKPIXAuth" becomes project "Auth";
                // other names are used unchanged.
                String project = module.startsWith("MSDKPIX") ? module.substring(7) : module;
                String hotUpdateParams = MSDKPIXHotUpdateManager.getHotUpdateParams(project, module, uri);
                String hotUpdateFileUri = MSDKPIXHotUpdateManager.HotUpdate(hotUpdateParams, 1000);

                if (hotUpdateFileUri != null) {
                    hotUpdateFileUri = hotUpdateFileUri.trim();
                }

                // A null, empty or whitespace-only result, or any exception, keeps the asset URI,
                // so the bundled script still loads.
                if (!TextUtils.isEmpty(hotUpdateFileUri)) {
                    uri = hotUpdateFileUri;
                    MSDKLog.d("", String.format("params: %s, hotUpdateFileUri: %s", hotUpdateParams, hotUpdateFileUri));
                } else {
                    MSDKLog.e("", "hot-update uri is empty!");
                }
            } catch (Exception e) {
                MSDKLog.e("", "hot update failed!");
            }
        }

        return uri;
    }

    /**
     * Sends with timeout 0 only when the VM exists and library loading is done; otherwise the
     * message goes to setCacheMessage.
     */
    public static void sendAsyncMessage(String message) {
        if (vm != null && MSDKPIXInit.isLoadLibDone()) {
            vm.SendMessage(message, vm.VmId(), 0);
        } else {
            setCacheMessage(message);
        }
    }

    /**
     * Passes -1 as the timeout and returns "" when no VM exists yet.
     */
    public static String sendSyncMessage(String message) {
        if (vm != null) {
            return vm.SendMessage(message, vm.VmId(), -1);
        } else {
            return "";
        }
    }

    /**
     * Same as sendSyncMessage, but the caller chooses the timeout.
     */
    public static String sendMessage(String message, int timeout) {
        if (vm != null) {
            return vm.SendMessage(message, vm.VmId(), timeout);
        } else {
            return "";
        }
    }

    /**
     * Called from the VM's all-loaded signal; sends the queued messages in the order they were
     * added.
     */
    private static void sendCacheMessage() {
        if (vm != null) {
            synchronized (arrayLock) {
                for (String message : cacheMessage) {
                    vm.SendMessage(message, vm.VmId(), 0);
                }
                // Cleared under the lock, so a message on its way to the cache is either flushed
                // above or sent by setCacheMessage.
                isCache = false;
            }
        }
    }

    /**
     * Queues while isCache is true. After the flush it sends straight to the VM, and drops the
     * message if vm is null.
     */
    private static void setCacheMessage(String message) {
        synchronized (arrayLock) {
            if (isCache) {
                cacheMessage.add(message);
                return;
            }
        }
        // Caching ends only once the VM has taken the cache, so a late message goes to it.
        if (vm != null) {
            vm.SendMessage(message, vm.VmId(), 0);
        }
    }
}
