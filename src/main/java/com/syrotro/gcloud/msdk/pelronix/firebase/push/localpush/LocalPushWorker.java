/*
 * Schedules and runs delayed local notifications with WorkManager. AddLocalPushRequest enqueues a
 * one-time request whose input Data carries the notification fields; when it runs, doWork builds
 * and posts the notification, whose tap opens FirebasePushActivity with the same fields as extras,
 * and, if MSDKPlatform reports a current activity, reports the push as JSON to a static
 * FirebasePushInterface. The context, sequence ID, channel strings and callback are static, so
 * every worker instance in the process shares them.
 */
package com.syrotro.gcloud.msdk.pelronix.firebase.push.localpush;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.firebase.push.FirebasePushActivity;
import com.syrotro.gcloud.msdk.pelronix.firebase.push.FirebasePushInterface;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LocalPushWorker extends Worker {
    /**
     * Keys of the input Data; the extra names title, content, activity, customContent,
     * targetActivity and pushFlag must match what FirebasePushActivity reads.
     */
    private final String LIGHTS = "lights";
    private final String VIBRATE = "vibrate";
    private final String TITLE = "title";
    private final String CONTENT = "content";
    private final String ACTIVITY = "activity";
    private final String CUSTOMCONTENT = "customContent";
    private final String TARGETACTIVITY = "targetActivity";
    private final String PUSHFLAG = "pushFlag";
    private final String ICONID = "iconId";
    private final String SMALLICON = "smallIcon";
    private final String RINGRAWID = "ringRawId";
    /**
     * Channel name and ID; every constructor overwrites both from the LOCAL_PUSH_CHANNEL and
     * LOCAL_PUSH_CHANNEL_ID meta-data, keeping MSDK-Firebase when a key is absent.
     */
    private static String CHANNELIDSTR = "MSDK-Firebase";
    private static String CHANNELID = "MSDK-Firebase";
    private NotificationManager notificationManager = null;
    /**
     * Sequence ID of the latest AddLocalPushRequest call, used only as the log tag; a worker run
     * in a new process sees null.
     */
    private static String mSeqID;
    /**
     * Static, so only the first worker constructed in a process stores its context and later ones
     * reuse it for posting and meta-data reads.
     */
    private static Context context;
    private static FirebasePushInterface msdkFirebasePushInterface;
    private static final String LOCAL_PUSH_CHANNEL = "LOCAL_PUSH_CHANNEL";
    private static final String LOCAL_PUSH_CHANNEL_ID = "LOCAL_PUSH_CHANNEL_ID";

    public LocalPushWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        if (this.context == null) {
            this.context = context;
        }
        this.CHANNELIDSTR = getMetaData(this.context, LOCAL_PUSH_CHANNEL, "MSDK-Firebase");
        this.CHANNELID = getMetaData(this.context, LOCAL_PUSH_CHANNEL_ID, "MSDK-Firebase");
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    /**
     * Stores seqID for logging, then enqueues one worker with data as input, to run no sooner than
     * time minutes from now; for example time 30 defers it at least half an hour, and 0 lets it
     * run as soon as WorkManager can.
     */
    private static void AddLocalPushRequest(String seqID, Context context, Data data, long time) {
        mSeqID = seqID;
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(LocalPushWorker.class)
                .setInputData(data)
                .setInitialDelay(time, TimeUnit.MINUTES)
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }

    @Override
    public Result doWork() {
        try {
            // Any exception while building or posting returns failure, which WorkManager does not
            // retry.
            this.triggerNotification(context);
            return Result.success();
        } catch (Exception e) {
            MSDKLog.d(mSeqID, "triggerNotification exception" + e.getMessage());
            return Result.failure();
        }
    }

    private void triggerNotification(Context context) {
        Intent intent = new Intent(context, FirebasePushActivity.class);
        // targetActivity is added only when activity is non-empty, so otherwise
        // FirebasePushActivity keeps its meta-data class.
        if (this.getInputData().getString(ACTIVITY) != null && this.getInputData().getString(ACTIVITY).length() > 0) {
            intent.putExtra(TARGETACTIVITY, this.getInputData().getString(ACTIVITY));
        }
        // Stays -1 when no process named after the package is listed; becomes 2 when that process
        // has foreground importance and 3 when it is listed but not foreground.
        int appStatus = -1;
        if (this.isAppRunning(context, context.getPackageName())) {
            if (this.isAppForeground(context, context.getPackageName())) {
                appStatus = 2;
            } else {
                appStatus = 3;
            }
        }
        intent.putExtra("appStatus", appStatus);
        intent.putExtra(PUSHFLAG, true);
        intent.putExtra(TITLE, this.getInputData().getString(TITLE));
        intent.putExtra(CONTENT, this.getInputData().getString(CONTENT));
        intent.putExtra(ACTIVITY, this.getInputData().getString(ACTIVITY));
        intent.putExtra(CUSTOMCONTENT, this.getInputData().getString(CUSTOMCONTENT));
        intent.setPackage(context.getPackageName());
        intent.setPackage(context.getPackageName());
        // Seconds since the epoch truncated to int; two pushes fired within the same second
        // therefore share one ID, and the later notification replaces the earlier.
        long now = System.currentTimeMillis() / 1000;
        int secondsNowInt = Long.valueOf(now).intValue();
        // The request code is the notification's ID, so each notification keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, secondsNowInt, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(this.getInputData().getString(TITLE))
                .setTicker(this.getInputData().getString(TITLE))
                .setContentText(this.getInputData().getString(CONTENT))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setChannelId(CHANNELID)
                .setContentIntent(pendingIntent);
        int defaults = 0;
        // Vibration and lights are on when their key is absent; any value other than 1 turns one
        // off, so vibrate=0 with no lights key gives DEFAULT_LIGHTS alone.
        if (this.getInputData().getInt(VIBRATE, 1) == 1) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (this.getInputData().getInt(LIGHTS, 1) == 1) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        builder.setDefaults(defaults);

        // A positive resource ID from the input is used; otherwise the app's own icon.
        if (this.getInputData().getInt(SMALLICON, -1) > 0) {
            builder.setSmallIcon(this.getInputData().getInt(SMALLICON, -1));
        } else {
            builder.setSmallIcon(context.getApplicationInfo().icon);
        }

        if (this.getInputData().getInt(ICONID, -1) > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), this.getInputData().getInt(ICONID, -1)));
        } else {
            Drawable drawable = null;
            Bitmap bitmap = null;
            // On API 22 and up the icon drawable is drawn onto a bitmap of its intrinsic size,
            // which also serves drawables that decodeResource cannot turn into a bitmap.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                drawable = context.getDrawable(context.getApplicationInfo().icon);
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
            }
            builder.setLargeIcon(bitmap);
        }


        // Before API 26 the sound is set on the notification; from 26 on it belongs to the
        // channel, set in createChannel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (this.getInputData().getString(RINGRAWID) != null && this.getInputData().getString(RINGRAWID).length() > 0) {
                builder.setSound(Uri.parse(this.getInputData().getString(RINGRAWID)));
            }
        }

        Notification notification = builder.build();
        // The channel must exist before notify, because on API 26 and up a notification posted to
        // a missing channel is not shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            this.createChannel();
        }
        // This local manager shadows the field, which only createChannel uses.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.getApplicationContext());
        notificationManager.notify(secondsNowInt, notification);

        // The JSON report is sent only while MSDKPlatform.getActivityCur() is non-null; the tap
        // report in FirebasePushActivity does not depend on it.
        if (MSDKPlatform.getActivityCur() != null) {
            this.handleLocalCallback(appStatus);
        }
    }

    /**
     * Called on every post; creating a channel whose ID already exists does not change its sound,
     * so a later ringRawId leaves an existing channel's sound as first created.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel() {
        // CHANNELID, the id the builder posts to, is the channel ID and CHANNELIDSTR its visible
        // name; both default to the same text.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNELID, CHANNELIDSTR, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setShowBadge(false);
        if (this.getInputData().getString(RINGRAWID) != null && this.getInputData().getString(RINGRAWID).length() > 0) {
            try {
                // If setting the sound throws, it is logged and the channel is still created
                // without the custom sound.
                notificationChannel.setSound(Uri.parse(this.getInputData().getString(RINGRAWID)), notificationChannel.getAudioAttributes());
            } catch (Exception e) {
                MSDKLog.e(this.mSeqID, "createChannel exception: " + e.getMessage());
            }
        }
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Returns the meta-data value as text through toString, so an integer 5 yields "5"; a null
     * context, a missing key or any exception, including a null metaData bundle, gives
     * defaultValue.
     */
    private static String getMetaData(Context context, String key, String defaultValue) {
        String resultData = defaultValue;
        try {
            if (context != null) {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object result = applicationInfo.metaData.get(key);
                    if (result != null) {
                        resultData = result.toString();
                    }
                }
            }
        } catch (Exception e) {
            MSDKLog.e(mSeqID, "getMetaData exception: " + e.getMessage());
        }
        return resultData;
    }

    /**
     * Same JSON shape as FirebasePushActivity's report, with content repeated under notification
     * and appStatus as type, sent with code 518; null input values leave their keys out.
     */
    private void handleLocalCallback(int appStatus) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", this.getInputData().getString(TITLE));
            jsonObject.put("content", this.getInputData().getString(CONTENT));
            jsonObject.put("activity", this.getInputData().getString(ACTIVITY));
            jsonObject.put("customContent", this.getInputData().getString(CUSTOMCONTENT));
            jsonObject.put("notification", this.getInputData().getString(CONTENT));
            jsonObject.put("type", appStatus);
        } catch (Exception e) {
            MSDKLog.e(this.mSeqID, "handleLocalCallback exception: " + e.getMessage());
        }
        if (msdkFirebasePushInterface != null) {
            msdkFirebasePushInterface.onLocalPushCallback(jsonObject.toString(), 518);
        }
    }

    /**
     * Only a process whose name equals the package name counts, so processes with other names are
     * ignored; a null process list gives false.
     */
    public static boolean isAppForeground(Context context, String pkgName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(pkgName) && (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as any listed process is named after the package, whatever its importance.
     */
    public static boolean isAppRunning(Context context, String pkgName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared by all worker instances; while null, handleLocalCallback sends nothing.
     */
    public static void setLocalPushInterface(FirebasePushInterface callback) {
        msdkFirebasePushInterface = callback;
    }

}
