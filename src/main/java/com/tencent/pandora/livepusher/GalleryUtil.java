/*
 * Copies a video file into the shared video collection through MediaStore. It first inserts a row
 * with the file name, an mp4 type and a Movies relative path, then streams the file into that
 * row's output. After the file check, each outcome goes to the callback: a refused insert or any
 * exception goes to onFailure with a message, and success goes to onSuccess with the new item's
 * uri.
 */
package com.tencent.pandora.livepusher;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a video into the gallery, under the album albumUrl names (Movies/<album>).
 */
public class GalleryUtil {
    public interface SaveVideo2GalleryCallback {
        void onSuccess(String videoPath, Uri uri);

        void onFailure(String videoPath, String dess);
    }

    public static void saveVideo2Gallery(Context context, String videoPath, String albumUrl, SaveVideo2GalleryCallback callback) {
        File video = new File(videoPath);
        // A missing path or a directory fails here, before any gallery row exists.
        if (!video.isFile()) {
            callback.onFailure(videoPath, "video file not found");
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, video.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // The relative path is Movies alone when albumUrl is null or empty; otherwise "clips", for
        // example, gives Movies/clips.
        values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES
                + (albumUrl == null || albumUrl.isEmpty() ? "" : File.separator + albumUrl));
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // A null uri means the provider made no row, so there is nothing to write.
            if (uri == null) {
                callback.onFailure(videoPath, "gallery refused the video");
                return;
            }
            try (InputStream in = new FileInputStream(video);
                 OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                byte[] buf = new byte[8192];
                // Copies in 8192-byte chunks until read reports the end of the stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            // onSuccess runs only after try-with-resources has closed both streams.
            callback.onSuccess(videoPath, uri);
        } catch (Exception e) {
            // Any failure during the insert or the copy lands here, and the exception text becomes
            // the failure message.
            callback.onFailure(videoPath, e.toString());
        }
    }
}
