// Stand-in for utilcode 1.25 (com.blankj.utilcode.util): the served 1.30.7 is androidx-based with other
// signatures; called members only.
package com.blankj.utilcode.util;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /** Deletes the folder and everything in it; a folder that is not there counts as deleted. */
    public static boolean deleteDir(File dir) {
        if (dir == null) return false;
        if (!dir.exists()) return true;
        if (!dir.isDirectory()) return false;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory() ? !deleteDir(f) : !f.delete()) return false;
            }
        }
        return dir.delete();
    }

    /** Bytes in the folder and its subfolders; -1 when it is not a folder. */
    public static long getDirLength(File dir) {
        if (dir == null || !dir.isDirectory()) return -1;
        long len = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) len += f.isDirectory() ? getDirLength(f) : f.length();
        }
        return len;
    }
}
