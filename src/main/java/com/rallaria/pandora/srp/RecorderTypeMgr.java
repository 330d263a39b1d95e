/*
 * Tracks one process-wide recording status in a static field, moving among idle, start, running
 * and end. toggleVideoStart claims a new recording only from idle or end, updateRecordStatus moves
 * the status by result codes, and toggleVideoEnd resets it to idle unconditionally.
 */
package com.rallaria.pandora.srp;

import com.rallaria.pandora.srp.util.log.LogUtil;

public class RecorderTypeMgr {
    private static final String TAG = "PSR RecorderTypeMgr";

    public static final int NOT_RECORDER = -1;
    public static final int TYPE_MOMENT = 0x001;
    public static final int TYPE_MANUAL = 0x002; // 手动
    public static final int TYPE_JUDGEMENT = 0x003;
    public static final int TYPE_AR = 0x004;
    public static final int TYPE_CUT_MERGE = 0x005; // 裁剪
    public static final int TYPE_OTHER = 0x006;
    public static final int TYPE_IMG = 0x007;


    public static final int TYPE_RECORD_IDLE = 100;
    public static final int TYPE_RECORD_START = 101;
    public static final int TYPE_RECORD_RUNNING = 102;
    public static final int TYPE_RECORD_END = 103;


    /**
     * Not synchronized; every method here reads or writes it directly.
     */
    public static int mCurVideoStatus = TYPE_RECORD_IDLE;


    public static boolean toggleVideoStart() {
        LogUtil.d(TAG, "mCurVideoStatus " + mCurVideoStatus);
        // Returns false while a recording is starting or running, so a second start is refused;
        // status 102 gives false and stays 102.
        if (mCurVideoStatus == TYPE_RECORD_IDLE || mCurVideoStatus == TYPE_RECORD_END) {
            mCurVideoStatus = TYPE_RECORD_START;
            return true;
        }


        return false;
    }

    public static boolean isRecording() {
        return mCurVideoStatus == TYPE_RECORD_RUNNING;
    }

    public static boolean toggleVideoEnd() {
        mCurVideoStatus = TYPE_RECORD_IDLE;
        return true;
    }

    public static void updateRecordStatus(int module, int result) {
        // Module 1 moves to running only for result 1002 and to idle for any other result. Module
        // 2 always moves to end, and other modules leave the status unchanged.
        if (module == 1) {
            if (result == 1002) {
                mCurVideoStatus = TYPE_RECORD_RUNNING;
            } else {
                mCurVideoStatus = TYPE_RECORD_IDLE;
            }
        } else if (module == 2) {
            mCurVideoStatus = TYPE_RECORD_END;
        }
    }
}
