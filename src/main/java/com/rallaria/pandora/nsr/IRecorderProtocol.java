/*
 * Base for screen recorders: it holds the shared capture state and turns native cut-and-merge
 * results, thumbnails and file signatures into results for one OnRecordListener. Subclasses supply
 * the record lifecycle (prepare, stop, pause, resume, activity result). setRecordListener wires
 * the listener into ScreenRecordService and the MMCodecSdk callback, and most result paths call
 * mSRListener directly, so it should run first. In the main path, generateMomentVideo parses JSON
 * edit info, executeNativeGenerate builds VideoCutAudioInfo entries for VideoCutMerge, and the
 * SDK's onVideoTime callback reaches handleTimeArray, which reports one JSON array of VideoInfo
 * objects. mAct from initRecordEnv opens paths through the content resolver, with a fallback to
 * plain file paths.
 */
package com.rallaria.pandora.nsr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.rallaria.pandora.srp.OnRecordListener;
import com.rallaria.pandora.srp.VideoEditInfo;
import com.rallaria.pandora.srp.VideoInfo;
import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.media.record.ScreenRecordService;
import com.rallaria.pandora.srp.sdk.MMCodecSdk;
import com.rallaria.pandora.srp.sdk.RecordCallback;
import com.rallaria.pandora.srp.sdk.Timestamp;
import com.rallaria.pandora.srp.sdk.VideoCutAudioInfo;
import com.rallaria.pandora.srp.util.GalleryUtils;
import com.rallaria.pandora.srp.util.PathUtil;
import com.rallaria.pandora.srp.util.PermissionUtil;
import com.rallaria.pandora.srp.util.SecurityUtil;
import com.rallaria.pandora.srp.util.Utility;
import com.rallaria.pandora.srp.util.VideoUtil;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class IRecorderProtocol {

    protected static final int REQUEST_CODE_SCREEN_CAPTURE = 111;
    private static final String TAG = "PSR IRecorderProtocol";
    protected static int mRecordType;
    /**
     * The recorder the game made last, to which the game activity hands its activity results.
     */
    public static IRecorderProtocol mActiveRecorder;
    protected VirtualDisplay mDisplay;
    protected MediaProjection mMediaProjection;
    protected int mVideoWidth;
    protected int mVideoHeight;
    /**
     * Activity used for content-resolver access, permission checks and gallery saves. Only
     * initRecordEnv sets it; it is separate from mGameAct, which the Activity constructor sets.
     */
    protected Activity mAct;
    protected Activity mGameAct;
    /**
     * Shared by every result path here; only dispatchResult and a few catch blocks check it for
     * null before use.
     */
    protected OnRecordListener mSRListener;
    protected long mTraceBegin = 0L;
    /**
     * A value of 0 turns the free-space check off; setMinAvailableSpaceMB clamps negatives to 0.
     */
    protected int mMinAvailableSpaceMB = 0;
    /**
     * generateMomentVideo seeds each VideoEditInfo with this path. executeNativeGenerate sets it
     * to null once VideoCutMerge returns without throwing, so the next generate call sees null
     * here until it is set again.
     */
    protected String mVideoPathTmp;
    /**
     * Minimum segment length, compared against endTime minus startTime. A segment from 1000 to
     * 3500 (2500) is dropped, and one from 1000 to 4000 is kept.
     */
    private static final long DEFAULT_MIN_TIME = 3000;
    private static final int DEFAULT_COVER_SIZE = 200;
    /**
     * Bytes read from each end of a file for getVideoChanceToMD5, giving a 512-byte buffer.
     */
    private static final int DEFAULT_ENCRYPT_LENGTH = 256;

    public abstract void prepareRecordEnv(int cameraId);

    public abstract void stopRecord();

    public void startRecord() {
    }

    public abstract void pauseRecord();

    public abstract void resumeRecord();

    /**
     * 可选操作方法
     */
    public void stopServiceIfNeed() {

    }


    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    public void initRecordEnv(Activity act) {
        mAct = act;
    }

    public IRecorderProtocol() {
    }

    /**
     * Registers this instance as mActiveRecorder, so the recorder constructed last wins. The
     * no-argument constructor does not register.
     */
    public IRecorderProtocol(Activity act) {
        mGameAct = act;
        mActiveRecorder = this;
    }


    public boolean isFreeDiskSpaceEnough() {
        // The int cast truncates the reported space. With a minimum of 500 and 499.7 available,
        // the check compares 499 >= 500 and returns false.
        return mMinAvailableSpaceMB <= 0 || (int) Utility.Space.getExternalAvailableSpaceInMB() >= mMinAvailableSpaceMB;
    }

    public void setMinAvailableSpaceMB(int mb) {
        mMinAvailableSpaceMB = Math.max(0, mb);
    }

    /* 底层结果回调监听 */
    public void setRecordListener(OnRecordListener l) {
        mSRListener = l;
        // The same listener also goes to ScreenRecordService's static setter, so service-side and
        // SDK-side results reach one object.
        ScreenRecordService.setScreenRecordListener(l);
        // The anonymous callback reads mSRListener each time it fires, so a later listener change
        // on this object is picked up. Each call installs a new callback on the singleton.
        MMCodecSdk.getInstance().SetCallback(RecordCallback.class, new RecordCallback() {

            @Override
            public void onStatus(int status, int speed, VideoCutAudioInfo[] info) {
                LogUtil.d(TAG, "statusCode "+ status + " , speed : " + speed);
                // Falls back to event ID 3 when the info is missing or its first entry has -1.
                // Only the first entry's ID is used.
                int eventID = 3;
                if (info != null && info[0] != null && info[0].eventID != -1) {
                    eventID = info[0].eventID;
                }
                if (mSRListener != null) {
                    // Speed is passed as a small JSON object, for example {"speed":50}.
                    mSRListener.onRecordResult(eventID, status, "{\"speed\":" + speed + "}");
                }
            }

            @Override
            public void onVideoTime(long[][] times, long[][] endTimes, VideoCutAudioInfo[] audioInfo) {
                handleTimeArray(times, endTimes, audioInfo);
            }

        });
    }

    /**
     * 执行 native 层合成
     * @param timeStamps 视频编辑信息
     * @param headerVideoPath 特效片头
     * @param tailVideoPath 特效片尾
     *
     */
    private void executeNativeGenerate(List<VideoEditInfo> timeStamps, String headerVideoPath, String tailVideoPath, boolean withCover) {
        // Parallel to timeStamps: entry i describes edit i. lastOne is the first edit and supplies
        // the event ID for the error report.
        VideoCutAudioInfo[] videoCutAudioInfos = new VideoCutAudioInfo[timeStamps.size()];
        VideoEditInfo lastOne = timeStamps.get(0);
        try {
            for (int i = 0; i < timeStamps.size(); i++) {
                VideoEditInfo videoInfo = timeStamps.get(i);
                videoCutAudioInfos[i] = new VideoCutAudioInfo();
                String tmpVideoPath = videoInfo.destVideo;
                // Writes to a generated path when the edit has no event (-1), no destination, or a
                // destination that does not exist yet.
                if (videoInfo.eventID == -1 || tmpVideoPath.isEmpty() || !new File(tmpVideoPath).exists()) {
                    tmpVideoPath = PathUtil.createVideoFilePath(i, 5);
                }
                videoCutAudioInfos[i].eventID = videoInfo.eventID;                  // 事件 ID
                videoCutAudioInfos[i].withCover = withCover;                            // 是否生成封面
                videoCutAudioInfos[i].tailVideoPath = tailVideoPath;                // 特效片尾
                videoCutAudioInfos[i].speed = videoInfo.speed;                      // 每段视频片段的播放速度
                videoCutAudioInfos[i].headerVideoPath = headerVideoPath;            // 特效片头
                videoCutAudioInfos[i].srcVideoPath = videoInfo.srcVideo;      // 原始视频
                videoCutAudioInfos[i].destVideoPath = tmpVideoPath;                 // 合成视频
                videoCutAudioInfos[i].srcAudioFilePath = videoInfo.bgmFilePath;     // 原始音频文件路径
                // Sized for every input timestamp, but slots filtered out below stay null.
                // handleTimeArray skips those null slots, so indices stay aligned with the native
                // time arrays.
                videoCutAudioInfos[i].timestamps = new Timestamp[videoInfo.tss.length];           // 视频片段时间戳
                for (int j = 0; j < videoInfo.tss.length; j++) {
                    if (videoInfo.tss[j].endTime - videoInfo.tss[j].startTime >= DEFAULT_MIN_TIME) {
                        videoCutAudioInfos[i].timestamps[j] = new Timestamp();
                        videoCutAudioInfos[i].timestamps[j].startTime = videoInfo.tss[j].startTime;
                        videoCutAudioInfos[i].timestamps[j].endTime = videoInfo.tss[j].endTime;
                    } else {
                        LogUtil.e(TAG, "timestamp filtered by the limit of " + DEFAULT_MIN_TIME);
                    }

                }
            }
            // This method reports nothing on success. Results come back through the RecordCallback
            // installed by setRecordListener.
            MMCodecSdk.getInstance().VideoCutMerge(videoCutAudioInfos);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            int eventID = 3;
            if (lastOne != null && lastOne.eventID != -1) {
                eventID = lastOne.eventID;
            }
            // Reports code -911 with the exception message. generateMomentVideo has already
            // checked the listener for null before this runs.
            mSRListener.onRecordResult(eventID,-911, e.getMessage());
            return;
        }
        // Cleared only after a successful submit; the catch path returns before this line.
        mVideoPathTmp = null;
    }

    /*
     * native 层合成视频
     */
    public void generateMomentVideo(int eventID, String data) {
        if (mSRListener == null) {
            LogUtil.d(TAG, "please setScreenRecordListener first");
            return;
        }
        List<VideoEditInfo> videoEditInfos = new ArrayList<>();
        try {
            JSONArray timeArray = new JSONArray(data);
            for (int i = 0; i < timeArray.length(); i++) {
                // Each entry starts with the caller's event ID and the current recorded path, and
                // fromJson then fills or overrides its fields from the JSON object.
                VideoEditInfo videoEditInfo = new VideoEditInfo(eventID, mVideoPathTmp);
                videoEditInfo.fromJson(timeArray.getJSONObject(i));
                videoEditInfos.add(videoEditInfo);
            }
            // An empty JSON array makes get(0) throw here, and the catch below reports it as -1
            // "video edit info invalid".
            if (videoEditInfos.get(0).srcVideo == null || videoEditInfos.get(0).srcVideo.isEmpty()) {
                LogUtil.d(TAG, "please invoke startRecord first");
                // Event ID -1 is reported as 3, the same default the native callbacks use.
                mSRListener.onRecordResult(eventID == -1? 3: eventID, -2, "please invoke startRecord first");
                return;
            }
            // No header or tail here, and the first entry's cover flag applies to every segment.
            executeNativeGenerate(videoEditInfos, "", "", videoEditInfos.get(0).cover);
        } catch (Exception e) {
            mSRListener.onRecordResult(eventID == -1? 3: eventID, -1, "video edit info invalid");
        }
    }

    public interface CutMergeListener {
        void onCutMergeResult(long[][] everyTime);
    }

    /**
     * synchronized serializes overlapping callbacks on this instance. Both guards return silently,
     * without a listener result.
     */
    protected synchronized void handleTimeArray(long[][] times, long[][] endTimes, VideoCutAudioInfo[] info) {
        if (times == null || times.length <= 0) {
            LogUtil.d(TAG, "onVideoCutTime time is empty");
            return;
        }

        if (info == null || info.length != times.length) {
            LogUtil.d(TAG, "onVideoCutTime video length not equals");
            return;
        }

        // The array clone is shallow, so actualTimestamps is written onto the same
        // VideoCutAudioInfo objects the SDK passed in.
        VideoCutAudioInfo[] rightTimeStamps = info.clone();

        // 记录每次生成视频段的真实时间
        LogUtil.d(TAG, "time array : " + Arrays.deepToString(times));
        // 处理真实的时间戳
        for (int i = 0; i < rightTimeStamps.length; i++) {
            VideoCutAudioInfo videoInfo = rightTimeStamps[i];
            long[] timeArray = times[i];
            long[] endTimeArray = endTimes[i];
            // Entries with fewer returned times than requested timestamps are skipped and keep no
            // actualTimestamps.
            if (videoInfo == null
                    || timeArray == null
                    || videoInfo.timestamps == null
                    || videoInfo.timestamps.length > timeArray.length) {
                continue;
            }

            videoInfo.actualTimestamps = new Timestamp[videoInfo.timestamps.length];
            // Indices stay aligned with the request. For timestamps [t0, null, t2] and times [a,
            // b, c], the result is [Timestamp(a, end0), null, Timestamp(c, end2)].
            for (int j = 0; j < videoInfo.actualTimestamps.length && j < timeArray.length; j++) {
                if (videoInfo.timestamps[j] != null) {
                    long st = timeArray[j];
                    long ed = endTimeArray[j];
                    videoInfo.actualTimestamps[j] = new Timestamp(st, ed);
                }
            }
        }

        // 取第一个视频段的事件 ID
        int eventID = 3;
        if (rightTimeStamps[0] != null && rightTimeStamps[0].eventID != -1) {
            eventID = rightTimeStamps[0].eventID;
        }

        if (mSRListener != null) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < rightTimeStamps.length; i++) {
                // A null entry, or one whose VideoInfo could not be built, is left out of the
                // array, and the result code is still 0.
                VideoInfo videoInfo = createOneVideoInfo(rightTimeStamps[i]);
                if (videoInfo != null) {
                    JSONObject jsonObject = videoInfo.toJsonObject();
                    jsonArray.put(jsonObject);
                }
            }
            mSRListener.onRecordResult(eventID, 0, jsonArray.toString());
        } else {
            LogUtil.d(TAG, "listener is empty !!!");
        }
    }

    /**
     * Fills videoInfo's duration and size and returns either the saved PNG path's bytes
     * (saveToSdcard) or the PNG bytes. It returns a fixed message when withCover is false, and
     * null when no frame or path is available or any step throws.
     */
    public byte[] createThumbnail(String videoPath, long timeUs, boolean saveToSdcard, VideoInfo videoInfo, boolean withCover) {
        byte[] data = null;
        long videoSize = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        ParcelFileDescriptor descriptor = null;
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        try {
            try {
                // Tries the path as a content URI first; a null descriptor or any exception falls
                // back to treating it as a file path.
                Uri videoUri = Uri.parse(videoPath);
                descriptor = mAct.getContentResolver().openFileDescriptor(videoUri, "r");
                if (descriptor != null) {
                    retriever.setDataSource(descriptor.getFileDescriptor());
                    videoSize = descriptor.getStatSize();
                } else {
                    retriever.setDataSource(videoPath);
                    videoSize = new File(videoPath).length();
                }
            } catch (Exception e) {
                retriever.setDataSource(videoPath);
                videoSize = new File(videoPath).length();
            }

            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (null != videoInfo) {
                // Duration metadata is in milliseconds, so "12345" becomes 12.345 seconds. Missing
                // metadata makes parseDouble throw, and the method then returns null.
                videoInfo.duration = Double.parseDouble(duration) / 1000;
                videoInfo.size = videoSize;
            }
            // Duration and size are still filled when no cover is wanted.
            if (!withCover) {
                return "cover not generated, check 'withCover' param!".getBytes(StandardCharsets.UTF_8);
            }

            // timeUs is in microseconds. If no frame is found there, the first frame is tried
            // before giving up.
            bitmap = retriever.getFrameAtTime(timeUs);
            if (null == bitmap) {
                bitmap = retriever.getFrameAtTime(0);
                if (null == bitmap) {
                    return null;
                }
            }
            // Cover bounding box from user settings, 200 by 200 by default.
            int covWidth = UserSettings.getInt(100016, DEFAULT_COVER_SIZE);
            int covHeight = UserSettings.getInt(100017, DEFAULT_COVER_SIZE);
            int realWidth = bitmap.getWidth();
            int realHeight = bitmap.getHeight();
            float widthScale = covWidth / (float)realWidth;
            float heightScale = covHeight / (float)realHeight;
            // The first decoded frame sets the recorder's video size only while it is still 0;
            // createOneVideoInfo copies these fields.
            if (mVideoWidth == 0) {
                mVideoWidth = realWidth;
            }

            if (mVideoHeight == 0) {
                mVideoHeight = realHeight;
            }

            // Only scales down, and keeps the aspect ratio by using the smaller factor. A 1280x720
            // frame in a 200x200 box gives factors 0.15625 and 0.278, and becomes 200x113. Smaller
            // frames are kept as they are.
            if (widthScale > 0 && heightScale > 0 && (widthScale < 1 || heightScale < 1)) {
                float adjustScale = Math.min(widthScale, heightScale);
                realWidth = Math.round(adjustScale * realWidth);
                realHeight = Math.round(adjustScale * realHeight);
                bitmap = Bitmap.createScaledBitmap(bitmap, realWidth, realHeight, true);
            }
            if (saveToSdcard) {
                // The image path is derived from the scaled size.
                String filePath = PathUtil.createImgPath(realWidth, realHeight);
                if (filePath == null) {
                    LogUtil.d(TAG, "can not create thumbnail path");
                    return null;
                }
                File file = new File(filePath);
                if (!file.exists()) {
                    boolean created = file.createNewFile();
                    if (!created) {
                        LogUtil.e(TAG, "can not create file " + file.getAbsolutePath());
                    }
                }
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                // The result is the file path in the platform default charset, not the image
                // bytes.
                data = filePath.getBytes();
            } else {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                data = stream.toByteArray();
            }

        } catch (Exception e) {
            LogUtil.d(TAG, e.getMessage());
        } finally {
            // Runs on every exit, including the early returns. It frees the descriptor, the final
            // bitmap, the output stream and the retriever.
            try {
                if (descriptor != null) {
                    descriptor.close();
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (fos != null) {
                    fos.close();
                }
                retriever.release();
            } catch (Exception e) {
                LogUtil.d(TAG, e.getMessage());
            }
        }
        return data;
    }

    /**
     * A null cover makes new String throw, so the whole entry becomes null rather than a VideoInfo
     * without a cover.
     */
    protected VideoInfo createOneVideoInfo(String path, Timestamp[] originalTimeStamps, Timestamp[] actualTimeStamps, long timeUs, boolean withCover) {
        VideoInfo videoInfo = new VideoInfo();
        try {
            byte[] cover = createThumbnail(path, timeUs, true, videoInfo, withCover);
            videoInfo.cover = new String(cover);
            videoInfo.md5 = getVideoChanceToMD5(path);
            videoInfo.videoWidth = mVideoWidth;
            videoInfo.videoHeight = mVideoHeight;
            videoInfo.localVideoPath = path;
            videoInfo.originalTimeStamp = originalTimeStamps;
            videoInfo.trueTimeStamp = actualTimeStamps;
        } catch (Exception e) {
            LogUtil.e(TAG, "createOneVideoInfo : " + e.getMessage());
            videoInfo = null;
        }
        return videoInfo;
    }

    public VideoInfo createOneVideoInfo(VideoCutAudioInfo videoCutInfo) {
        if (null == videoCutInfo) {
            return null;
        }
        // The cover frame is taken at 1,000,000 µs, one second into the clip.
        return createOneVideoInfo(videoCutInfo.destVideoPath,
                videoCutInfo.timestamps,
                videoCutInfo.actualTimestamps,
                1000000,
                videoCutInfo.withCover);
    }

    /**
     * Builds a sampled file signature, not a full-file hash: up to 512 bytes from the start and
     * near the end go to SecurityUtil.encrypt. It returns null for a null path and
     * DEFAULT_ENCRYPT_ERROR_MD5 when any step throws.
     */
    public String getVideoChanceToMD5(String pathStr) {
        if (pathStr == null) {
            LogUtil.e(TAG, "filePath is null");
            return null;
        }
        final String DEFAULT_ENCRYPT_ERROR_MD5 = "";
        FileInputStream fis = null;
        ParcelFileDescriptor descriptor = null;
        try {
            Uri videoUri = Uri.parse(pathStr);
            try {
                descriptor = mAct.getContentResolver().openFileDescriptor(videoUri, "r");
                if (descriptor != null) {
                    fis = new FileInputStream(descriptor.getFileDescriptor());
                } else {
                    File file = new File(pathStr);
                    fis = new FileInputStream(file);
                }
            } catch (Exception e) {
                File file = new File(pathStr);
                fis = new FileInputStream(file);
            }
            byte[] readBuff = new byte[DEFAULT_ENCRYPT_LENGTH * 2];
            // available() stands in for the remaining size. Files of 512 bytes or fewer are read
            // in one call, and the unread buffer stays zero.
            if (fis.available() <= DEFAULT_ENCRYPT_LENGTH * 2) {
                fis.read(readBuff);
            } else {
                fis.read(readBuff, 0, DEFAULT_ENCRYPT_LENGTH);
                // For a 10,000-byte file: after reading 0-255, available is 9744, so it skips 9232
                // and reads bytes 9488-9743. The second window therefore ends 256 bytes before the
                // file's end.
                fis.skip(fis.available() - DEFAULT_ENCRYPT_LENGTH * 2);
                fis.read(readBuff, DEFAULT_ENCRYPT_LENGTH, DEFAULT_ENCRYPT_LENGTH);
            }
            return SecurityUtil.encrypt(readBuff);
        } catch (Exception e) {
            LogUtil.e(TAG, "getVideoChanceToMD5 : " + e.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (descriptor != null) {
                    descriptor.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return DEFAULT_ENCRYPT_ERROR_MD5;
    }


    /*
     * 传入视频片段的路径，生成封面或文件签名
     */
    public void generatePandoraJson(int eventID, String videoPathJson, boolean isCover) {
        // Work runs on a new thread, and the listener is called from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(videoPathJson);
                    JSONArray pathArray = jsonObject.getJSONArray("paths");
                    // timeUs is optional and parallel to paths; without it every cover uses time
                    // 0.
                    JSONArray timeArray = jsonObject.has("timeUs")? jsonObject.getJSONArray("timeUs"): null;
                    JSONArray coverArray = new JSONArray();
                    JSONObject md5Obj = null;
                    for (int i = 0; i < pathArray.length(); ++i) {
                        String path = pathArray.getString(i);

                        if (isCover) {
                            JSONObject coverObj = new JSONObject();
                            long time = timeArray == null? 0: timeArray.getLong(i);
                            // Covers are saved to storage, so each value is the image file path.
                            byte[] cover = createThumbnail(path, time, true, null, true);
                            // A path with no cover is left out; the others are still delivered.
                            if (cover != null) {
                                // Each cover is its own {path: coverPath} object inside an array,
                                // while signatures share one object keyed by path.
                                coverObj.put(path, new String(cover));
                                coverArray.put(coverObj);
                            }
                        } else {
                            // md5Obj is created lazily, and its null state decides the output
                            // shape. With isCover false and no paths, the result is an empty cover
                            // array "[]".
                            if (md5Obj == null) {
                                md5Obj = new JSONObject();
                            }
                            md5Obj.put(path, getVideoChanceToMD5(path));
                        }
                    }

                    String data = (md5Obj == null)? coverArray.toString(): md5Obj.toString();
                    mSRListener.onRecordResult(eventID, 0, data);
                } catch (Exception e) {
                    if (mSRListener != null)
                        mSRListener.onRecordResult(eventID, -1, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Unlike generatePandoraJson, this runs on the caller's thread. Paths whose info cannot be
     * built are logged and skipped, and the result code is still 0.
     */
    public void generateVideoInfoJson(int type, String videoPath, boolean withCover) {
        try {

            JSONObject jsonObject = new JSONObject(videoPath);
            JSONArray pathArray = jsonObject.getJSONArray("paths");
            JSONArray timeArray = jsonObject.has("timeUs")? jsonObject.getJSONArray("timeUs"): null;
            JSONArray videoJsons = new JSONArray();
            for (int i = 0; i < pathArray.length(); ++i) {
                String path = pathArray.getString(i);
                long time = timeArray == null? 0: timeArray.getLong(i);

                VideoInfo videoInfo = createOneVideoInfo(path, null, null, time, withCover);
                if (videoInfo != null) {
                    JSONObject jsonObj = videoInfo.toJsonObject();
                    videoJsons.put(jsonObj);
                } else {
                    LogUtil.d(TAG, "create video info error : " + path);
                }
            }
            mSRListener.onRecordResult(type, 0, videoJsons.toString());

        } catch (Exception e) {
            if (mSRListener != null)
                mSRListener.onRecordResult(type, -1, e.getMessage());
        }
    }

    /***
     * 保存视频到相册，需要 sd 卡写权限
     */
    public void scanSavedMediaFile(int eventID, String path, String albumName, MediaScannerConnection.OnScanCompletedListener callback) {
        // When the gallery is not supported, this reports success (code 0) without saving
        // anything.
        if (!DefaultSettings.getInstance().getSupportGallery()) {
            mSRListener.onRecordResult(eventID, 0, "moveVideoToAlbum");
            return;
        }

        // The save runs on a background thread, and callback receives the scan result. If the user
        // denies the permission, -17 is reported instead.
        if (PermissionUtil.hasPermission(mAct, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GalleryUtils.saveVideo2Gallery(mAct, path, albumName, callback);
                }
            }).start();
        } else {
            PermissionUtil.checkSystemPermission(mAct, new PermissionUtil.OnCheckPermissionListener() {
                @Override
                public void onResult(String permission, boolean result) {
                    if (result) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                GalleryUtils.saveVideo2Gallery(mAct, path, albumName, callback);
                            }
                        }).start();
                    } else {
                        mSRListener.onRecordResult(eventID, -17, "WRITE_EXTERNAL_STORAGE denied");
                    }
                }
            }, "android.permission.WRITE_EXTERNAL_STORAGE");
        }
    }

    /**
     * native 层视频合成
     */
    public native void VideoMergeNdk(int eventID, String video, String fileOut, String head, String tail);


    /***
     * 视频添加片头片尾
     */
    public void videoMergeInner(int eventID, String srcPath, String headPath, String tailPath) {
        if (srcPath == null || srcPath.isEmpty()) {
            mSRListener.onRecordResult(eventID, -2, "src path is empty");
            return;
        }

        // True when the path is non-null and non-empty; the call fails only when both are empty.
        boolean isHeadInvalid = (headPath != null) && !headPath.isEmpty();
        boolean isTailInvalid = (tailPath != null) && !tailPath.isEmpty();
        if (!isHeadInvalid && !isTailInvalid) {
            mSRListener.onRecordResult(eventID, -1, "header and tail both empty");
            return;
        }

        // 视频保存路径
        String fileDir = PathUtil.getFileDir(srcPath);
        String fileName = PathUtil.getFileName(srcPath);
        StringBuffer destBF = new StringBuffer();
        // The output sits next to the source with a "merge_" prefix, so clip.mp4 yields
        // merge_clip.mp4.
        destBF.append(fileDir).append(File.separator).append("merge_").append(fileName);

        File descFile = new File(destBF.toString());
        // An existing output is reported as success without merging again, whatever head and tail
        // are passed this time.
        if (descFile.exists()) {
            dispatchResult(eventID, 0, descFile.getAbsolutePath());
            return;
        }

        // One-element arrays let the listeners share state, and "init" marks a transcode that has
        // not returned yet. Whichever callback arrives second sees the other value set and starts
        // the single merge.
        final String[] header = {"init"};
        final String[] tail = {"init"};

        try {
            // VideoUtilExt is loaded by name. If it is absent, the exception is only logged and no
            // listener result is sent.
            Class<?> clazz = Class.forName("com.rallaria.pandora.srp.ext.VideoUtilExt");
            // transCoder is looked up as a static method (invoked with null) taking two paths, a
            // listener and a boolean.
            Method method = clazz.getMethod("transCoder", String.class, String.class, VideoUtil.OnTransCodeListener.class, boolean.class);
            method.invoke(null, headPath, srcPath, new VideoUtil.OnTransCodeListener() {
                @Override
                public void onTransResult(String headerPath) {
                    header[0] = headerPath;
                    if (!"init".equals(tail[0])) {
                        VideoMergeNdk(eventID, srcPath, destBF.toString(),header[0], tail[0]);
                    }
                }
            }, true);

            method.invoke(null, tailPath, srcPath, new VideoUtil.OnTransCodeListener() {
                @Override
                public void onTransResult(String tailPath) {
                    tail[0] = tailPath;
                    if (!"init".equals(header[0])) {
                        VideoMergeNdk(eventID, srcPath, destBF.toString(),header[0], tail[0]);
                    }
                }
            }, false);
        } catch (Exception e) {
            LogUtil.e(TAG, "not found VideoUtilExt and ignore header and tail operate : " + e.getMessage());
        }
    }

    /***
     * image merge
     * @param srcPath 原始视频
     * @param imagePath 图片路径
     */
    public void videoMergeImage(int eventID, String srcPath, String imagePath, boolean isHeader) {
        if (srcPath == null || srcPath.isEmpty()) {
            dispatchResult(eventID, -2, "src path is empty");
            return;
        }

        if (imagePath == null || imagePath.isEmpty()) {
            dispatchResult(eventID, -1, "img path is empty");
            return;
        }
        // 视频保存路径
        String fileDir = PathUtil.getFileDir(srcPath);
        String fileName = PathUtil.getFileName(srcPath);
        StringBuffer destBF = new StringBuffer();
        destBF.append(fileDir).append(File.separator).append("merge_").append(fileName);

        File descFile = new File(destBF.toString());
        if (descFile.exists()) {
            dispatchResult(eventID, 0, descFile.getAbsolutePath());
            return;
        }

        try {
            Class<?> clazz = Class.forName("com.rallaria.pandora.srp.ext.VideoUtilExt");
            Method method = clazz.getMethod("transCoder", String.class, String.class, VideoUtil.OnTransCodeListener.class, boolean.class);
            // A single transcode; its result becomes the header or the tail, and the other side is
            // passed as null.
            method.invoke(null, imagePath, srcPath, new VideoUtil.OnTransCodeListener() {
                @Override
                public void onTransResult(String token) {
                    if (isHeader) {
                        VideoMergeNdk(eventID, srcPath, destBF.toString(), token, null);
                    } else {
                        VideoMergeNdk(eventID, srcPath, destBF.toString(), null, token);
                    }
                }
            }, false);
        } catch (Exception e) {
            LogUtil.e(TAG, "not found VideoUtilExt and ignore header and tail operate : " + e.getMessage());
        }
    }

    /**
     * Null-safe wrapper around the listener, used by the merge helpers for early results.
     */
    public void dispatchResult(int eventID, int code, String data) {
        if (mSRListener != null) {
            mSRListener.onRecordResult(eventID, code, data);
        }
    }


}
