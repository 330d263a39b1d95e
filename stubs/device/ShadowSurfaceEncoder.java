// Stand-in for the device's video encoder input (Robolectric's codecs take only buffers): an
// encoder's input surface, into which the device draws the screen, here one plain frame (1 KiB)
// per 1/30 s from start until the end of stream is signalled. The encoding itself is
// Robolectric's fake codec, which the host registers as the device's encoders.
package device;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaCodec.class)
public class ShadowSurfaceEncoder extends ShadowMediaCodec {
    private static final int FRAME_BYTES = 1024;
    @RealObject
    private MediaCodec mCodec;
    private Surface mSurface;
    private volatile boolean mEndOfStream;

    @Implementation
    protected Surface createInputSurface() {
        mSurface = new Surface(new SurfaceTexture(0));
        return mSurface;
    }

    @Override
    @Implementation
    protected void native_start() {
        super.native_start();
        if (mSurface != null) {
            new Thread(this::drawFrames, "device-screen").start();
        }
    }

    @Implementation
    protected void signalEndOfInputStream() {
        // Unlike Android, end of stream reaches the codec only later, through the drawing thread.
        mEndOfStream = true;
    }

    private void drawFrames() {
        try {
            while (!mEndOfStream) {
                queue(FRAME_BYTES, 0);
                Thread.sleep(33);
            }
            queue(0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } catch (InterruptedException | IllegalStateException e) {
            // The codec was stopped or released.
        }
    }

    private void queue(int size, int flags) {
        int index = mCodec.dequeueInputBuffer(10000);
        if (index >= 0) {
            ByteBuffer input = mCodec.getInputBuffer(index);
            input.clear();
            input.put(new byte[Math.min(size, input.remaining())]);
            mCodec.queueInputBuffer(index, 0, input.position(), System.nanoTime() / 1000, flags);
        }
    }
}
