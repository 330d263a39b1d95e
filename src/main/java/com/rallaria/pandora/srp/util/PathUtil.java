/*
 * Builds absolute paths for new recorder files under one base folder and creates the folders as
 * needed, but never creates the files themselves.
 */
package com.rallaria.pandora.srp.util;

import java.io.File;

/**
 * Where the recorder puts its files: under the app's external "GameJoyRecorder" folder, a manual
 * recording (type 2) first under its "TMP" folder.
 */
public class PathUtil {
    /**
     * The external files dir can be null when shared storage is unavailable; the same folder name
     * is then used under internal storage.
     */
    private static File baseDir() {
        File dir = SRCommon.getContext().getExternalFilesDir("GameJoyRecorder");
        return dir != null ? dir : new File(SRCommon.getContext().getFilesDir(), "GameJoyRecorder");
    }

    /**
     * Returns null when the folder is missing and cannot be created, so callers must check the
     * result.
     */
    private static String newFile(File dir, String name) {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, name).getAbsolutePath();
    }

    public static String createVideoFilePathTmp(int recordType) {
        // Example: recordType 2 gives <base>/TMP/video_2_<millis>.mp4, and any other type the base
        // folder itself; two calls with the same type in the same millisecond get the same name.
        File dir = recordType == 2 ? new File(baseDir(), "TMP") : baseDir();
        return newFile(dir, "video_" + recordType + "_" + System.currentTimeMillis() + ".mp4");
    }

    public static String createVideoFilePath(int index, int type) {
        return newFile(baseDir(), "video_" + type + "_" + System.currentTimeMillis() + "_" + index + ".mp4");
    }

    public static String createImgPath(int width, int height) {
        return newFile(new File(baseDir(), "cover"), "cover_" + width + "x" + height + "_" + System.nanoTime() + ".png");
    }

    public static String getFileDir(String path) {
        return new File(path).getParent();
    }

    public static String getFileName(String path) {
        return new File(path).getName();
    }
}
