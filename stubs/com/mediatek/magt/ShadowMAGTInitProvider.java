// Stand-in for libmagt's loading by MAGTInitProvider (the chip vendor's native library, not to be
// had here): a Robolectric shadow, so the provider's System.loadLibrary("magt") does nothing.
package com.mediatek.magt;

import org.robolectric.annotation.Implements;

@Implements(MAGTInitProvider.class)
public class ShadowMAGTInitProvider {
}
