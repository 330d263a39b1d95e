/*
 * Graph API request callback that only tracks progress; onCompleted does nothing.
 */
package com.tencent.gcloud.msdk.friend;

import android.widget.ProgressBar;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

// Updates an optional progress bar with the upload progress of a Graph request
class MediaUploadCallback implements GraphRequest.Callback, GraphRequest.OnProgressCallback {

    /**
     * Stays null with the no-argument constructor, in which case progress updates are ignored.
     */
    private ProgressBar progressBar = null;

    public MediaUploadCallback() {
    }

    public MediaUploadCallback(ProgressBar aProgressBar) {
        progressBar = aProgressBar;
    }

    public void onCompleted(GraphResponse response) {
    }

    public void onProgress(long current, long max) {
        if (progressBar == null) {
            return;
        }
        // Converts the byte counts to a whole percentage, rounded to the nearest integer: current
        // 512 and max 2048 give 25.
        final int currentProgress = (int) Math.round((double) current/max*100);
        progressBar.setProgress(currentProgress);
    }
}
