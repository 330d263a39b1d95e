/*
 * Posts a local notification when WorkManager runs this worker, built entirely from the worker's
 * input Data: title, content, activity, custom content, vibrate and lights flags, icon ids and a
 * sound URI. The constructor reads the channel id and name from manifest meta-data into static
 * fields and keeps the first context it sees in a static. doWork drives triggerNotification, which
 * builds a tap intent to FirebasePushActivity, registers the channel on Android O and later, posts
 * the notification, and then, if MSDKPlatform has a current activity, hands the same data to
 * handleLocalCallback for the plugin callback.
 */
package com.tencent.gcloud.msdk.push.localpush;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.gcloud.msdk.api.push.MSDKPushRet;
import com.tencent.gcloud.msdk.push.FirebasePushActivity;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONObject;

public class LocalPushWorker extends Worker {

    /**
     * Visible channel name, replaced on every construction from the LOCAL_PUSH_CHANNEL meta-data.
     */
    private static String CHANNELIDSTR = "MSDK-Firebase";
    /**
     * Channel id used both by the builder and by createChannel; the two must match for the
     * notification to appear on Android O and later.
     */
    private static String CHANNELID = "MSDK-Firebase";
    private static final String LOCAL_PUSH_CHANNEL = "LOCAL_PUSH_CHANNEL";
    private static final String LOCAL_PUSH_CHANNEL_ID = "LOCAL_PUSH_CHANNEL_ID";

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
     * Static, and assigned only while still null, so every later worker keeps using the first
     * worker's context.
     */
    private static Context context;
    private NotificationManager notificationManager;

    public LocalPushWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        if(LocalPushWorker.context == null){
            LocalPushWorker.context = context;
        }
        // Both values fall back to "MSDK-Firebase" when the key is absent or the lookup fails;
        // since the fields are static, the reading of the latest constructed worker applies to
        // all.
        CHANNELIDSTR = getMetaData(LocalPushWorker.context, LOCAL_PUSH_CHANNEL, "MSDK-Firebase");
        CHANNELID = getMetaData(LocalPushWorker.context, LOCAL_PUSH_CHANNEL_ID, "MSDK-Firebase");
        notificationManager = (NotificationManager) LocalPushWorker.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Any exception while building or posting is logged and turned into Result.failure, which
        // WorkManager does not retry.
        try{
            triggerNotification(context);
            return Result.success();
        }catch (Exception e){
            MSDKLog.d("triggerNotification exception" + e.getMessage());
            return Result.failure();
        }
    }

    @SuppressLint("WrongConstant")
    private void triggerNotification(Context mcontext){

        Intent intent=new Intent(mcontext, FirebasePushActivity.class);
        // targetActivity is only added for a non-empty activity, while the plain activity extra
        // below is always added, even as null.
        if(getInputData().getString(ACTIVITY) != null && getInputData().getString(ACTIVITY).length() > 0) {
            intent.putExtra(TARGETACTIVITY, getInputData().getString(ACTIVITY));
        }
        // -1: not running, 2: foreground, 3: background
        int appStatus = -1;
        // Status comes from the static checks of the same-named class in the other package:
        // running and foreground gives 2, running but not foreground gives 3, not running stays
        // -1.
        if(com.syrotro.gcloud.msdk.pelronix.firebase.push.localpush.LocalPushWorker.isAppRunning(mcontext, mcontext.getPackageName())){
            if(com.syrotro.gcloud.msdk.pelronix.firebase.push.localpush.LocalPushWorker.isAppForeground(mcontext, mcontext.getPackageName())){
                //foreground
                appStatus = 2;
            }else {
                //background
                appStatus = 3;
            }
        }
        intent.putExtra("appStatus",appStatus);
        intent.putExtra(PUSHFLAG,true);
        intent.putExtra(TITLE, getInputData().getString(TITLE));
        intent.putExtra(CONTENT, getInputData().getString(CONTENT));
        intent.putExtra(ACTIVITY, getInputData().getString(ACTIVITY));
        intent.putExtra(CUSTOMCONTENT, getInputData().getString(CUSTOMCONTENT));
        intent.setPackage(mcontext.getPackageName());
        intent.setPackage(mcontext.getPackageName());
        // Seconds since the epoch, so 123456789 ms gives id 123456; the same value is the
        // notification id and the PendingIntent request code.
        int notifyId = (int)(System.currentTimeMillis() / 1000);
        // The request code is the notification's id, so each notification keeps its own extras.
        // FLAG_IMMUTABLE is required when targeting API 31 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(mcontext,notifyId,intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

        // The channel is set explicitly through setChannelId rather than through the builder
        // constructor.
        NotificationCompat.Builder collapsed = new NotificationCompat.Builder(mcontext);
        collapsed.setContentTitle(getInputData().getString(TITLE))
                .setTicker(getInputData().getString(TITLE))
                .setContentText(getInputData().getString(CONTENT))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setChannelId(CHANNELID)
                .setContentIntent(pendingIntent);

        // Trace: vibrate 1 and lights 1 give VIBRATE|LIGHTS; vibrate 0 and lights 1 reset to 0 and
        // then give LIGHTS only; missing keys count as 1.
        int defaults = Notification.DEFAULT_VIBRATE;
        if(getInputData().getInt(VIBRATE, 1) == 1){
            defaults|=Notification.DEFAULT_VIBRATE;
        }else {
            defaults=0;
        }

        if(getInputData().getInt(LIGHTS, 1) == 1){
            defaults|=Notification.DEFAULT_LIGHTS;
        }
        collapsed.setDefaults(defaults);

        // An input resource id is used only when positive; otherwise the app's own icon is used.
        if (getInputData().getInt(SMALLICON, -1) > 0) {
            collapsed.setSmallIcon(getInputData().getInt(SMALLICON, -1));
        } else {
            collapsed.setSmallIcon(mcontext.getApplicationInfo().icon);
        }

        Bitmap largeicon = null;
        if (getInputData().getInt(ICONID, -1) > 0) {
            largeicon = BitmapFactory.decodeResource(mcontext.getResources(), getInputData().getInt(ICONID, -1));
        } else {
            // From API 22, the app icon drawable is drawn into an ARGB_8888 bitmap at its
            // intrinsic size, which also covers drawables that are not plain bitmaps; a drawable
            // with no intrinsic size makes createBitmap throw, and doWork reports failure.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                Drawable dr = mcontext.getDrawable(mcontext.getApplicationInfo().icon);
                largeicon = Bitmap.createBitmap(dr.getIntrinsicWidth(), dr.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(largeicon);
                dr.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                dr.draw(canvas);
            } else {
                largeicon = BitmapFactory.decodeResource(mcontext.getResources(), mcontext.getApplicationInfo().icon);
            }
        }
        collapsed.setLargeIcon(largeicon);

        // Below O, the sound is set per notification; from O on, it comes from the channel
        // instead, see createChannel.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O && getInputData().getString(RINGRAWID) != null && getInputData().getString(RINGRAWID).length() > 0) {
            Uri soundUri = Uri.parse(getInputData().getString(RINGRAWID));
            collapsed.setSound(soundUri);
        }
        Notification notification = collapsed.build();

        // The channel is registered before notify; Android keeps the sound and importance of a
        // channel id that already exists, so only the first creation's sound sticks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(getApplicationContext());
        managerCompat.notify(notifyId, notification);

        // The plugin callback fires only when MSDKPlatform has a current activity; the
        // notification itself is posted either way.
        if(MSDKPlatform.getActivityCur()!=null){
            handleLocalCallback(appStatus);
        }
    }

    /**
     * The channel id is CHANNELID, the one the builder posts to, and its visible name is
     * CHANNELIDSTR.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(){
        // Default importance and no launcher badge.
        NotificationChannel channel = new NotificationChannel(CHANNELID, CHANNELIDSTR, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setShowBadge(false);
        // The sound is applied only for a non-empty ringRawId; a failure while setting it is
        // logged and the channel is still created without it.
        if(getInputData().getString(RINGRAWID) != null && getInputData().getString(RINGRAWID).length() > 0){
            try{
                channel.setSound(Uri.parse(getInputData().getString(RINGRAWID)),channel.getAudioAttributes());
            }catch (Exception e) {
                MSDKLog.e("createChannel exception: " + e.getMessage());
            }
        }
        notificationManager.createNotificationChannel(channel);

    }

    /**
     * Returns printstr unless the meta-data holds the key; a null context, a failed package lookup
     * or an app with no meta-data bundle all end in the catch, and the default is kept.
     */
    private static String getMetaData(Context mcontext, String key, String printstr) {
        String ans = printstr;
        try {
            if (mcontext != null) {
                PackageManager packageManager = mcontext.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mcontext.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Object obj = applicationInfo.metaData.get(key);
                    if (obj != null) {
                        ans = obj.toString();
                    }
                }
            }
        } catch (Exception e) {
            MSDKLog.e("getMetaData exception: " + e.getMessage());
        }
        return ans;
    }

    /**
     * Builds a JSON copy of the four input fields; org.json drops keys whose value is null, so
     * all-null input yields "{}" and extraJson is left unset.
     */
    private void handleLocalCallback(int appStatus){
        String localNotification = "";
        try {
            JSONObject inputJson = new JSONObject();
            inputJson.put("title", getInputData().getString(TITLE));
            inputJson.put("content", getInputData().getString(CONTENT));
            inputJson.put("activity", getInputData().getString(ACTIVITY));
            inputJson.put("customContent", getInputData().getString(CUSTOMCONTENT));
            localNotification = inputJson.toString();
        }catch (Exception e){
            MSDKLog.e("handleLocalCallback exception: " + e.getMessage());
        }
        // Return code 0, with appStatus carried as type; the ids 518 and 502 are passed through as
        // given.
        MSDKPushRet pushRet = new MSDKPushRet(0);
        pushRet.notification=getInputData().getString(CONTENT);
        pushRet.type=appStatus;
        pushRet.methodNameID = 518;
        if(!localNotification.equals("{}")){
            pushRet.extraJson=localNotification;
        }
        IT.onPluginRetCallback(502, pushRet, IT.createSequenceId());
    }
}
