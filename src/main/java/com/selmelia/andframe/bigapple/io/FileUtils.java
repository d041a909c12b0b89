package com.selmelia.andframe.bigapple.io;

import java.io.File;

/**
 * Framework file helper. The app's util.FileUtils extends it.
 */
public class FileUtils {

    protected FileUtils() {
    }

    /**
     * Deletes the file, or the directory with everything under it. Null, empty or missing paths
     * and failures are ignored; never throws.
     */
    public static void deleteFileOrDirectoryQuietly(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        try {
            deleteQuietly(new File(path));
        } catch (Exception e) {
            // quietly: nothing to report
        }
    }

    private static void deleteQuietly(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteQuietly(child);
                }
            }
        }
        file.delete();
    }
}
