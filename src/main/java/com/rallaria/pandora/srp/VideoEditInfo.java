/*
 * Holds the parameters of one video edit, filled from a JSON object: cut time ranges, cover flag,
 * speed, background music, header and tail, and source and destination paths. fromJson also
 * creates the destination file on disk, so it exists before the edit runs.
 */
package com.rallaria.pandora.srp;

import com.rallaria.pandora.srp.sdk.Timestamp;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoEditInfo {
    public static final String EDIT_PARAM_TIMESTAMPS = "timestamps";
    public static final String EDIT_PARAM_COVER = "cover";
    public static final String EDIT_PARAM_SOURCE_VIDEO = "srcVideo";
    public static final String EDIT_PARAM_DESTINATION_VIDEO = "destVideo";
    public static final String EDIT_PARAM_HEADER = "header";
    public static final String EDIT_PARAM_TAIL = "tail";
    public static final String EDIT_PARAM_SPEED = "speed";
    public static final String EDIT_PARAM_BGM_FILE_PATH = "bgmFilePath";
    public Timestamp[] tss;
    public boolean cover;
    public String srcVideo;
    public String destVideo;
    public String header;
    public String tail;
    public float speed;
    public String bgmFilePath;
    public int eventID;

    /**
     * Starts with an empty destination. With eventID -1, fromJson leaves srcVideo and destVideo as
     * they were passed here.
     */
    public VideoEditInfo(int eventID, String srcVideo) {
        this.srcVideo = srcVideo;
        this.destVideo = "";
        this.eventID = eventID;
    }

    public void fromJson(JSONObject jsonObject) {
        try {
            if (jsonObject.has(EDIT_PARAM_COVER)) {
                // Cover is true when the key is absent; when the key is present, only a value of
                // exactly 1 makes it true.
                cover = jsonObject.getLong(EDIT_PARAM_COVER) == 1;
            } else {
                cover = true;
            }
            // Speed, music path, header and tail keep their previous values when their keys are
            // absent; speed starts at 0.
            if (jsonObject.has(EDIT_PARAM_SPEED)) {
                speed = (float) jsonObject.getDouble(EDIT_PARAM_SPEED);
            }
            if (jsonObject.has(EDIT_PARAM_BGM_FILE_PATH)) {
                bgmFilePath = jsonObject.getString(EDIT_PARAM_BGM_FILE_PATH);
            }
            if (jsonObject.has(EDIT_PARAM_HEADER)) {
                header = jsonObject.getString(EDIT_PARAM_HEADER);
            }

            if (jsonObject.has(EDIT_PARAM_TAIL)) {
                tail = jsonObject.getString(EDIT_PARAM_TAIL);
            }

            if (eventID != -1 && jsonObject.has(EDIT_PARAM_SOURCE_VIDEO)) {
                srcVideo = jsonObject.getString(EDIT_PARAM_SOURCE_VIDEO);
            }

            if (eventID != -1 && jsonObject.has(EDIT_PARAM_DESTINATION_VIDEO)) {
                // create the output file and its parent folders if missing
                destVideo = jsonObject.getString(EDIT_PARAM_DESTINATION_VIDEO);
                // Creates any missing parent folders and an empty file at the destination. An
                // empty path skips this, and a path with no parent creates nothing. Errors are
                // logged and do not stop parsing.
                if (destVideo != null) {
                    try {
                        if (!destVideo.isEmpty()) {
                            File outfile = new File(destVideo);
                            if (!outfile.exists()) {
                                File demoDir = outfile.getParentFile();
                                if (demoDir != null) {
                                    if (!demoDir.exists()) {
                                        demoDir.mkdirs();
                                    }

                                    outfile.createNewFile();
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e("PSR VideoEditInfo", e.getMessage());
                    }
                }
            }

            // timeStamps
            JSONArray tsArray = jsonObject.getJSONArray(EDIT_PARAM_TIMESTAMPS);

            // Reached only if the timestamps array exists. If it is missing, the outer catch logs
            // and returns, leaving tss unchanged while the fields above are already set. Each
            // entry needs "start" and "end"; {"start":1000,"end":5000} gives a Timestamp from 1000
            // to 5000.
            tss = new Timestamp[tsArray.length()];
            for (int i = 0; i < tsArray.length(); i++) {
                tss[i] = new Timestamp();
                tss[i].startTime = tsArray.getJSONObject(i).getLong("start");
                tss[i].endTime = tsArray.getJSONObject(i).getLong("end");
            }
        } catch (Exception e) {
            LogUtil.e("PSR VideoEditInfo", e.getMessage());
        }
    }
}
