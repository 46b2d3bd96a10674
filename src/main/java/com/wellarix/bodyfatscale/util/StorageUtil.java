/*
 * Lookups for the external storage state, the external storage root and the app's internal cache
 * directory, plus a helper that creates a file along with its missing parent directories.
 */
package com.wellarix.bodyfatscale.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * SD 卡与应用缓存目录。
 */
public class StorageUtil {

    private StorageUtil() {
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getSdCardDir() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getAppCacheDir(Context context) {
        return context.getCacheDir();
    }

    /**
     * 建好上级目录后创建文件（已存在则不动）。
     */
    public static File createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // parent is null for a bare file name, and then no directories are made.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // An existing path is returned as it is, even if it is a directory; the boolean results of
        // mkdirs and createNewFile are ignored, and an I/O failure escapes as IOException.
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }
}
