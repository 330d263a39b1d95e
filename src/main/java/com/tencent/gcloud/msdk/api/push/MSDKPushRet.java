package com.tencent.gcloud.msdk.api.push;

import com.tencent.gcloud.msdk.api.MSDKRet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push that reached the app: its text and how the app stood when it came.
 */
public class MSDKPushRet extends MSDKRet {
    public String notification;
    public int type;

    public MSDKPushRet(int retCode) {
        // The method id is 0. notification and type stay null and 0 until the caller sets them.
        super(0, retCode);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return super.toJSON().put("notification", notification).put("type", type);
    }
}
