/*
 * Reads a whole file into a byte array, placing bare names under the app's storage directory. A
 * name that is not an existing regular file as given is placed under the internal files directory,
 * or under an external app directory that falls back to internal. readFile returns null when the
 * file is missing or a read fails.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.app.Activity;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MSDKLoginRetUtils {

    /**
     * Passed as the subdirectory name to getExternalFilesDir.
     */
    private static final String MSDK_SHARE_PREFERENCE_FILE_NAME = "itop";


    /**
     * Resolves the path twice, once to check that the file exists and once to open it. Null means
     * the file is absent or the read failed, while an existing empty file gives a zero-length
     * array.
     */
    public static byte[] readFile(String msgFile, boolean isUseInternal) {
        byte[] result = null;
        String filePath = isFileExist(msgFile, isUseInternal, false);
        if(!filePath.isEmpty()) {
            File file = getAbsoluteFilePath(msgFile, isUseInternal);
            FileInputStream ins = null;
            ByteArrayOutputStream out = null;
            try {
                ins = new FileInputStream(file);
                out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n = 0;
                // With a 4096-byte buffer, read never returns 0; it returns -1 at end of file, so
                // the loop stops only there.
                while ((n = ins.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }

                result = out.toByteArray();
            } catch (Exception e) {
                result = null;
                MSDKLog.e("", "read file with error: " + e.getMessage());
            } finally {
                if(ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        MSDKLog.e("", "read file with close error: " + e.getMessage());
                    }
                }

                if(out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        MSDKLog.e("", "read file with close error: " + e.getMessage());
                    }
                }
            }
        }

        return result;
    }



    /**
     * 判断给定的文件名的文件是否存在
     */
    private static String isFileExist(String fileName, boolean isUseInternal, boolean createIfNotExist) {
        // Returns the absolute path when the file exists or was just created, otherwise "". With
        // createIfNotExist an empty file is created, but readFile passes false, so reading never
        // creates one. An IOException is logged and also gives "".
        String result = "";
        try {
            File file = getAbsoluteFilePath(fileName, isUseInternal);
            if (file.exists()) {
                result = file.getAbsolutePath();
            } else { // 不存在则创建一个
                if (createIfNotExist) {
                    if (file.createNewFile()) {
                        result = file.getAbsolutePath();
                    }
                } else {
                    result = "";
                }
            }
        } catch (IOException e) {
            MSDKLog.e("", e.getMessage());
        }
        return result;
    }

    // 判断给定的文件名是否为绝对路径，如果不是则默认要使用MSDK存储路径目录
    private static File getAbsoluteFilePath(String fileName, boolean isUseInternal) {
        // Example: "login.dat" is not a file relative to the working directory, so it becomes
        // "<filesDir>/login.dat". An absolute path to an existing file is kept as is, but an
        // absolute path that does not exist yet is joined under the storage directory too.
        File file = new File(fileName);
        if (!file.isFile()) {
            file = new File(filePathForMSDK(isUseInternal) + File.separator + fileName);
        }
        return file;
    }

    private static String filePathForMSDK(boolean isUseInternal) {
        // Needs a current activity. getExternalFilesDir returns null when shared storage is
        // unavailable, and the internal directory is then used.
        Activity mActivity = MSDKPlatform.getActivityCur();
        File msdkFile;
        if (isUseInternal) {
            msdkFile = mActivity.getFilesDir();
        } else {
            msdkFile = mActivity.getExternalFilesDir(MSDK_SHARE_PREFERENCE_FILE_NAME);
            if (msdkFile == null) {
                msdkFile = mActivity.getFilesDir();
            }
        }
        return msdkFile.toString();
    }
}
