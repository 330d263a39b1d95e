/*
 * Downloads one remote font file on a background thread into the cache directory that PxCanvasFont
 * checks before downloading. Back on the main thread it turns the file into a typeface and stores
 * it under the download URL in PxCanvasMgr's shared map. It then refreshes every live font whose
 * name matches the family and reports success or failure to the registration listener.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Typeface;
import android.os.AsyncTask;

import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class RemoteFileDownloadTask extends AsyncTask<String, String, String> {

    private IPxRegisterFontListener mPxRegisterFontListener;
    /**
     * This must match the directory built by PxCanvasFont.GetCachePathForUrl, or the next LoadFont
     * of the same URL would download again.
     */
    private final String FONT_CACHE_DIR = PxEmbedMgr.GetCachePath() + File.separator + "font" + File.separator;
    private String mUrl = "";
    private String mFontName = "";
    private String mFontFamily;

    public RemoteFileDownloadTask(String nskFontFamily, IPxRegisterFontListener pRegisterFontListener) {
        mFontFamily = nskFontFamily;
        mPxRegisterFontListener = pRegisterFontListener;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            mUrl = strings[0];
            // The cache file name is the last URL segment, the same rule GetCachePathForUrl uses
            // when looking it up.
            String[] urlPieces = mUrl.split("/");
            URL url;

            url = new URL(mUrl);
            URLConnection connection = url.openConnection();
            connection.connect();

            int fileLength = connection.getContentLength();
            // The data is read through a second stream from the URL, buffered in 8 KB; the earlier
            // connection only supplies the content length used for progress.
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            mFontName = urlPieces[urlPieces.length - 1];
            File fontCacheDir = new File(FONT_CACHE_DIR);
            if (!fontCacheDir.exists()) {
                // mkdir creates only the last directory, so the cache path itself must already
                // exist.
                fontCacheDir.mkdir();
            }
            OutputStream output = new FileOutputStream(FONT_CACHE_DIR + mFontName);

            byte[] data = new byte[1024];
            long total = 0;
            int count = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                // The progress percentage is bytes so far times 100 divided by the reported
                // length; 512 of 2048 bytes gives 25.
                publishProgress("Progress: " + (int) ((total * 100) / fileLength));
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            PxLog.Error(String.format("RemoteFileDownloadTask err: %s", e.getMessage()));
            // A partial file is not kept, so the font is reported as not loaded.
            if (mFontName != null) {
                new File(FONT_CACHE_DIR + mFontName).delete();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        Typeface typeface;
        try {
            // A failed download leaves no file.
            if (new File(FONT_CACHE_DIR + mFontName).exists()) {
                typeface = Typeface.createFromFile(FONT_CACHE_DIR + mFontName);

                // Stored under the URL, the same key LoadFont checks, so later loads of this URL
                // return this typeface directly.
                PxCanvasMgr.AddLoadedFont(mUrl, typeface);
                for (PxCanvasFont canvasFont : PxCanvasMgr.Ptr().GetAllFont()) {
                    // Fonts are matched by family name, so every font created for that family gets
                    // the downloaded face with its own weight and italic.
                    if (canvasFont.GetFontName().equals(mFontFamily)) {
                        canvasFont.RefreshTypeFace(typeface);
                    }
                }

                if (mPxRegisterFontListener != null) {
                    mPxRegisterFontListener.OnRegisterCall(true);
                }
            } else {
                if (mPxRegisterFontListener != null) {
                    mPxRegisterFontListener.OnRegisterCall(false);
                }
            }
        } catch (Exception e) {
            // If createFromFile throws, the error is only logged and the listener is not called.
            PxLog.Error(String.format("createFromFile err: %s", e.getMessage()));
        }


    }
}
