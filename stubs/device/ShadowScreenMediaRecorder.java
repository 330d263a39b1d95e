// Stand-in for the device's media recorder (Robolectric's keeps only its state): on stop it writes
// the output file, an MP4 holding only its file-type box, and hands the recording's length and a
// plain first frame (dark grey, the video size) to Robolectric's media metadata retriever, as the
// device's decoder would find them in the file.
package device;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowScreenMediaRecorder extends ShadowMediaRecorder {
    private static final byte[] FILE_TYPE_BOX = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};
    private long mStartTime;

    @Override
    @Implementation
    protected void start() {
        super.start();
        mStartTime = System.currentTimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        String path = getOutputPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(FILE_TYPE_BOX);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Bitmap frame = Bitmap.createBitmap(Math.max(1, getVideoWidth()), Math.max(1, getVideoHeight()), Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF303030);
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(System.currentTimeMillis() - mStartTime));
    }
}
