// Stand-in for the live-push library (served by no registry here): the listener of a pusher's
// events ("EVT_MSG" tells what happened) and network status.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
