/*
 * Schedules local notifications as one-off WorkManager jobs run by LocalPushWorker and keeps the
 * persisted flag that gates them. AddLocalNotification first checks the requested date and time
 * and turns them into a delay in whole minutes. It then flattens the notification into WorkManager
 * Data, turning resource names into IDs and a URI, and enqueues it. enableLocalPush and
 * checkEnableLocalPush write and read the same preference key, and ClearLocalNotifications cancels
 * everything queued through WorkManager.
 */
package com.tencent.gcloud.msdk.push;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.tencent.gcloud.msdk.api.push.MSDKLocalNotification;
import com.tencent.gcloud.msdk.push.localpush.LocalPushWorker;
import com.tencent.gcloud.msdk.tools.FileUtils;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class LocalPushHelper {

    /**
     * Preference key written by enableLocalPush and read by checkEnableLocalPush.
     */
    private static final String ENABLE_LOCAL_PUSH = "enable_local_push";

    /**
     * 添加本地推送
     */
    public static boolean AddLocalNotification(Context context, MSDKLocalNotification notification) {
        Pair<Boolean, Long> check = checkNotificationTime(notification);
        // checkNotificationTime yields false only for a malformed date, hour or minute; only that
        // case stops scheduling.
        if (!check.first) {
            MSDKLog.e("cannot addLocalNotification because time wrong, date" + notification.date + ", hour:" + notification.hour + ", min" + notification.min);
            return false;
        }
        long delay = check.second;
        Data data = translateNotification(context, notification);
        // A time already in the past arrives as delay 0, so the notification is queued to run at
        // once instead of being rejected.
        AddLocalPushRequest(context, data, delay);
        return true;
    }

    public static boolean checkEnableLocalPush(Context context) {
        // Reads the flag stored under ENABLE_LOCAL_PUSH that enableLocalPush writes.
        return FileUtils.getSharePreferenceBooleanByKey(ENABLE_LOCAL_PUSH, false);
    }

    // 初始化注册成功标记
    public static void enableLocalPush(Context context, boolean flag) {
        MSDKLog.d("firebase enableLocalPush: " + flag);
        // FirebasePush writes true after a successful token fetch and false on unregisterPush.
        FileUtils.setSharePreference(ENABLE_LOCAL_PUSH, flag, false);
    }

    /**
     * 添加一条本地推送请求
     */
    private static void AddLocalPushRequest(Context context, Data inputData, long delay) {
        // The delay unit is minutes, matching checkNotificationTime. Each call enqueues a new
        // independent request, so duplicates are not merged.
        WorkRequest pushRequest = new OneTimeWorkRequest.Builder(LocalPushWorker.class)
                .setInputData(inputData)
                .setInitialDelay(delay, TimeUnit.MINUTES)
                .build();
        WorkManager.getInstance(context)
                .enqueue(pushRequest);
    }

    /**
     * 检查本地推送请求的时间准确性
     */
    private static Pair<Boolean, Long> checkNotificationTime(MSDKLocalNotification notification) {
        // A null date becomes empty, which makes the substring below throw and the notification be
        // rejected.
        String notificationDate = "";
        if (notification.date != null) {
            notificationDate = notification.date;
        }
        // An empty hour or minute defaults to 00, so a date alone means midnight of that day.
        String notificationHour = "00", notificationMin = "00";
        if (!IT.isEmpty(notification.hour)) {
            notificationHour = notification.hour;
        }
        if (!IT.isEmpty(notification.min)) {
            notificationMin = notification.min;
        }

        // Current time in whole minutes since the epoch; both sides of the comparison below use
        // this unit, so seconds are dropped.
        long nowTime = System.currentTimeMillis() / (60 * 1000);
        String date;

        try {
            // Only the first eight characters are checked: a longer string is cut down to them,
            // and a shorter one throws and is rejected.
            date = notificationDate.substring(0, 8);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
            // Strict parsing rejects impossible dates such as month 13 or day 32 instead of
            // rolling them over.
            simpleDateFormat.setLenient(false);
            simpleDateFormat.parse(date);
        } catch (Exception e) {
            MSDKLog.e("LocalPushManager parse notification date exception: " + e.getMessage());
            return new Pair<Boolean, Long>(false, null);
        }
        // Hour and minute may have at most two characters; single digits such as 9 and 5 still
        // pass and parse as 09:05.
        if (notificationHour.length() > 2 || notificationMin.length() > 2) {
            return new Pair<Boolean, Long>(false, 0L);
        }
        String dateStr = date + " " + notificationHour + ":" + notificationMin;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");

        long notificationTime;
        try {
            // Parsed in the device's default time zone. With now at minute 1000 and the target at
            // minute 1060, the delay returned is 60.
            notificationTime = simpleDateFormat.parse(dateStr).getTime() / (60 * 1000);
            if (notificationTime < nowTime) {
                return new Pair<Boolean, Long>(true, 0L);
            }
        } catch (Exception e) {
            MSDKLog.e("check notify time exception : " + e.getMessage());
            return new Pair<Boolean, Long>(false, 0L);
        }

        return new Pair<Boolean, Long>(true, notificationTime - nowTime);
    }

    /**
     * 将MSDKLocalNotification 转换成 Data
     */
    private static Data translateNotification(Context context, MSDKLocalNotification notification) {
        String ringRawId = "";
        // A custom sound is looked up only when ring is non-zero and a raw resource name is given;
        // getIdentifier returns 0 for an unknown name, which leaves ringRawId empty.
        if (notification.ring != 0) {
            if (notification.ringRaw != null && notification.ringRaw.length() > 0) {
                try {
                    int rawId = context.getResources().getIdentifier(notification.ringRaw, "raw", context.getPackageName());
                    if (rawId > 0) {
                        ringRawId = Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId).toString();
                    }
                } catch (Exception e) {
                    MSDKLog.e("set notification ring resource exception: " + e.getMessage());
                }
            }
        }

        // -1 marks an icon that was not requested, while a requested name that does not resolve
        // gives 0 from getIdentifier.
        int largeIconId = -1, smallIconId = -1;
        // Icons are resolved only when iconType is 1; any other type leaves both IDs at -1.
        if (notification.iconType == 1) {
            if (!IT.isEmpty(notification.iconRes)) {
                try {
                    largeIconId = context.getResources().getIdentifier(notification.iconRes, "drawable", context.getPackageName());
                } catch (Exception e) {
                    MSDKLog.e("set notification iconRes exception: " + e.getMessage());
                }
            }
            if (!IT.isEmpty(notification.smallIcon)) {
                try {
                    smallIconId = context.getResources().getIdentifier(notification.smallIcon, "drawable", context.getPackageName());
                } catch (Exception e) {
                    MSDKLog.e("set notification smallIcon exception: " + e.getMessage());
                }
            }
        }

        // hour and min are passed as given, without the 00 defaults used in checkNotificationTime.
        // WorkManager caps the serialized Data size, so a very large customContent makes build()
        // throw.
        return new Data.Builder()
                .putString("title", notification.title)
                .putString("content", notification.content)
                .putInt("ring", notification.ring)
                .putInt("vibrate", notification.vibrate)
                .putInt("lights", notification.lights)
                .putString("ringRawId", ringRawId)
                .putInt("iconType", notification.iconType)
                .putInt("iconId", largeIconId)
                .putInt("smallIcon", smallIconId)
                .putString("hour", notification.hour)
                .putString("min", notification.min)
                .putString("activity", notification.activity)
                .putString("intent", notification.intent)
                .putString("customContent", notification.customContent)
                .build();
    }

    /**
     * 清除所有本地推送
     */
    public static void ClearLocalNotifications(Context context) {
        // cancelAllWork cancels every unfinished WorkManager job of the app, including work not
        // created by this class.
        WorkManager.getInstance(context).cancelAllWork();
    }
}
