/*
 * File helpers over java.io.File; a failed step shows only as false or is ignored.
 */
package com.lanbetro.tv.Carcam.common.utils;

import java.io.File;

public class FileUtils {
    public static void makeDir(String path) {
        new File(path).mkdirs();
    }

    public static boolean renameToNewFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File file) {
        // listFiles returns null for a plain file, so recursion stops there and only that file is
        // deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                delete(child);
        }
        file.delete();
    }
}
