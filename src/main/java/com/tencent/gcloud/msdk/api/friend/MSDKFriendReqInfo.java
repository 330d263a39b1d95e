/*
 * Parses a request's JSON once, in the constructor, into public fields; toString prints them back.
 */
package com.tencent.gcloud.msdk.api.friend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A share or message request as the game sends it: type 10000 text, 10002 image, 10005 video.
 */
public class MSDKFriendReqInfo {
    public int type;
    public String title;
    public String desc;
    public String imagePath;
    public String mediaPath;

    public MSDKFriendReqInfo(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        // type is required: a missing or non-numeric value throws JSONException, and no object is
        // built.
        type = obj.getInt("type");
        // The other fields are optional and stay null when absent.
        title = obj.optString("title", null);
        desc = obj.optString("desc", null);
        imagePath = obj.optString("imagePath", null);
        mediaPath = obj.optString("mediaPath", null);
    }

    @Override
    public String toString() {
        // Example: {"type":10000,"title":"hi"} prints {type=10000, title=hi, desc=null,
        // imagePath=null, mediaPath=null}.
        return "{type=" + type + ", title=" + title + ", desc=" + desc + ", imagePath=" + imagePath
                + ", mediaPath=" + mediaPath + "}";
    }
}
