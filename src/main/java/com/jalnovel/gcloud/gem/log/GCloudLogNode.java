/*
 * Adapts ILogNode calls to GCloudLog: it normalizes the tag, translates the priority and appends
 * any throwable's stack trace to the message. Messages of up to 4000 characters go out in one
 * call. Longer ones are split at each newline, then into pieces of at most 4000 characters.
 */
package com.jalnovel.gcloud.gem.log;

import android.os.Build;
import android.util.Log;

import com.jalnovel.gcloud.gem.utils.Hardware;
import com.jalnovel.gcloud.gem.utils.log.ILogNode;

public final class GCloudLogNode implements ILogNode {
    private static final int MAX_LOG_LENGTH = 4000;
    private static final int MAX_TAG_LENGTH = 23;

    @Override
    public void println(int priority, String tag, String msg, Throwable tr) {
        log(priority, tag, msg, tr);
    }

    private void log(int priority, String tag, String msg, Throwable tr) {
        String usedTag = getTag(tag);
        int usedPriority = getPriority(priority);
        String usedMsg = null != msg ? msg : "";
        if (null != tr) {
            usedMsg += "\n" + Log.getStackTraceString(tr);
        }

        // 对于超长日志，进行分段打印
        if (MAX_LOG_LENGTH >= usedMsg.length()) {
            GCloudLog.println(usedPriority, usedTag, usedMsg);
            return;
        }

        final int msgLength = usedMsg.length();
        // Example: a 9000-character message with no newline prints pieces 0-4000, 4000-8000 and
        // 8000-9000, then start becomes 9001 and the loop ends. An empty line still prints one
        // empty string because the inner do-while runs once.
        for (int start = 0; start < msgLength; ) {
            int lineEnd = usedMsg.indexOf('\n', start);
            if (-1 == lineEnd) {
                lineEnd = msgLength;
            }
            // each line is printed in chunks of at most MAX_LOG_LENGTH characters
            do {
                int end = Math.min(lineEnd, start + MAX_LOG_LENGTH);
                GCloudLog.println(usedPriority, usedTag, usedMsg.substring(start, end));
                start = end;
            } while (start < lineEnd);
            // Skips the newline itself, so newlines never appear in the printed pieces.
            start = lineEnd + 1;
        }
    }

    private String getTag(String tag) {
        String tagRet = null == tag ? "" : tag;
        // Truncates to 23 characters only below API level N. On newer versions the full tag passes
        // through, and a null tag becomes empty.
        return (MAX_TAG_LENGTH < tagRet.length() && Build.VERSION_CODES.N > Hardware.SDK_INT)
                ? tagRet.substring(0, MAX_TAG_LENGTH) : tagRet;
    }

    // maps android.util.Log levels to GCloudLog levels
    private int getPriority(int priority) {
        switch (priority) {
            case Log.ERROR:
                return 4;

            case Log.WARN:
                return 2;

            case Log.INFO:
                return 1;

            case Log.DEBUG:
            case Log.VERBOSE:
                return 0;

            default:
                // Any other value, such as Log.ASSERT, maps to 5; no case yields 3.
                return 5;
        }
    }
}
