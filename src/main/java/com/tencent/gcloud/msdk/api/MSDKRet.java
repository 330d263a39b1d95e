package com.tencent.gcloud.msdk.api;

import com.tencent.gcloud.msdk.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of one SDK call: which method answered, its code, the third-party code and messages.
 * toString gives the JSON handed to the native core.
 */
public class MSDKRet {
    public int methodNameID;
    public int retCode;
    public String retMsg;
    public int thirdCode;
    /**
     * thirdMsg and extraJson start as "" so they always appear in the JSON. A null retMsg is left
     * out, since JSONObject.put drops null values.
     */
    public String thirdMsg = "";
    public String extraJson = "";

    public MSDKRet(int methodNameID, int retCode) {
        // With no third-party code, thirdCode is -1 and retMsg comes from IT.getRetMsg. For
        // example, retCode 7 gives "not supported".
        this(methodNameID, retCode, -1);
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode) {
        this(methodNameID, retCode, thirdCode, IT.getRetMsg(retCode));
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode, String retMsg) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
        this.thirdCode = thirdCode;
        this.retMsg = retMsg;
    }

    /**
     * A result that no method id names yet.
     */
    public MSDKRet(int retCode, int thirdCode, String retMsg) {
        // The method id is 0 here, as it is for every result built through this constructor.
        this(0, retCode, thirdCode, retMsg);
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("methodNameID", methodNameID);
        json.put("retCode", retCode);
        json.put("retMsg", retMsg);
        json.put("thirdCode", thirdCode);
        json.put("thirdMsg", thirdMsg);
        json.put("extraJson", extraJson);
        return json;
    }

    @Override
    public String toString() {
        // Subclasses extend toJSON, so this also writes their fields. On a JSON error the native
        // core gets "{}".
        try {
            return toJSON().toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
