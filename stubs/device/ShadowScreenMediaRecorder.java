// Stand-in for the device's media recorder (Robolectric's keeps only its state): on stop it writes
// the recording to the output file (see Recordings).
package device;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class ShadowScreenMediaRecorder extends ShadowMediaRecorder {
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
        Recordings.write(getOutputPath(), getVideoWidth(), getVideoHeight(), System.currentTimeMillis() - mStartTime);
    }
}
