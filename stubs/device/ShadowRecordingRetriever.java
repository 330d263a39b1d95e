// Stand-in for the device's video decoder (Robolectric's retriever knows only what a test hands
// it): it reads the size and length of a recording the stand-in encoders wrote (Recordings), and
// gives a plain frame (dark grey, the video size) at any time; other data goes to Robolectric's.
package device;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class ShadowRecordingRetriever extends ShadowMediaMetadataRetriever {
    private long[] mRecording;

    @Override
    @Implementation
    protected void setDataSource(String path) {
        super.setDataSource(path);
        try (FileInputStream in = new FileInputStream(path)) {
            mRecording = Recordings.read(in);
        } catch (Exception e) {
            mRecording = null;
        }
    }

    @Override
    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        super.setDataSource(fd, offset, length);
        // Ignores offset and length, unlike Android.
        mRecording = Recordings.read(new FileInputStream(fd));
    }

    @Override
    @Implementation
    protected String extractMetadata(int keyCode) {
        if (mRecording != null) {
            switch (keyCode) {
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                    return String.valueOf(mRecording[0]);
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                    return String.valueOf(mRecording[1]);
                case MediaMetadataRetriever.METADATA_KEY_DURATION:
                    return String.valueOf(mRecording[2]);
                default:
                    break;
            }
        }
        return super.extractMetadata(keyCode);
    }

    @Override
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        if (mRecording == null) {
            return super.getFrameAtTime(timeUs, option);
        }
        // Ignores timeUs and option, unlike Android, which decodes a frame near that time.
        Bitmap frame = Bitmap.createBitmap((int) Math.max(1, mRecording[0]), (int) Math.max(1, mRecording[1]), Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF303030);
        return frame;
    }
}
