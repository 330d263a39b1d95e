package com.rallaria.pandora.srp.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One clip's span in a video, in milliseconds (the native codec reads the fields by name).
 */
public class Timestamp {
    public long startTime;
    public long endTime;

    /**
     * Leaves both times at 0.
     */
    public Timestamp() {
    }

    public Timestamp(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public JSONObject toJsonObject() throws JSONException {
        // The keys are "start" and "end", not the field names. For example,
        // {"start":1000,"end":5000}.
        return new JSONObject().put("start", startTime).put("end", endTime);
    }
}
