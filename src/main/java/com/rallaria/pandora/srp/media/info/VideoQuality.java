/*
 * Picks the capture resolution for a quality level. The screen-based constructor first probes the
 * AVC encoder for the largest size it will accept. It then builds a size whose short side comes
 * from a per-level setting and whose long side keeps the screen's aspect ratio. While that size
 * exceeds the encoder limit or the screen, it steps down one level, and finally it rounds both
 * sides down to a multiple of 4. The other constructor just stores a given size, and
 * getQualityByType runs the full probe and formats the result as width*height.
 */
package com.rallaria.pandora.srp.media.info;

import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Range;

import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.util.DisplayUtil;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.log.LogUtil;

public class VideoQuality {

    private String TAG = "PSR VideoQuality";

    /**
     * video quality value
     * */

    public int mVideoWidth;
    public int mVideoHeight;
    /**
     * Quality level: QUALITY_LOW_VALUE through QUALITY_HIGH_VALUE are handled, and any other value
     * falls into the default branch of createQuality.
     */
    public int mType;

    public static final int QUALITY_LOW_VALUE = 1;
    public static final int QUALITY_MID_VALUE = 2;
    public static final int QUALITY_HIGH_VALUE = 3;
    /**
     * media format key for the max bit rate
     * */
    private static final String KEY_MAX_BIT_RATE = "max-bitrate" ;

    /**
     * device's actual max support size
     * */
    private int mMinMaxSupportWidth = Integer.MAX_VALUE;
    private int mMinMaxSupportHeight = Integer.MAX_VALUE;
    private int mScreenWidth;
    private int mScreenHeight;

    public VideoQuality(int width, int height, int type) {
        mVideoWidth = width;
        mVideoHeight = height;
        mType = type;
    }

    /**
     * Order matters here: mType must be set before the probe, which reads it for the bit rate, and
     * the screen fields must be set before compareQuality, which scales from them.
     */
    public VideoQuality(int type) {
        mType = type;
        Point screenSize = DisplayUtil.getScreenRealMetrics(SRCommon.getContext());
        getCodecVideoCapability(screenSize.x, screenSize.y);
        mScreenWidth = screenSize.x;
        mScreenHeight = screenSize.y;
        LogUtil.i(TAG, "mType:" + mType + ",ScreenWidth:" + mScreenWidth + ",ScreenHeight:" + mScreenHeight);
        Point point = compareQuality(mType);
        // Shifting right then left by 2 clears the low two bits, rounding a non-negative size down
        // to a multiple of 4; for example, 1170 becomes 1168.
        mVideoWidth = point.x >> 2 << 2;
        mVideoHeight = point.y >> 2 << 2;
    }

    /**
     * Recursively lowers the level until the size fits both the encoder limits and the raw screen
     * width and height. The unsorted screen sides are used, so with a 1080x2340 screen and the
     * default landscape setting, high (2340x1080), mid (1560x720) and low (1170x540) all exceed
     * the 1080 width, and level 0 gives 780x360. Below level 1 the size is returned even if it
     * still does not fit.
     */
    private Point compareQuality(int type){
        Point point = createQuality(type);
        if (point.x > mMinMaxSupportWidth || point.y > mMinMaxSupportHeight || point.x > mScreenWidth || point.y > mScreenHeight) {
            if (type -1 < 0){
                LogUtil.e(TAG ,"It's supposed to be landscape, but it looks like it's portrait,  maybe there's something wrong with the video！！！");
                return point;
            }
            return compareQuality(type-1);
        }
        return point;
    }

    /**
     * The per-level setting gives the short side, and the long side is scaled by the screen ratio
     * with integer division. For example, a 1080x2340 screen at the mid default of 720 gives
     * 2340*720/1080 = 1560.
     */
    private Point createQuality(int type) {
        int minLength = 0;

        switch (type) {
            case QUALITY_LOW_VALUE:
                minLength = UserSettings.getInt(101101, 540);
                break;
            case QUALITY_MID_VALUE:
                minLength = UserSettings.getInt(101102, 720);
                break;
            case QUALITY_HIGH_VALUE:
                minLength = UserSettings.getInt(101103, 1080);
                break;
            default:
                minLength = UserSettings.getInt(101100, 360);
                LogUtil.e(TAG, "Unexpected VideoQuality mType!");
                break;
        }

        int mShortLen = Math.min(mScreenWidth, mScreenHeight);
        int mLongLen = Math.max(mScreenWidth, mScreenHeight);

        int shortLen = minLength;
        int longLen = mLongLen * shortLen / mShortLen;


        // Any value other than 1, including the default 2, puts the long side on the width.
        int orientation = UserSettings.getInt(100022, 2);

        int width, height;
        // 1 means portrait: the short side is the width
        if (orientation == 1) {
            width = shortLen;
            height = longLen;
        } else {
            width = longLen;
            height = shortLen;
        }

        Point point = new Point(width, height);

        LogUtil.d(TAG, "createQuality mType:" + type + ",width:" + point.x + ",height:" + point.y);

        return point;
    }

    /**
     * Builds a full instance, so each call probes the encoder again.
     */
    public static String getQualityByType(int type){
        VideoQuality quality = new VideoQuality(type);
        return quality.mVideoWidth + "*" + quality.mVideoHeight;
    }

    private boolean isOdd(int number) {
          //如果可以整除2，那必定是偶数
        if ((number & 1) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * On API 21 and below, the limits are simply the screen size. Otherwise an AVC encoder is
     * created and released in finally. When setting 100028 is false, the limits shrink to the
     * encoder's upper supported width and height. When it is true (the default), the screen size
     * is tested against AVC High profile level 4.2 with the configured bit rate and frame rate; if
     * it is rejected, the height drops to the highest the level allows for that width, and the
     * width is scaled to keep the ratio.
     */
    private void getCodecVideoCapability(int screenWidth, int screenHeight) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            mMinMaxSupportWidth = screenWidth;
            mMinMaxSupportHeight = screenHeight;
            LogUtil.d(TAG, "mMinMaxSupportWidth = " + mMinMaxSupportWidth + ", mMinMaxSupportHeight = " + mMinMaxSupportHeight);
            return;
        }

        MediaCodec mediaCodec = null;
        try {
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            int mediaWidth = screenWidth;
            int mediaHeight = screenHeight;

            if (!UserSettings.getBoolean(100028, true)) {
                MediaCodecInfo codecInfo = mediaCodec.getCodecInfo();
                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                if (capabilities != null) {
                    MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                    Range<Integer> widths = videoCapabilities.getSupportedWidths();
                    int supportedWidths = widths.getUpper();
                    Range<Integer> heights = videoCapabilities.getSupportedHeights();
                    int supportedHeights = heights.getUpper();

                    if (supportedHeights < mediaHeight) {
                        LogUtil.e(TAG, "supportedHeights : " + supportedHeights + " and current device height : " + mediaHeight);
                    }

                    if (supportedWidths < mediaWidth) {
                        LogUtil.e(TAG, "supportedWidths : " + supportedWidths + " and current device height : " + mediaWidth);
                    }

                    // Starting from MAX_VALUE, these two checks keep the minimum of the current
                    // limit and the encoder's upper bound.
                    if (mMinMaxSupportWidth > supportedWidths) {
                        mMinMaxSupportWidth = supportedWidths;
                    }

                    if (mMinMaxSupportHeight > supportedHeights) {
                        mMinMaxSupportHeight = supportedHeights;
                    }
                }
            } else {
                MediaCodecInfo.CodecCapabilities mAVCErrorLevel = MediaCodecInfo.CodecCapabilities.createFromProfileLevel(
                        MediaFormat.MIMETYPE_VIDEO_AVC, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh,
                        MediaCodecInfo.CodecProfileLevel.AVCLevel42);
                mMinMaxSupportWidth = screenWidth;
                mMinMaxSupportHeight = screenHeight;
                if (mAVCErrorLevel != null) {
                    MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, screenWidth, screenHeight);
                    int bit_rate = MediaInfo.getBitRate(mType);
                    int frame_rate = UserSettings.getInt(100025, 30);
                    format.setInteger(KEY_MAX_BIT_RATE, bit_rate);
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, frame_rate);
                    // Scale the size down to the largest height the profile level supports for this width
                    boolean isSupported = mAVCErrorLevel.isFormatSupported(format);
                    if (!isSupported) {
                        int adjustHeight = mAVCErrorLevel.getVideoCapabilities().getSupportedHeightsFor(mMinMaxSupportWidth).getUpper();
                        // The width is scaled by the same factor as the height. For instance, if
                        // 1440x3200 were rejected and 1600 were the upper height for width 1440,
                        // the limits would become 1440*1600/3200 = 720 by 1600.
                        int adjustWidth = mMinMaxSupportWidth * adjustHeight / mMinMaxSupportHeight;
                        mMinMaxSupportHeight = adjustHeight;
                        mMinMaxSupportWidth = adjustWidth;
                        format.setInteger(MediaFormat.KEY_WIDTH, adjustWidth);
                        format.setInteger(MediaFormat.KEY_HEIGHT, adjustHeight);
                    }
                }
            }


        } catch (Exception e) {
            // An exception leaves the limits at whatever had been set so far, possibly still
            // MAX_VALUE.
            LogUtil.e(TAG, "getCodecVideoCapability err: " + e);
        } finally {
            if (mediaCodec != null) {
                mediaCodec.release();
            }
        }
        LogUtil.d(TAG, "mMinMaxSupportWidth = " + mMinMaxSupportWidth + ", mMinMaxSupportHeight = " + mMinMaxSupportHeight);
    }

    @Override
    public String toString() {
        return "VideoQuality{" +
                "mVideoWidth=" + mVideoWidth +
                ", mVideoHeight=" + mVideoHeight +
                ", mType=" + mType +
                '}';
    }
}
