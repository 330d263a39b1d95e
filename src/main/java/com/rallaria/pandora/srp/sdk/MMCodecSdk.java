package com.rallaria.pandora.srp.sdk;

import android.content.res.AssetManager;

import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.nio.ByteBuffer;

public class MMCodecSdk {
    private static final String TAG = "PSR MMCodecSdk";
    private static boolean isLoadSuccess;
    /**
     * 单态
     */
    private static volatile MMCodecSdk sInstance;

    static {
        try {
            // WGRecorder loads only when music-in-game support is enabled, and it loads before
            // avbase and MMCodecSdk.
            if (DefaultSettings.getInstance().getSupportMusicInGame()) {
                System.loadLibrary("WGRecorder");
            }
            System.loadLibrary("avbase");
            System.loadLibrary("MMCodecSdk");
            isLoadSuccess = true;
            LogUtil.i(TAG, "isloadSuccess true: ");
        } catch (UnsatisfiedLinkError e) {
            isLoadSuccess = false;
            LogUtil.e(TAG, e.getMessage(), e);
        }
        sInstance = new MMCodecSdk();
    }


    /**
     * 使用系统加载
     */
    public void systemLoadLibrary() {
        LogUtil.i(TAG,"systemLoadLibrary");
        if (!isLoadSuccess){
            try {
                System.loadLibrary("avbase");
                System.loadLibrary("MMCodecSdk");
                isLoadSuccess = true;
                LogUtil.i(TAG, "isloadSuccess true: ");
            } catch (UnsatisfiedLinkError e) {
                isLoadSuccess = false;
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    private MMCodecSdk() {
    }

    /**
     * 单例
     */
    public static MMCodecSdk getInstance() {
        // Never null, because the static initializer always assigns it, even after a failed load.
        return sInstance;
    }

    public boolean isSystemLoadSuccess(){
        return isLoadSuccess;
    }


    /**
     * 设置wwise监听状态
     *
     * @param isOpened true : open false : close
     */
    public native void SetWwiseListenerStatus(boolean isOpened);

    /**
     * 获取录音相关参数
     *
     * @return 获取结果 返回的是int 数组 需要按照0 ：channel count 1 :sample rate 2: bits 规则解析
     */
    public native int[] GetAudioConfig();

    /**
     * 开始录制Wwise声音
     */
    public native void StartRecord();

    /**
     * 结束录制Wwise声音
     */
    public native void StopRecord();

    /**
     * 设置是否录制变量
     *
     * @param isRecording ture 录制中
     */
    public native void EnableVariableIsRecording(boolean isRecording);

    /**
     * 读取声音数据
     *
     * @param out 指定buffer
     * @param len 期望读取的长度
     * @return 实际长度
     */
    public native int ReadAudioData(ByteBuffer out, int len);

    /**
     * 获取每个块大小
     */
    public native int GetAudioSamplesPerFrame();

    /**
     * 读取内容
     *
     * @param len 读取大小
     * @return 实际长度
     */
    public native int ReadAudioBytes(byte[] data, int len);

    /**
     * 时间拼接接口
     *
     * @param inputInfos 配置信息
     */
    public native int VideoCutMerge(VideoCutAudioInfo[] inputInfos);

    /**
     * 音频的解码
     *
     * @param name         资源名称
     * @param format       返回的格式样式
     */
    public native boolean AudioDecode(AssetManager assetManager, String name, int format);

    /**
     * 输出文件名称替换解析
     *
     * @param inputFile  要解码的文件名称
     * @param outputFile 解码的文件名称 要输出wav
     * @param format     返回的格式样式
     */
    public native boolean DecodeAudioToFile(String inputFile, String outputFile, int format);

    /**
     * 日志级别设置
     */
    public native void SetLogLevel(int logLevel);


    /**
     * 设置回调
     */
    public native boolean SetCallback(Class audioRecorderCallback, RecordCallback mRecordCallback);

    /**
     * 回撤回调
     */
    public native boolean ReleaseCallback();

    /**
     * 获取包名
     * @return 获取包名
     */
    public native String NativeGetPackageName();

}
