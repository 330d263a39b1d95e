/*
 * Stores engine and graphics details supplied by the engine in one shared instance and resolves
 * GPU vendor, renderer and version strings for reporting. getGpuInfo returns the in-memory values
 * when they are valid; otherwise it reads a SharedPreferences cache. Only if that is also invalid
 * does it query OpenGL ES or native Vulkan and write the result back to the cache. The string "NA"
 * marks an unknown field throughout, so a GpuInfo with any "NA" or null field counts as invalid
 * and triggers the next lookup step. Unity engines skip every lookup and get whatever
 * setEngineMetaInfo stored.
 */
package com.tencent.gcloud.apm.apm;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.GLES30;

import com.tencent.gcloud.apm.jni.TApmNativeHelper;
import com.tencent.gcloud.apm.utils.TApmLogger;

public class EngineMetaInfoHandler {
    private GpuInfo mGpuInfo;

    private EngineType mEngineType;
    private String mEngineVersion;
    private int mGraphicApi;
    private int mGraphicMemSz;
    private boolean mGraphicMT;
    private int mSupportRenderTargetCount;
    private boolean mIsOpenGLES;
    private int mBuildType;

    /**
     * Starts with all-"NA" GPU strings, so getGpuInfo treats it as invalid until setEngineMetaInfo
     * or a lookup fills it.
     */
    private static EngineMetaInfoHandler sMetaInfoSingleton = new EngineMetaInfoHandler(EngineType.UnKnow,"NA",0,"NA", "NA", "NA", 0, 0, 0, 0);
    /**
     * mBuildType is not set here and stays 0 until setEngineMetaInfo runs.
     */
    private EngineMetaInfoHandler(
            EngineType engineType,
            String engineVersion,
            int graphicApi,
            String graphicVendor,
            String graphicRender,
            String graphicVersion,
            int graphicMemSz,
            int graphicMT,
            int supportRenderTargetCount,
            int isOpenGLES
    ) {
        mGpuInfo = new GpuInfo(graphicVendor, graphicRender, graphicVersion);
        mEngineType = engineType;
        mEngineVersion = engineVersion;
        mGraphicApi = graphicApi;
        mGraphicMemSz = graphicMemSz;
        mGraphicMT = graphicMT == 1;
        mSupportRenderTargetCount = supportRenderTargetCount;
        mIsOpenGLES = (isOpenGLES==1)? true : false;
    }

    /**
     * Overwrites every field of the shared instance in place, so holders of getEngineMetaInfo see
     * the new values; graphicMT and isOpenGLES count as true only when they are exactly 1.
     */
    public static void setEngineMetaInfo(
            EngineType engineType,
            String engineVersion,
            int graphicApi,
            String graphicVendor,
            String graphicRender,
            String graphicVersion,
            int graphicMemSz,
            int graphicMT,
            int supportRenderTargetCount,
            int isOpenGLES,
            int isBuildDebug
    ) {
        // A fresh GpuInfo replaces the old object, so a GpuInfo returned earlier keeps its old
        // strings.
        sMetaInfoSingleton.mGpuInfo = new GpuInfo(graphicVendor, graphicRender, graphicVersion);
        sMetaInfoSingleton.mEngineType = engineType;
        sMetaInfoSingleton.mEngineVersion = engineVersion;
        sMetaInfoSingleton.mGraphicApi = graphicApi;
        sMetaInfoSingleton.mGraphicMemSz = graphicMemSz;
        sMetaInfoSingleton.mGraphicMT = graphicMT == 1;
        sMetaInfoSingleton.mSupportRenderTargetCount = supportRenderTargetCount;
        sMetaInfoSingleton.mIsOpenGLES = (isOpenGLES==1)? true : false;
        sMetaInfoSingleton.mBuildType = isBuildDebug;
        TApmLogger.d(
               String.format("GPU: %s %s %s\n " +
                       "EngineType: %d\n " +
                       "GraphicsApi: %d\n" +
                       "GraphicMemInfo: %d\n " +
                       "GraphicMT: %d\n " +
                       "SupportRenderTargetCount: %d\n " +
                       "OpenGLES: %d\n " +
                       "debugBuild: %d",
                    graphicVendor,
                    graphicRender,
                    graphicVersion,
                    engineType.ordinal(),
                    graphicApi,
                    graphicMemSz,
                    graphicMT,
                    supportRenderTargetCount,
                    isOpenGLES,
                    isBuildDebug
            )
        );
    }

    /**
     * Mutable holder for the three GPU strings; getGpuInfo may hand out the shared instance, so
     * later setGpuDevice calls change what earlier callers hold.
     */
    public static class GpuInfo
    {
        private String mVendor="NA", mRender="NA", mVersion="NA";
        public GpuInfo(String vendor, String render, String version) {
            setGpuDevice(vendor, render, version);
        }

        /**
         * Valid only when all three strings are non-null and none of them is "NA".
         */
        public boolean isValid() {
            return mVendor!=null
                    && mRender!=null
                    && mVersion!=null
                    && !mVendor.equals("NA")
                    && !mRender.equals("NA")
                    && !mVersion.equals("NA");
        }

        public String getRender() {return mRender;}

        public String getVendor() {return mVendor;}

        public String getVersion() {return mVersion;}

        public void setGpuDevice(String vendor, String render, String version) {
            this.mVendor = vendor;
            this.mRender = render;
            this.mVersion = version;
        }
    }

    /**
     * Synchronized on the class so concurrent callers do not race on lookups and cache writes; any
     * exception is printed, and the current in-memory info is returned.
     */
    public static synchronized GpuInfo getGpuInfo(Context context, boolean onlyReadFromCache) {
        try {
            if(sMetaInfoSingleton.mEngineType == EngineType.Unity) {
                TApmLogger.d("Unity Engine");
                TApmLogger.d("Unity engine return gpu info");
            } else {
                if(sMetaInfoSingleton.mGpuInfo.isValid()) {
                    TApmLogger.d("ue engine, check gpu valid true");
                    return sMetaInfoSingleton.mGpuInfo;
                }

                GpuInfo aGpuInfo = readGpuInfoByCache(context);
                // With onlyReadFromCache, the cached info is returned even if invalid, and it is
                // neither stored in memory nor followed by an API query.
                if (onlyReadFromCache) {
                    return aGpuInfo;
                }

                if (aGpuInfo.isValid()) {
                    TApmLogger.d("ue engine, gpu cached valid, return");
                    sMetaInfoSingleton.mGpuInfo = aGpuInfo;

                    return aGpuInfo;
                }

                TApmLogger.v("Gfx info read by apis");
                // The flag comes from setEngineMetaInfo; when it is false, the Vulkan path is
                // taken.
                if (sMetaInfoSingleton.mIsOpenGLES) {
                    TApmLogger.d("UE OpenGLES");

                    String tmpRender = GLES20.glGetString(GLES20.GL_RENDERER);
                    String tmpVersion = GLES20.glGetString(GLES20.GL_VERSION);
                    String tmpVendor = GLES20.glGetString(GLES20.GL_VENDOR);

                    // Each string falls back from GLES20 to GLES30 and finally to "NA", so on this
                    // path a null never reaches the cache.
                    if(tmpRender == null) {
                        tmpRender = GLES30.glGetString(GLES30.GL_RENDERER);
                        if(tmpRender == null) {
                            tmpRender = "NA";
                        }
                    }

                    if(tmpVersion == null) {
                        tmpVersion = GLES30.glGetString(GLES30.GL_VERSION);
                        if(tmpVersion == null) {
                            tmpVersion = "NA";
                        }
                    }

                    if(tmpVendor == null) {
                        tmpVendor = GLES30.glGetString(GLES30.GL_VENDOR);
                        if(tmpVendor == null) {
                            tmpVendor = "NA";
                        }
                    }

                    // Updates the shared GpuInfo in place rather than replacing it.
                    sMetaInfoSingleton.mGpuInfo.setGpuDevice(tmpVendor, tmpRender, tmpVersion);
                    TApmLogger.d("ue engine glse, write gpu info ");
                } else {
                    TApmLogger.d("UE Vulkan");
                    // Replaces the shared GpuInfo with the object built by native code.
                    sMetaInfoSingleton.mGpuInfo = TApmNativeHelper.getGpuInfoByVulkan();
                    TApmLogger.d("ue engine vulkan, write gpu info ");
                }
                // Written even when some fields are still "NA", which leaves the cache invalid for
                // the next call.
                writeGpuInfoInCache(context, sMetaInfoSingleton.mGpuInfo);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return sMetaInfoSingleton.mGpuInfo;
    }

    /**
     * A null context or missing keys yield "NA" fields, so the result reads as invalid.
     */
    private static synchronized GpuInfo readGpuInfoByCache(Context context) {
        String tmpGpuVendor = "NA";
        String tmpGpuRender = "NA";
        String tmpGpuVersion = "NA";

        if(context == null) {
            return new GpuInfo("NA", "NA", "NA");
        }

        SharedPreferences sp = context.getSharedPreferences(
            "apm_cfg",
            Context.MODE_PRIVATE
        );

        if(sp != null) {
            tmpGpuVendor = sp.getString("gpuvendor", "NA");
            tmpGpuRender = sp.getString("gpurender", "NA");
            tmpGpuVersion = sp.getString("gpuversion", "NA");
        }

        return new GpuInfo(tmpGpuVendor, tmpGpuRender, tmpGpuVersion);
    }

    /**
     * commit writes synchronously before returning; a null context skips the write silently.
     */
    private static synchronized void writeGpuInfoInCache(Context context, GpuInfo gpuInfo) {
        if(context == null)
            return;

        SharedPreferences sp = context.getSharedPreferences(
            "apm_cfg",
            Context.MODE_PRIVATE
        );

        if(sp != null) {
            SharedPreferences.Editor editor = sp.edit();

            if(editor == null)
                return;

            editor.putString("gpuvendor", gpuInfo.getVendor());
            editor.putString("gpurender", gpuInfo.getRender());
            editor.putString("gpuversion", gpuInfo.getVersion());
            editor.commit();

            TApmLogger.v("WriteGfxInfoInCache");
        } else {
            TApmLogger.e("WriteGpuInfoInCache error");
        }
    }

    /**
     * setEngineMetaInfo logs this type by ordinal, so reordering the constants changes the logged
     * number.
     */
    public enum EngineType {
        Unity,
        Unreal,
        UnKnow
    }

    /**
     * Returns the one shared instance, not a copy, so its getters reflect the latest
     * setEngineMetaInfo call.
     */
    public static EngineMetaInfoHandler getEngineMetaInfo() {
        return EngineMetaInfoHandler.sMetaInfoSingleton;
    }

    public int getGraphicApi() {
        return mGraphicApi;
    }

    public int getGraphicMemInfo() {
        return mGraphicMemSz;
    }

    public int getBuildType() {
        return mBuildType;
    }

    public String getEngineVersion() {
        return mEngineVersion;
    }

    public boolean isGraphicMT() {
        return mGraphicMT;
    }

    public int getSupportRenderTargetCount() {
        return mSupportRenderTargetCount;
    }

    public boolean isOpenGLES() {
        return mIsOpenGLES;
    }
}
