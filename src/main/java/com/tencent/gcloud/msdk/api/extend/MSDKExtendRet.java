/*
 * Adds a channel and a method name to the base result; thirdCode is -1, set by the two-argument
 * base constructor.
 */
package com.tencent.gcloud.msdk.api.extend;

import com.tencent.gcloud.msdk.api.MSDKRet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of an extend method, named by its channel and method.
 */
public class MSDKExtendRet extends MSDKRet {
    public String channel;
    public String extendMethodName;

    public MSDKExtendRet(int methodNameID, int retCode, String channel, String extendMethodName) {
        super(methodNameID, retCode);
        this.channel = channel;
        this.extendMethodName = extendMethodName;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Because MSDKRet.toString calls toJSON, the string form carries these two keys too; a
        // null value drops its key, since JSONObject.put removes the mapping on null.
        return super.toJSON().put("channel", channel).put("extendMethodName", extendMethodName);
    }
}
