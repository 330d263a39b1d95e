package com.rallaria.pandora.srp;

/**
 * Hears the recorder: type 1 for recording states, 2 for a finished file, other types for the
 * edit event that asked; code and message tell what happened.
 */
public interface OnRecordListener {
    /**
     * Values are passed as the sender gives them; nothing here checks them.
     */
    void onRecordResult(int type, int code, String msg);
}
