package com.tencent.gcloud.msdk.api.push;

/**
 * A local notification the game asks for: when (date yyyyMMdd, hour, min), what it shows, and
 * how it rings, vibrates and lights.
 */
public class MSDKLocalNotification {
    public String date;
    public String hour;
    public String min;
    public String title;
    public String content;
    public String activity;
    public String intent;
    public String customContent;
    public String ringRaw;
    public String iconRes;
    public String smallIcon;
    /**
     * Nothing here checks or limits these fields. Each push channel reads them as it needs.
     */
    public int ring;
    public int vibrate;
    public int lights;
    public int iconType;
}
