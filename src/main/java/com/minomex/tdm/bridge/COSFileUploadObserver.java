/*
 * Matches file-upload results reported by native code to the requests that registered for them.
 * Add stores a pending entry keyed by serial id, event name and file name, and starts one polling
 * thread if none is running. That thread asks native code for JSON results, parses each one,
 * removes the matching entry and invokes its callback. The pending set and the running flag are
 * shared by callers and the thread under the class lock.
 */
package com.minomex.tdm.bridge;

import com.minomex.tdm.ITDataMasterCallback;
import com.minomex.tdm.system.TDMLog;

import java.util.HashSet;

import org.json.JSONObject;

public class COSFileUploadObserver {
    private static COSFileUploadObserver mInstance = null;
    private COSFileUploadObserver(){
    }

    /**
     * 单例获取
     * @return 单例对象
     */
    public static COSFileUploadObserver getInstance() {
        if (null == mInstance) {
            synchronized (COSFileUploadObserver.class) {
                if (null == mInstance) {
                    mInstance = new COSFileUploadObserver();
                }
            }
        }
        return mInstance;
    }

    /**
     * 文件监听线程
     */
    private Thread mThread = null;
    private volatile boolean mIsRunning = false;
    /**
     * Pending requests awaiting a result. COSFileData does not override equals or hashCode, so
     * entries compare by identity and two registrations with the same key both stay in the set.
     */
    private HashSet<COSFileData> mObserverSet = new HashSet<>();
    public void Add(int srcID, final String eventName, final String fileName, ITDataMasterCallback callback){
        //上限约束
        synchronized (COSFileUploadObserver.class) {
            // Rejects only when more than 1000 entries are already pending, so the 1001st is still
            // accepted; a rejected request is only logged and its callback is never invoked.
            if (mObserverSet.size() > 1000) {
                TDMLog.Error("TDM", "file list more than 1000 times");
                return;
            }
        }
        //生成结构体
        COSFileData filedata = new COSFileData(srcID, eventName, fileName, callback);
        //加入容器
        synchronized (COSFileUploadObserver.class) {
            mObserverSet.add(filedata);
        }
        // The unlocked check lets the usual case, a thread already polling, skip the lock; the
        // flag is volatile so the thread's reset is seen here.
        if(!mIsRunning){
            synchronized (COSFileUploadObserver.class) {
                if (!mIsRunning) {
                    // Set before the thread starts so the next Add to take the lock sees it and
                    // does not start a second thread.
                    mIsRunning = true;
                    //启动线程
                    mThread = new Thread(){
                        @Override
                        public void run() {
                            DoRun();
                        }
                    };
                    mThread.setName("TDM_File_Observer");
                    mThread.start();
                }
            }
        }
    }

    private void DoRun(){
        boolean again;
        do {
            // sleepCount counts idle polls: each empty result sleeps 1s and decrements it, and
            // each real result resets it to 60, so after the set empties the thread keeps polling
            // for about 60 more seconds.
            int sleepCount = 60;
            // Counts consecutive results and is reset by any empty poll; every 1000th result in a
            // row adds a 1s pause, for example after results 1000 and 2000.
            int noResult_count = 0;
            while(mObserverSet.size() > 0 || sleepCount > 0){
                String resultJson = TDMGetUploadFileByCOSResult();
                try {
                    if(resultJson != null && !resultJson.isEmpty()){
                        //上报结果
                        NotifyUploadJsonResult(resultJson);
                        sleepCount = 60;
                        noResult_count += 1;
                        //1000个暂停1s
                        if(noResult_count % 1000 == 0){
                            Thread.sleep(1000);
                        }
                    }
                    else{
                        //休眠1s后继续获取结果
                        noResult_count = 0;
                        sleepCount -= 1;
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    TDMLog.Error("TDM", "dorun error -> " + e.getMessage());
                }
            }
            //没有任务则退出
            synchronized (COSFileUploadObserver.class) {
                // Decided under the lock Add takes to add an entry: with none left the flag is
                // cleared, so a later Add starts a fresh thread; an entry added while the loop was
                // ending keeps this thread polling.
                again = mObserverSet.size() > 0;
                mIsRunning = again;
            }
        } while (again);
    }

    /**
     * json格式
     * <pre>
     * {
     *     "tdm_srcID"     : 111,
     *     "tdm_eventName" : "eventName",
     *     "tdm_fileName"  : "fileName",
     *     "tdm_result"    : 0
     * }
     * </pre>
     */
    private int NotifyUploadJsonResult(String json){
        // A missing key or wrong value type throws and yields -1; DoRun ignores the return value.
        try {
            JSONObject jobj = new JSONObject(json);
            int srcID = jobj.getInt("tdm_srcID");
            int result = jobj.getInt("tdm_result");
            String eventName = jobj.getString("tdm_eventName");
            String fileName = jobj.getString("tdm_fileName");
            return NotifyUploadResult(srcID, eventName, fileName, result);
        } catch (Exception exception){
            TDMLog.Error("TDM", "read json error, " + exception.getMessage());
            return -1;
        }
    }

    /**
     * 文件上报结果
     */
    public int NotifyUploadResult(int srcID, String eventName, String fileName, int result){
        try {
            // Returns 0 only when a pending entry matches, with or without a callback; -1 for
            // invalid arguments, no match, or an exception from the callback.
            if (srcID > 0 && eventName != null && !eventName.isEmpty() && fileName != null && !fileName.isEmpty()) {
                // The entry is removed before the callback runs, so a repeated result for the same
                // key returns -1; the callback runs after the lock is released.
                COSFileData filedata = PopCOSFileData(srcID, eventName, fileName);
                if (filedata != null) {
                    //找到结构，并移除
                    if (filedata.HasCallBack()) {
                        //有回调
                        ITDataMasterCallback callback = filedata.mCallback;
                        callback.OnFileNotify(srcID, eventName, fileName, result);
                    }
                    return 0;
                } else {
                    //未找到结构
                    return -1;
                }
            } else {
                TDMLog.Warning("TDM", "callback param is empty");
                return -1;
            }
        }catch (Exception exception){
            TDMLog.Error("TDM", "callback error");
            return -1;
        }
    }

    /**
     * COS文件结构
     */
    private class COSFileData{
        /**
         * 本地流水号
         */
        public int mSrcID = -1;
        /**
         * 事件名称
         */
        public String mEventName;
        /**
         * 文件名称
         */
        public String mFileName;
        /**
         * 回调
         */
        public ITDataMasterCallback mCallback = null;

        /**
         * COS文件上传监听回调
         * @param srcID 流水号
         * @param eventName 事件名称
         * @param fileName 文件名称
         * @param callback 回调接口
         */
        COSFileData(int srcID, String eventName, String fileName, ITDataMasterCallback callback){
            // On failure mSrcID stays -1, so Equals, which needs a positive id argument, never
            // matches this entry.
            if(srcID > 0 && eventName != null && !eventName.isEmpty() && fileName != null && !fileName.isEmpty()) {
                mSrcID = srcID;
                mEventName = eventName;
                mFileName = fileName;
                mCallback = callback;
            }else{
                TDMLog.Error("TDM", "fail, param is empty");
            }
        }

        /**
         * 判断是否相等
         * @param srcID 流水号
         * @param eventName 事件名称
         * @param fileName 文件名称
         * @return true-完全相等，false-不相等
         */
        public boolean Equals(int srcID, String eventName, String fileName){
            if(srcID > 0 && eventName != null && !eventName.isEmpty() && fileName != null && !fileName.isEmpty()) {
                // The id comparison comes first, so an entry left with null names by a failed
                // constructor never reaches the equals calls.
                if (this.mSrcID == srcID && this.mEventName.equals(eventName) && this.mFileName.equals(fileName)) {
                    return true;
                } else {
                    return false;
                }
            }else{
                return false;
            }

        }

        /**
         * 是否有回调
         * @return true-有，false-无
         */
        public boolean HasCallBack(){
            // The field's declared type makes the instanceof test true whenever it is non-null, so
            // this reduces to a null check.
            return this.mCallback != null && (this.mCallback instanceof ITDataMasterCallback);
        }
    }

    /**
     * pop指定结构
     * @param srcID 流水号
     * @param eventName 事件名称
     * @param fileName 文件名称
     */
    private COSFileData PopCOSFileData(int srcID, String eventName, String fileName){
        // Linear scan returning the first match; the loop breaks right after the removal, so
        // iteration does not continue over the changed set.
        synchronized(COSFileUploadObserver.class) {
            COSFileData returnData = null;
            for (COSFileData filedata : mObserverSet) {
                if (filedata.Equals(srcID, eventName, fileName)) {
                    returnData = filedata;
                    mObserverSet.remove(filedata);
                    break;
                }
            }
            return returnData;
        }
    }

    /**
     * 获取文件上传结果
     * @return json格式字符串
     * <pre>
     * {
     *     "tdm_srcID"     : 111,
     *     "tdm_eventName" : "eventName",
     *     "tdm_fileName"  : "fileName",
     *     "tdm_result"    : 0
     * }
     * </pre>
     */
    private native String TDMGetUploadFileByCOSResult();
}
