package com.rallaria.pandora.srp.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.tencent.pandora.livepusher.GalleryUtil;

public class GalleryUtils {
    /**
     * Copies the video into the gallery album albumName; callback gets its gallery uri, or null
     * when it could not be saved.
     */
    public static void saveVideo2Gallery(Context context, String path, String albumName,
            final MediaScannerConnection.OnScanCompletedListener callback) {
        GalleryUtil.saveVideo2Gallery(context, path, albumName, new GalleryUtil.SaveVideo2GalleryCallback() {
            @Override
            public void onSuccess(String videoPath, Uri uri) {
                // callback is used without a null check, so it must not be null.
                callback.onScanCompleted(videoPath, uri);
            }

            @Override
            public void onFailure(String videoPath, String dess) {
                // A failure still reaches the callback, with a null uri; the failure text is
                // dropped.
                callback.onScanCompleted(videoPath, null);
            }
        });
    }
}
