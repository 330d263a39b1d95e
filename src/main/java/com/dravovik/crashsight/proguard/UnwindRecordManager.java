/*
 * Reads and deletes the unwind record files kept in a directory taken from CommonInfoManager,
 * through one lazily created instance. The directory is fixed when the instance is built.
 * readRecordBytes picks the newest matching file and returns its whole content, and
 * deleteRecordFiles removes every matching file. Both do nothing while the unwindRecord switch in
 * RecordSwitches is off.
 */
package com.dravovik.crashsight.proguard;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UnwindRecordManager {
    /**
     * 实例
     */
    private static UnwindRecordManager sInstance;
    /**
     * Set once in the constructor. If CommonInfoManager gives no directory it stays null, and then
     * reading returns null and deleting does nothing.
     */
    private String recordDir = null;

    private UnwindRecordManager(Context applicationContext) {
        com.dravovik.crashsight.crashreport.common.info.CommonInfoManager infoManager = com.dravovik.crashsight.crashreport.common.info.CommonInfoManager.getInstance(applicationContext);
        recordDir = infoManager.recordDir;
        long uniqueId = infoManager.uniqueId;
    }

    /**
     * 获取 {@link UnwindRecordManager}，必要时创建
     */
    public synchronized static UnwindRecordManager getInstance(Context applicationContext) {
        if (sInstance == null) {
            sInstance = new UnwindRecordManager(applicationContext);
        }
        return sInstance;
    }

    /**
     * 获取 {@link UnwindRecordManager}
     */
    public synchronized static UnwindRecordManager peekInstance() {
        return sInstance;
    }

    /**
     * 读取最新record文件的数据
     */
    public final byte[] readRecordBytes() {
        if (!RecordSwitches.unwindRecord.get().booleanValue()) {
            return null;
        }
        byte[] data;
        final String path = findLatestRecordPath(recordDir);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // A missing file also reports length 0, so a file removed between listing and this check
        // yields null rather than an exception.
        if (file.length() == 0) {
            return null;
        }
        data = new byte[(int) file.length()];
        // Any open or read failure is logged and turns into null. The finally block closes the
        // stream on every path, including those early returns.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            try {
                fis.read(data);
            } catch (IOException e) {
                SightLog.error(e);
                return null;
            }
        } catch (FileNotFoundException e) {
            SightLog.error(e);
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    SightLog.error(e);
                }
            }
        }
        return data;
    }

    /**
     * Among files named with the SDK file prefix followed by the unwind pattern and digits,
     * returns the absolute path that sorts last as a string; for names ending _100.mmkv and
     * _200.mmkv it returns the _200 one. Returns null for a null, unreadable or empty directory,
     * or on any error, which is logged as a warning.
     */
    private static String findLatestRecordPath(String recordFileDir) {
        if (recordFileDir == null) {
            return null;
        }
        try {
            List<String> path = new ArrayList<String>();
            File dir = new File(recordFileDir);
            if (dir.canRead() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().matches(com.dravovik.crashsight.SdkInfo.getFilePrefix() + "mmkvlite_log_unwind_\\d+.mmkv")) {
                            path.add(file.getAbsolutePath());
                        }
                    }
                }

            }

            if (path.size() > 0) {
                Collections.sort(path);
                return path.get(path.size() - 1);
            }
        } catch (Throwable e) {
            SightLog.warn(e);
        }

        return null;
    }

    /**
     * 删除record文件
     */
    public synchronized void deleteRecordFiles() {
        if (!RecordSwitches.unwindRecord.get().booleanValue()) {
            return;
        }
        if (recordDir == null) {
            return;
        }
        try {
            File dir = new File(recordDir);
            if (dir.canRead() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String fName = file.getName();
                        // A file is deleted only if it is readable, writable and matches the same
                        // name pattern used for reading; the info log runs only when the delete
                        // succeeded.
                        if (file.canRead() && file.canWrite()
                                && fName.matches(com.dravovik.crashsight.SdkInfo.getFilePrefix() + "mmkvlite_log_unwind_\\d+.mmkv")
                                && file.delete()) {
                            SightLog.info("Delete mmkvlite record file %s",
                                    file.getAbsoluteFile());
                        }
                    }
                }
            }
        } catch (Throwable e) {
            SightLog.warn(e);
        }
    }
}
