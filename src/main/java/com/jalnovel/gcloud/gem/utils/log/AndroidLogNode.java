/*
 * Writes log records to android.util.Log, appending the throwable's stack trace to the message and
 * splitting long text so that each Log.println call carries at most 4000 characters. A null tag or
 * message becomes empty before anything is printed.
 */
package com.jalnovel.gcloud.gem.utils.log;

import android.util.Log;

import com.jalnovel.gcloud.gem.utils.Hardware;

public final class AndroidLogNode implements ILogNode
{
    private static final int MAX_TAG_LENGTH = 23;
    private static final int MAX_LOG_LENGTH = 4000;

    @Override
    public void println(int priority, String tag, String msg, Throwable tr)
    {
        // Only the android.util.Log levels VERBOSE through ERROR are forwarded. ASSERT and any
        // other value are dropped silently.
        if(priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO || priority == Log.WARN || priority == Log.ERROR)
        {
            log(priority, tag, msg, tr);
        }
    }

    private void log(int priority, String tag, String msg, Throwable tr)
    {
        tag = getTag(tag);

        if(msg == null)
        {
            msg = "";
        }

        if(tr != null)
        {
            msg = msg + "\n" + Log.getStackTraceString(tr);
        }

        // Short messages go out in one call. A message of exactly 4000 characters still counts as
        // short.
        if(MAX_LOG_LENGTH >= msg.length())
        {
            Log.println(priority, tag, msg);
            return;
        }

        // Each line is printed on its own, cut into pieces of at most 4000 characters. The outer
        // i++ steps over the newline, so newline characters are never printed. For example, a
        // 9000-character line prints as 0-4000, 4000-8000 and 8000-9000.
        int i = 0;

        for(int length = msg.length(); i < length; i++)
        {
            int newline = msg.indexOf('\n', i);

            if(-1 == newline)
            {
            	newline = length;
            }

            do
            {
            	int endIndex = Math.min(newline, i + MAX_LOG_LENGTH);
                Log.println(priority, tag, msg.substring(i, endIndex));
                i = endIndex;
            }
            while(i < newline);
        }

    }

    private String getTag(String tag)
    {
        if(tag == null)
        {
            tag = "";
        }

        // The tag is cut to its first 23 characters only when it is longer than that and
        // Hardware.SDK_INT is below 24. Otherwise it passes through whole.
        if(MAX_TAG_LENGTH < tag.length() && 24 > Hardware.SDK_INT)
        {
            return tag.substring(0, MAX_TAG_LENGTH);
        }
        else
        {
            return tag;
        }
    }
}
