// Stand-in for the device's screen-capture service (Robolectric has none): a consent answered
// RESULT_OK with its data gives a MediaProjection; any other answer gives none.
package device;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {
    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        return Shadow.newInstanceOf(MediaProjection.class);
    }
}
