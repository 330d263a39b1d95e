// Stand-in for the live-push library (served by no registry here). It captures nothing and speaks
// no streaming protocol: startPusher opens a TCP connection to the URL's server (port 1935 unless
// given) and reports to the listener whether that server could be reached (event 1) or not
// (event -1, EVT_MSG saying why); only a reached server leaves it pushing. screenCaptures counts
// the pushers whose screen capture is on.
package com.tencent.rtmp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;

public class TXLivePusher {
    public static int screenCaptures;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private ITXLivePushListener mListener;
    private boolean mCapturing;
    private volatile boolean mPushing;

    public TXLivePusher(Context context) {
    }

    public void setPushListener(ITXLivePushListener listener) {
        mListener = listener;
    }

    public void setConfig(TXLivePushConfig config) {
    }

    public void startScreenCapture() {
        if (!mCapturing) {
            mCapturing = true;
            screenCaptures++;
        }
    }

    public void stopScreenCapture() {
        if (mCapturing) {
            mCapturing = false;
            screenCaptures--;
        }
    }

    public int startPusher(String url) {
        final Uri uri = Uri.parse(url);
        if (!"rtmp".equals(uri.getScheme()) || uri.getHost() == null) {
            return -1;
        }
        new Thread(() -> {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935), 3000);
                mPushing = true;
                report(1, "connected to " + uri.getHost());
            } catch (Exception e) {
                report(-1, "server unreachable: " + e.getMessage());
            }
        }).start();
        return 0;
    }

    private void report(final int event, String message) {
        final Bundle param = new Bundle();
        param.putString("EVT_MSG", message);
        mMain.post(() -> {
            if (mListener != null) {
                mListener.onPushEvent(event, param);
            }
        });
    }

    public void pausePusher() {
    }

    public void resumePusher() {
    }

    public void stopPusher() {
        mPushing = false;
    }

    public boolean isPushing() {
        return mPushing;
    }

    public void setMicVolume(float volume) {
    }
}
