/*
 * Builds a friend-query result from the channel's JSON and writes it back out, adding the raw
 * friend list text to the base result's fields.
 */
package com.tencent.gcloud.msdk.api.friend;

import com.tencent.gcloud.msdk.api.MSDKRet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a friend query, read from the JSON the channel answers with.
 */
public class MSDKFriendRet extends MSDKRet {
    public String friendInfoList;

    public MSDKFriendRet(JSONObject json) throws JSONException {
        // Missing fields default to 0 or empty text, except thirdCode, which defaults to -1.
        super(json.optInt("methodNameID"), json.optInt("retCode"), json.optInt("thirdCode", -1),
                json.optString("retMsg"));
        // A missing list becomes the empty JSON array text "[]".
        friendInfoList = json.optString("friendInfoList", "[]");
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        return super.toJSON().put("friendInfoList", friendInfoList);
    }
}
