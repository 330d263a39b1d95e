/*
 * Wraps the native platform bridge and the VM that runs the gameletcore binary. Initialize sets
 * the cache path under the app cache, loads a config, preferring the downloaded cdn/config.json
 * and falling back to the bundled asset, and then sends entry info. StartUpSdkVM creates the VM,
 * loads the downloaded binary if its stored hash matches and the bundled one if not, and registers
 * a handler that marks the SDK available on S2E_SDK_INITIALIZED. ShutdownSdkVM reverses this, and
 * LiteClient reads the availability flag to decide whether to send requests at once.
 */
package com.pelronix.entrylite;

import android.os.Build;

import com.pelronix.embedded.PxVm;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class OpenPlatformMgr
{

    private static PxVm gSdkVm = null;

    /**
     * False from VM start-up until the SDK reports it is initialized, and false again after
     * shutdown.
     */
    private static boolean gSdkAvailable = false;

    /**
     * Kept so that ShutdownSdkVM can remove exactly the handler it added.
     */
    private static ICmdHandler gInitializedCmdHandler = null;
    
    private static native void nativeInitialize();
    private static native void nativeSetCachePath(String cachePath);
    private static native int nativeSetConfig(String config);
    private static native void nativeSendMessage(String msg);
    private static native void nativeInformWindowLoaded(int successful, String entryName, boolean bDev);
    private static native void nativeInformWindowMessage(int windowId, String msg);
    private static native void nativeInformWindowOpenRequest(int windowId, String registerName, String entryName, String cmdLine, boolean bRebootEnv);
    private static native void nativeInformWindowClosed(int windowId);
    private static native void nativeSetEntryInfo(String entryInfo);

    public static int Initialize(){

        nativeInitialize();

        File cacheDir = new File(PxEntryLite.GetActivity().getCacheDir(), "EntryLite");
        File cdnCacheDir = new File(cacheDir, "cdn");
        // A plain file named "cdn" is deleted so that mkdirs can create the directory in its
        // place.
        if(cdnCacheDir.exists() && cdnCacheDir.isFile()){
            cdnCacheDir.delete();
        }
        if(!cdnCacheDir.exists()){
            cdnCacheDir.mkdirs();
        }
        nativeSetCachePath(cacheDir.getAbsolutePath());

        int ret = 0;
        File configFile = new File(cdnCacheDir, "config.json");
        if(configFile.exists() && configFile.isFile()){
            ret = nativeSetConfig(Utils.ReadSystemFile(configFile.getAbsolutePath()));
            // If the downloaded config fails, the bundled one is tried, and the bundled result
            // decides whether Initialize succeeds.
            if(ret != 0){
                ret = nativeSetConfig(Utils.ReadAssetFile(PxEntryLite.GetActivity(), "openplatform/config.json"));
                Logger.Warn("initialize gameletcore with cdn config failed, use embedded instead");
            }else{
                Logger.Debug("initialize gameletcore with cdn config");
            }
        }else{
            ret = nativeSetConfig(Utils.ReadAssetFile(PxEntryLite.GetActivity(), "openplatform/config.json"));
            Logger.Debug("initialize gameletcore with embedded config");
        }

        // On failure, entry info is never sent and the native code is returned as is.
        if(ret != 0){
            Logger.Error(String.format("initialize gameletcore failed with code %d", ret));
            return ret;
        }

        // If building the JSON fails, no entry info is sent and Initialize still returns 0.
        try{
            JSONObject object = new JSONObject();
            object.put("entryType", "AndroidApp");
            object.put("entryVersion", Build.VERSION.RELEASE);
            nativeSetEntryInfo(object.toString());
        }catch(JSONException ex){

        }

        return 0;
    }

    public static int SetConfig(String config){
        return nativeSetConfig(config);
    }

    public static void SendMessage(String msg){
        nativeSendMessage(msg);
    }

    public static void InformWindowLoaded(int successful, String entryName, boolean bDev){
        nativeInformWindowLoaded(successful, entryName, bDev);
    }

    public static void InformWindowMessage(int windowId, String msg){
        nativeInformWindowMessage(windowId, msg);
    }

    public static void InformWindowClosed(int windowId){
        nativeInformWindowClosed(windowId);
    }

    public static void InformWindowOpenRequest(int windowId, String replyName, String entryname, String entryparam, boolean bNewRuntime){
        nativeInformWindowOpenRequest(windowId, replyName, entryname, entryparam, bNewRuntime);
    }

    public static void StartUpSdkVM()
    {
        if (null == gSdkVm)
        {
            // Cleared before the VM starts so that LiteClient queues requests until this VM's
            // initialized message arrives.
            gSdkAvailable = false;
            gSdkVm = new PxVm();
            gSdkVm.SetPxVmListener(new PxVmListenerImpl());
            gSdkVm.Init(true, -1);
            File cacheDir = new File(PxEntryLite.GetActivity().getCacheDir(), "EntryLite");
            File cdnCacheDir = new File(cacheDir, "cdn");
            File cdnCacheFile = new File(cdnCacheDir, "gameletcore.bin");
            File cdnMd5File = new File(cdnCacheDir, "gameletcore.bin.md5hash");
            if(cdnCacheFile.exists() && cdnCacheFile.isFile() && cdnMd5File.exists() && cdnMd5File.isFile()){
                String hash = Utils.HashFile(cdnCacheFile.getAbsolutePath());
                String fileHash = Utils.ReadSystemFile(cdnMd5File.getAbsolutePath());
                // The computed hash and the stored hash are compared ignoring case. If either hash
                // is missing or they differ, the bundled asset is loaded instead.
                if(hash != null && fileHash != null && hash.equalsIgnoreCase(fileHash)){
                    gSdkVm.DoFile(cdnCacheFile.getAbsolutePath(), -1);
                    Logger.Debug("loaded cdn gameletcore binary");
                }else{
                    Logger.Warn(String.format("gameletcore binary md5 not match! hash:%s expected:%s", hash, fileHash));
                    gSdkVm.DoFile("asset://openplatform/gameletcore.bin", -1);
                    Logger.Debug("loaded embedded gameletcore binary");
                }
            }else{
                gSdkVm.DoFile("asset://openplatform/gameletcore.bin", -1);
                Logger.Debug("loaded embedded gameletcore binary");
            }

            gInitializedCmdHandler = new ICmdHandler() {
                @Override
                public void Process(String cmdMsg)
                {
                    gSdkAvailable = true;
                }
            };
            CmdDispatcher.AddCmdHandler(ECommand.S2E_SDK_INITIALIZED, gInitializedCmdHandler);
        } else
        {
            // A second start-up while a VM exists only logs and leaves the existing VM and handler
            // in place.
            Logger.Warn("Openplatform vm has been started up");
        }
    }

    public static void ShutdownSdkVM()
    {
        if (null != gSdkVm)
        {
            if(null != gInitializedCmdHandler) {
                // The handler is removed before the VM is destroyed, so an initialized message
                // arriving afterwards cannot mark a stopped SDK as available.
                CmdDispatcher.RemoveCmdHandler(ECommand.S2E_SDK_INITIALIZED, gInitializedCmdHandler);
                gInitializedCmdHandler = null;
            }
            gSdkAvailable = false;
            gSdkVm.Destroy(-1);
            gSdkVm = null;
        }
    }

    public static boolean IsSdkAvailable(){
        return gSdkAvailable;
    }

    /**
     * True from StartUpSdkVM until ShutdownSdkVM, whether or not the SDK has finished
     * initializing.
     */
    public static boolean IsSdkVMStartUp()
    {
        return (null != gSdkVm);
    }

}
