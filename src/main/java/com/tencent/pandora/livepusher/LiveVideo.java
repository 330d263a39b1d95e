/*
 * Bridges a Unity game to Android screen recording, live screen pushing, storage and duration
 * queries, and image and video file helpers, all through static methods. Push settings are staged
 * in s_dataMap by pandora_live_set_option, read once when pandora_live_init_push builds the pusher
 * and its config, and applied when pandora_live_start_push starts screen capture and pushing. So
 * options only take effect if they are set before the first push, or again after
 * pandora_live_stop_push, which clears the pusher, config, listener instance and option map.
 * Results and push events go back to Unity as "code#text" strings, addressed to the object and
 * method names last stored by a start-record or start-push call, which share those two fields.
 * Recording and thumbnails are handed to the ScreenCapture singleton.
 */
package com.tencent.pandora.livepusher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LiveVideo implements ITXLivePushListener {
    /**
     * These codes form the first field of the "code#text" message; the gallery-save callback below
     * sends kEnumSaveVideoToGallerySuccess and kEnumSaveVideoToGalleryFailed.
     */
    public static int kEnumStartRecordFailed = -1;
    public static int kEnumStopRecordFailed = -2;
    public static int kEnumRecordSetCategoryFailed = -3;
    public static int kEnumStartRecordSuccess   = 1;
    public static int kEnumStopRecordSuccess    = 2;
    public static int kEnumSaveVideoToGallerySuccess = 3;
    public static int kEnumSaveVideoToGalleryFailed = -4;
    public static int kEnumVideoPathNotExist = -5;
    public static int kEnumThumbNailIamgeRefNil = -6;
    public static int kEnumWriteThumbNailFailed = -7;
    public static int kEnumAndroidOSVerNotSupport = -8;
    public static int kEnumStopRecordException = -9;
    public static int kEnumSaveThumbNailSuccess = 4;


    /**
     * Holds integer options keyed by the names pandora_live_init_push reads, with flags stored as
     * ints where a value above 0 means on. pandora_live_stop_push sets it to null, which is why
     * both the setter and the init method recreate it.
     */
    private static HashMap<String,Integer> s_dataMap= new HashMap<String,Integer>();
    /**
     * A non-null value marks the pusher as initialised; every push control method returns early
     * while it is null.
     */
    private static TXLivePusher s_pandoraPusher = null;
    private static TXLivePushConfig s_pushConfig = null;
    /**
     * The pusher needs a listener object, but all entry points are static, so one instance is
     * created lazily in pandora_live_start_push and registered.
     */
    private static LiveVideo s_liveVideo = null;
    private static ScreenCapture s_screenCapture = null;
    /**
     * These hold the Unity callback target. They stay empty until a start-record or start-push
     * call, and whichever call ran last decides where all later messages go.
     */
    private static String s_callbackObjectName = "";
    private static String s_callbackMethodName = "";
    private static String Tag = "u3d pandora sdk ";
    public static int EVENT_PUSH = 1001;
    public static int EVENT_CAPTURE = 1002;
    public static int EVENT_LOG = 1003;


    /*
    * 初始化推流器但是不开始推流
    */
    public static void pandora_live_init_push()
    {
        // The config is built only once. Options set after this have no effect until
        // pandora_live_stop_push clears the pusher.
        if (s_pandoraPusher == null)
        {
            // The map is null here after a stop_push unless set_option ran since then.
            if (s_dataMap == null)
            {
                s_dataMap = new HashMap<String, Integer>();
            }

            s_pandoraPusher = new TXLivePusher(UnityPlayer.currentActivity);
            s_pushConfig = new TXLivePushConfig();

            //美颜
            Integer beautyBox = s_dataMap.get("beautyFilterDepth");
            // Each option falls back to a default when its key was never set; for example, with no
            // "beautyFilterDepth" the beauty level is 5.
            int beautyLevel = (null == beautyBox) ? 5 : beautyBox.intValue();
            Integer whiteBox = s_dataMap.get("whiteningFilterDepth");
            int whiteLevel = (null == whiteBox) ? 5 : whiteBox.intValue();
            s_pushConfig.setBeautyFilter(beautyLevel, whiteLevel, 0);

            //帧率
            Integer fpsBox = s_dataMap.get("videoFPS");
            int videoFps = (null == fpsBox) ? 30 : fpsBox.intValue();
            s_pushConfig.setVideoFPS(videoFps);  //fps

            //码率
            Integer pinBitrateBox = s_dataMap.get("videoBitratePIN");
            int bitratePIN = (null == pinBitrateBox) ? 1200 : pinBitrateBox.intValue();
            s_pushConfig.setVideoBitrate(bitratePIN);        //PIN 码率

            //最小码率
            Integer vblBitrateBox = s_dataMap.get("videoBitrateMin");
            int bitrateVBL = (null == vblBitrateBox) ? 800 : vblBitrateBox.intValue();
            s_pushConfig.setMinVideoBitrate(bitrateVBL);            // VBL 最小码率

            //最大码率
            Integer vblMaxBitrateBox = s_dataMap.get("videoBitrateMax");
            int bitrateMax = (null == vblMaxBitrateBox) ? 2000 : vblMaxBitrateBox.intValue();
            s_pushConfig.setMaxVideoBitrate(bitrateMax);      // VBL 最大码率

            //自适应码率
            Integer vblBox = s_dataMap.get("enableAutoBitrate");
            // Because ?: binds looser than ||, this reads as (missing || value > 0) ? true :
            // false. A missing key therefore turns auto bitrate on, and only 0 or a negative value
            // turns it off.
            boolean isVBL = (null == vblBox || vblBox.intValue() > 0 ? true : false);
            s_pushConfig.setAutoAdjustBitrate(isVBL);               //VBL 打开自适应码率

            //允许旋转横屏
            Integer rotateBox = s_dataMap.get("enableCaptureAutoRotate");
            // As with auto bitrate, auto-rotate is on when the key is missing.
            boolean  bCanAutoRotate = (null == rotateBox || rotateBox.intValue() > 0 ? true : false);
            s_pushConfig.enableScreenCaptureAutoRotate(bCanAutoRotate);    //自动横竖屏

            //后台推流
            Integer bkfpsBox = s_dataMap.get("pauseFps");
            int bkfps          = (null == bkfpsBox) ? 10 : bkfpsBox.intValue();
            Integer bktimeBox = s_dataMap.get("pauseTime");
            int bktime         = (null == bktimeBox) ? 300 : bktimeBox.intValue();
            // The time value goes first and the frame rate second, with defaults of 300 and 10.
            s_pushConfig.setPauseImg(bktime, bkfps); //暂停状态时，首帧画面将被保留，并以指定帧率推流。

            //分辨率
            Integer widthBox  = s_dataMap.get("videoWidth");
            int  videoWidth = (null == widthBox) ? 1280 : widthBox.intValue();
            Integer heightBox = s_dataMap.get("videoHeight");
            int  videoHeight = (null == heightBox) ? 720 : heightBox.intValue();
            // Orientation comes from comparing width and height, and equal sizes take the portrait
            // branch. With the defaults 1280x720 the landscape branch runs and 1280 > 960 selects
            // 5; 720x1280 goes portrait and selects 2; 960x540 selects 4.
            if (videoWidth > videoHeight) //横屏
            {
                if (videoWidth <= 640) {
                    s_pushConfig.setVideoResolution(3);
                } else if (videoWidth <= 960) {
                    s_pushConfig.setVideoResolution(4);
                } else {
                    s_pushConfig.setVideoResolution(5);
                }
            } else //竖屏
            {
                if (videoHeight <= 640) {
                    s_pushConfig.setVideoResolution(0);
                } else if (videoHeight <= 960) {
                    s_pushConfig.setVideoResolution(1);
                } else {
                    s_pushConfig.setVideoResolution(2);
                }
            }

            //硬编
            Integer accBox = s_dataMap.get("hardwareAcceleration");
            int  hardwareAcceleration = (null == accBox) ? 2 : accBox.intValue();
            // Values above 1 map to 2, exactly 1 maps to 1, and zero or negative map to 0. A
            // missing key gives 2.
            if (hardwareAcceleration > 1) //default auto
                s_pushConfig.setHardwareAcceleration(2);
            else if(hardwareAcceleration == 1)
                s_pushConfig.setHardwareAcceleration(1);
            else
                s_pushConfig.setHardwareAcceleration(0);

            //回声消除
            Integer aecBox = s_dataMap.get("enableAEC");
            // Unlike auto bitrate, echo cancellation is off when the key is missing; only a
            // positive value enables it.
            boolean bOpenAEC = (null != aecBox && aecBox.intValue() > 0 ? true : false);
            s_pushConfig.enableAEC(bOpenAEC);                                 //打开回声消除
        }
    }


    /**
     * Context, size and bitrate are set on the ScreenCapture singleton before capture starts. The
     * thumbnail path is set only after startCapture returns.
     */
    public static void startCapture(String strSavePath,int nWidth,int nHeight,int nFrameRate,int nEncodingBitRate,String strThumbnailPath)
    {
        Log.d(Tag,"startCapture ...");

        String strFile = strSavePath;
        Context context = UnityPlayer.currentActivity.getApplicationContext();

        ScreenCapture.getInstance().setContext(context);
        ScreenCapture.getInstance().setVideoSize(nWidth, nHeight);
        ScreenCapture.getInstance().setVideoEncodingBitRate(nEncodingBitRate);
        ScreenCapture.getInstance().startCapture(strFile);
        ScreenCapture.getInstance().setThumbnailPath(strThumbnailPath);
    }

    public static void pandora_live_set_record_microphone(boolean bRecord)
    {
        ScreenCapture.getInstance().setRecordMicrophone(bRecord);
    }

    /**
     * The callback target is stored before capture starts. The method returns true whatever the
     * capture outcome is.
     */
    public static boolean pandora_live_start_record(String strSavePath,String strThumbnailPath,int nWidth,int nHeight,int nFrameRate,int nEncodingBitRate,String callbackObjectName,String callbackMethodName)
    {
        Log.d(Tag,"pandora_live_start_record:" + strSavePath + " size:("+nWidth +"," +nHeight+"), frameRate:"+nFrameRate + " encodingBitRate:" + nEncodingBitRate + " strThumbnailPath:"+strThumbnailPath);
        Log.d(Tag,"android version:" + Build.VERSION.SDK_INT);

        s_callbackObjectName = callbackObjectName;
        s_callbackMethodName = callbackMethodName;
        startCapture(strSavePath,nWidth,nHeight,nFrameRate,nEncodingBitRate,strThumbnailPath);

        return true;
    }

    public static void stopCapture()
    {
        Log.d(Tag,"stopCapture ...");
        ScreenCapture.getInstance().stopCapture();
    }


    public static void pandora_live_stop_record()
    {
        stopCapture();
    }

    /**
     * The block size times the block count, both multiplied as long before the float cast, gives
     * the byte size of the data partition. Dividing by 0x100000 (1,048,576) returns MiB: 4096-byte
     * blocks x 262144 blocks = 1 GiB, which returns 1024.0.
     */
    public static float pandora_live_GetAllStorage()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        float f_total = (float)(blockSize * totalBlocks);
        float bytesPerMiB = 0x100000;
        return f_total/bytesPerMiB;

    }
    /**
     * Same MiB conversion as the total, but counting only blocks available to the app.
     */
    public static float pandora_live_GetCurFreeStorage()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        //获取可用区块的个数
        long availableBlocks = stat.getAvailableBlocks();
        long blockSize = stat.getBlockSize();
        float f_free = (float)(blockSize * availableBlocks);
        float bytesPerMiB = 0x100000;
        return f_free/bytesPerMiB;
    }

    /**
     * Returns the duration metadata, given in milliseconds, as seconds: "12500" becomes 12.5. It
     * returns 0 when the file is missing or any step throws, for example a setDataSource failure,
     * or Float.valueOf given null metadata.
     */
    public static float pandora_live_GetVideFileTotalTime(String strSavePath)
    {
        boolean isFile = new File(strSavePath).exists();
        if(!isFile)
        {
            Log.i(Tag,"pandora_live_GetVideFileTotalTime errror not found video file: "+strSavePath);
            return 0f;
        }

        float fFileTotalTime = 0f;
        try
        {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            retr.setDataSource(strSavePath); // 这里可能出现异常：java.lang.RuntimeException: setDataSource failed: status = 0x80000000
            String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Float timeInMillisec = Float.valueOf(time);
            fFileTotalTime = timeInMillisec/1000f;

        }catch (Exception e)
        {
            Log.e(Tag,"pandora_live_GetVideFileTotalTime Exception " + strSavePath + " e:"+ e.toString() + "  e.msg:" + e.getMessage());
            // Every call that can throw runs before fFileTotalTime is assigned, so this path
            // returns 0.
            return fFileTotalTime;
        }



        return fFileTotalTime;
    }

    /**
     * ScreenCapture reports milliseconds, so 2500 becomes 2.5 seconds.
     */
    public static float pandora_live_GetCurRecordTime()
    {
        long timeInMillisec = ScreenCapture.getInstance().getCurVideoTime();
        return timeInMillisec/1000f;
    }

    /**
     * The context is set on the singleton before the static thumbnail call, and that call's result
     * code is passed through unchanged.
     */
    public static int pandora_live_SaveVideoThumbnail(String strSavePath,String strSaveName,float fVideoSecond)
    {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        ScreenCapture.getInstance().setContext(context);
        return ScreenCapture.SaveVideoThumb(strSavePath,strSaveName,fVideoSecond);

    }

    /**
     * Broadcasts a media-scan request for the given path so the gallery refreshes. Unlike
     * pandora_saveImageToAlbum, this does not first check that the path exists.
     */
    public static void  pandora_live_RefreshList(String strFileCache)
    {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        // 1. 刷新相册列表数据源
        File mDirectory =  new File(strFileCache);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(mDirectory));
        context.sendBroadcast(intent);

    }


    /*
    * 从头开始推流
    */
    public static int pandora_live_start_push(String strPushUrl,String callbackObjectName,String callbackMethodName)
    {
        Log.d(Tag,"pandora_live_start_push:" + strPushUrl);
        // The pusher is built on first use from the options staged so far; -1 is returned if it
        // still isn't available.
        if (s_pandoraPusher == null)
        {
            pandora_live_init_push();
            if (s_pandoraPusher == null)
                return -1;
        }

        if (s_liveVideo == null)
        {
            s_liveVideo  = new LiveVideo();
        }

        s_callbackObjectName = callbackObjectName;
        s_callbackMethodName = callbackMethodName;
        // The listener is registered before startPusher, so events raised during start reach
        // Unity, and the config is applied before screen capture begins.
        s_pandoraPusher.setPushListener(s_liveVideo);
        s_pandoraPusher.setConfig(s_pushConfig);
        s_pandoraPusher.startScreenCapture();

        // A null URL throws here, because trim is called on it directly.
        String strUrl = strPushUrl.trim();

        s_pandoraPusher.startPusher(strUrl);

        // The return value is 0 whatever happens next; the real push outcome arrives later through
        // onPushEvent.
        return 0;
    }

    public static void pandora_live_set_option(String strKey,int nVal)
    {
        if(s_dataMap == null)
        {
            s_dataMap = new HashMap<String, Integer>();
        }

        // Setting a key again replaces the earlier value.
        s_dataMap.put(strKey,nVal);
    }

    public static void pandora_live_pause_push()
    {
        // Does nothing before init or after stop.
        if (s_pandoraPusher == null)
            return;

        s_pandoraPusher.pausePusher();
    }

    public static void pandora_live_resume_push()
    {
        if (s_pandoraPusher == null)
            return;
        s_pandoraPusher.resumePusher();
    }

    public static void pandora_live_stop_push()
    {
        if (s_pandoraPusher == null)
            return;

        // Capture stops and the listener is detached before the pusher stops, so no events from
        // the shutdown reach Unity.
        s_pandoraPusher.stopScreenCapture();
        s_pandoraPusher.setPushListener(null);
        s_pandoraPusher.stopPusher();

        // Clearing the option map too means the next push rebuilds its config from defaults unless
        // the options are set again.
        s_pandoraPusher = null;
        s_pushConfig = null;
        s_liveVideo = null;
        s_dataMap = null;
    }

    public static boolean pandora_live_is_publishing()
    {
        if (s_pandoraPusher == null)
            return false;

        return  s_pandoraPusher.isPushing();
    }

    public static void pandora_set_mic_volume(float fVolume)
    {
        if (s_pandoraPusher == null)
            return;

        s_pandoraPusher.setMicVolume(fVolume);
    }

    public static void pandora_send_unity_message(int code,String dess)
    {
        // Builds "code#text"; for example, code 3 with a uri gives "3#" followed by the uri. If no
        // start call has stored a target yet, the object and method names are empty.
        String strResult = String.valueOf(code)+"#"+dess;
        UnityPlayer.UnitySendMessage(s_callbackObjectName,s_callbackMethodName, strResult);
        Log.i("pandora","pandora_send_unity_message:" + strResult);
    }



    public static int pandora_copressImage(String strImagePath,String strSavePath,int nQuality)
    {
        boolean isFile = new File(strImagePath).exists();
        if(!isFile){
            Log.i(Tag,"pandora_copressBitMap errror not found iamge file: "+strImagePath);
            return -1;
        }

        // Clamps the quality so values of 0 or below become 50 and values above 100 become 100: 0
        // gives 50, 150 gives 100.
        if(nQuality <= 0)
            nQuality = 50;
        if(nQuality > 100)
            nQuality = 100;
        File file = new File(strSavePath);
        if(file.exists()){
            // The old destination is deleted before decoding, so a failed decode leaves no file at
            // strSavePath.
            file.delete();
        }
        FileOutputStream out;
        try{
            Bitmap  bm  =  BitmapFactory.decodeFile(strImagePath);
            if (bm == null) {
                Log.i(Tag, " BitmapFactory.decodeFile error: " + strImagePath);
                return 0;
            }
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, nQuality, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decode and write errors are only logged, so 0 is returned even when no file was
        // written; -1 means only that the source is missing.
        return 0;
    }

    /**
     * Reads only the bounds first. A target of 0 or below falls back to the source size. If either
     * source dimension exceeds its target, both dimensions snap to the target. inSampleSize is the
     * larger ratio truncated to int, and the decoded image is then scaled to exactly the target.
     * With a 4000x3000 source and a 1000x1000 target, the ratios are 4 and 3, the sample size is
     * 4, and the result is 1000x1000, so the aspect ratio is not kept.
     */
    private static Bitmap GetMyBitmap(String strImagePath, int nConfigWidth, int nConfigHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 只解析原始图片的边界, 不把它加载到内存中
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(strImagePath, options);
        int outWidth = options.outWidth; // 原始图片的宽高
        int outHeight = options.outHeight;

        int nWidth = nConfigWidth;
        int nHeight = nConfigHeight;

        if (nWidth <= 0)
            nWidth = outWidth;
        if (nHeight <= 0)
            nHeight = outHeight;

        float scaleW = 1.0f;
        float scaleH = 1.0f;

        // Both sides snap to the target even when only one exceeds it. A 2000x500 source with a
        // 1000x1000 target gives ratios 2 and 0.5, a sample size of 2, a decode of about 1000x250,
        // and a stretch to 1000x1000.
        if (outWidth > nWidth || outHeight > nHeight) {
            scaleW = (float) outWidth / nWidth;
            outWidth = nWidth;
            scaleH = (float) outHeight / nHeight;
            outHeight = nHeight;
        } else {
            scaleW = ((float) outWidth) / outWidth;
            scaleH = ((float) outHeight) / outHeight;
        }

        // 真正解码图片
        options.inJustDecodeBounds = false;
        // Calculate inSampleSize 设置可适当缩放
        options.inSampleSize = (int) Math.max(scaleW, scaleH);

        Bitmap bitmap = null;
        WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory
                .decodeFile(strImagePath, options));
        bitmap = weak.get();
        if (bitmap == null) {
            return null;
        }

        // The final size is the one computed above, not the sampled decode size.
        Bitmap dstbmp = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight,
                true);

        return dstbmp;
    }
    /**
     * Writes the resized image as PNG. It returns -1 only when the source is missing; decode or
     * write failures are logged and still return 0.
     */
    public static int pandora_imageSizeCompres(String strImagePath, String strSavePath,int nWidth,int nHeight)
    {
        boolean isFile = new File(strImagePath).exists();
        if(!isFile){
            Log.i(Tag,"imageSizeCompres errror not found iamge file: "+strImagePath);
            return -1;
        }

        FileOutputStream out;
        try{

            Bitmap bm = GetMyBitmap(strImagePath,nWidth,nHeight);
            if (null != bm) {
                out = new FileOutputStream(strSavePath);
                bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            }
            else
            {
                Log.i(Tag," BitmapFactory.decodeFile error: "+strImagePath);
            }
        } catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void pandora_saveImageToAlbum(String strImagePath)
    {
        try
        {
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            // 1. 刷新相册列表数据源
            File file = new File(strImagePath);
            // The scan broadcast is sent only for an existing file, and any exception is printed
            // rather than thrown.
            if(file.exists())
            {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                context.sendBroadcast(intent);
            }
            else
            {
                Log.i(Tag,"pandora_saveImageToAlbum errror not found iamge file: "+strImagePath);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void pandora_saveVideoToAlbum(String strVideoPath)
    {
        // Videos use the same media-scan broadcast as images.
        pandora_saveImageToAlbum(strVideoPath);
    }

    /**
     * 保存视频到公共图库
     * @param videoPath 视频路径
     * @param callbackAlbumUrl 相册地址
     */
    public static void pandora_save_video_to_photo_gallery(String videoPath, String callbackAlbumUrl){
        // On success, Unity receives the returned uri, or the video path when the uri is null; on
        // failure it receives the path and the error text.
        GalleryUtil.saveVideo2Gallery(UnityPlayer.currentActivity.getApplicationContext(), videoPath, callbackAlbumUrl, new GalleryUtil.SaveVideo2GalleryCallback() {
            @Override
            public void onSuccess(String videoPath, Uri uri) {
                if (uri != null) pandora_send_unity_message(kEnumSaveVideoToGallerySuccess, uri.toString());
                else pandora_send_unity_message(kEnumSaveVideoToGallerySuccess, videoPath);
            }

            @Override
            public void onFailure(String videoPath, String dess) {
                pandora_send_unity_message(kEnumSaveVideoToGalleryFailed, "save video to gallery failed, videoPath: " + videoPath + ". error: " + dess);
            }
        });
    }

    @Override
    public void onPushEvent(int event, Bundle param) {
        // Forwards the event code and its EVT_MSG text as "event#msg" to the callback target set
        // by the latest start call.
        String strResult = String.valueOf(event)+"#"+param.getString("EVT_MSG");
        UnityPlayer.UnitySendMessage(s_callbackObjectName,s_callbackMethodName, strResult);
    }

    @Override
    public void onNetStatus(Bundle status) {
        // Network status is only logged; nothing is forwarded to Unity.
        Log.i(Tag, "Current status, CPU:"+status.getString("CPU_USAGE")+
                ", RES:"+status.getInt("VIDEO_WIDTH")+"*"+status.getInt("VIDEO_HEIGHT")+
                ", SPD:"+status.getInt("NET_SPEED")+"Kbps"+
                ", FPS:"+status.getInt("VIDEO_FPS")+
                ", ARA:"+status.getInt("AUDIO_BITRATE")+"Kbps"+
                ", VRA:"+status.getInt("VIDEO_BITRATE")+"Kbps");

    }

    public static int pandora_get_android_sdk_version()
    {
         return Build.VERSION.SDK_INT;
    }
}
