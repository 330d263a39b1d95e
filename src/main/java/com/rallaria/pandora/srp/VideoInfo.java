/*
 * Describes one recorded or edited video and turns it into a JSON object. toJsonObject writes the
 * scalar fields and, when true timestamps are set, two parallel arrays of true and original time
 * ranges.
 */
package com.rallaria.pandora.srp;

import com.rallaria.pandora.srp.sdk.Timestamp;
import com.rallaria.pandora.srp.util.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoInfo {
    public String cover;
    public double duration;
    public long size;
    public int videoWidth;
    public int videoHeight;
    public String localVideoPath;
    public String md5;
    public String extraJson;
    public String albumVideoPath;
    public int type;
    public Timestamp[] trueTimeStamp;
    public Timestamp[] originalTimeStamp;


    /**
     * Null string fields are left out, because org.json removes a key when it is put with null.
     * Any exception is logged and the object built so far is returned.
     */
    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type);
            obj.put("albumVideoPath", albumVideoPath);
            obj.put("localVideoPath", localVideoPath);
            obj.put("md5", md5);
            obj.put("cover", cover);
            obj.put("duration", duration);
            obj.put("size", size);
            obj.put("videoWidth", videoWidth);
            obj.put("videoHeight", videoHeight);
            JSONArray trueTimeStampJsonArray = new JSONArray();
            JSONArray origTimeStampJsonArray = new JSONArray();
            // A pair is written only when both entries at an index are non-null, so the two arrays
            // keep the same length and order; entries at 0 and 2 with a null at 1 give two-element
            // arrays. originalTimeStamp must be at least as long as trueTimeStamp.
            if (this.trueTimeStamp != null) {
                for (int i = 0; i < this.trueTimeStamp.length; ++i) {
                    Timestamp t1 = this.trueTimeStamp[i];

                    if (t1 != null && this.originalTimeStamp[i] != null) {
                        trueTimeStampJsonArray.put(t1.toJsonObject());
                        origTimeStampJsonArray.put(this.originalTimeStamp[i].toJsonObject());
                    }
                }

                // Without true timestamps, both keys are absent rather than empty arrays.
                obj.put("trueTimeStamp", trueTimeStampJsonArray);
                obj.put("originalTimeStamp", origTimeStampJsonArray);
            }
        } catch (Exception e) {
            LogUtil.e("VideoInfo", e.getMessage());
        }

        return obj;
    }
}
