// Stand-in for the device's screen capture (Robolectric has none): as the device does for an app
// targeting SDK 34 or later, it makes a virtual display only once a callback is registered, and
// tells the callbacks when the capture stops.
package device;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaProjection.class)
public class ShadowMediaProjection {
    private final List<MediaProjection.Callback> mCallbacks = new ArrayList<>();

    @Implementation
    protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        // The handler is ignored: stop calls onStop on its own thread, not through it.
        mCallbacks.add(callback);
    }

    @Implementation
    protected void unregisterCallback(MediaProjection.Callback callback) {
        mCallbacks.remove(callback);
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
            Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        if (mCallbacks.isEmpty()
                && RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            throw new IllegalStateException("no MediaProjection.Callback registered before the capture");
        }
        return RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class)
                .createVirtualDisplay(name, width, height, dpi, surface, flags);
    }

    @Implementation
    protected void stop() {
        for (MediaProjection.Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onStop();
        }
    }
}
