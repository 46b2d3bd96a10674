/*
 * Measures and clears the app's internal cache directory, plus the external cache directory when
 * external storage is mounted. getCacheSize walks both trees with getFileSize and turns the byte
 * total into short text through formatSize. clearCache removes the same directories through the
 * recursive deleteFile.
 */
package com.wellarix.bodyfatscale.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {

    /**
     * 获取缓存大小
     *
     * @param context Context
     * @return size
     */
    public static String getCacheSize(Context context) throws Exception {
        // Internal bytes are always counted; external bytes are added only when the storage state
        // is MEDIA_MOUNTED, because getExternalCacheDir returns null when external storage is
        // unavailable.
        long size = getFileSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            size += getFileSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    /**
     * 清除所有缓存
     *
     * @param context Context
     */
    public static void clearCache(Context context) {
        deleteFile(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            deleteFile(context.getExternalCacheDir());
        }
    }

    /**
     * 递归删除 目录下的所有文件及目录
     *
     * @param dir File
     */
    private static boolean deleteFile(File dir) {
        // Children are deleted before their directory because File.delete only removes empty
        // directories. The first child that fails stops the walk and returns false, leaving the
        // rest in place. The directory passed in is removed as well, not just its contents.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFile(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    /**
     * 按顺序获取缓存文件大小
     *
     * @param f File
     * @return size
     */
    public static long getFileSize(File f) throws Exception {
        // Any exception during the walk is caught and printed, and the bytes summed so far are
        // returned. A null or unlistable argument therefore yields 0 instead of throwing.
        long size = 0;
        try {
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 转换文件大小  保留两位小数
     *
     * @param size double  例：返回 12.00MB
     * @return 文件大小
     */
    public static String formatSize(double size) {
        String tempStr;
        // Each step divides by 1024, and the first unit whose value is at least 1 is used. For
        // example, 1536 bytes gives 1.5 KB, printed as 1.50KB, and 3145728 bytes gives 3.00MB;
        // anything under 1024 bytes prints as 0K.
        double kbSize = size / 1024;
        if (kbSize < 1) {
            tempStr = "0K";
        } else {
            double mbSize = kbSize / 1024;
            if (mbSize < 1) {
                // Going through String.valueOf makes BigDecimal start from the double's short
                // decimal form before rounding half up to two places.
                tempStr = new BigDecimal(String.valueOf(kbSize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
            } else {
                double gbSize = mbSize / 1024;
                if (gbSize < 1) {
                    tempStr = new BigDecimal(String.valueOf(mbSize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
                } else {
                    double tbSize = gbSize / 1024;
                    if (tbSize < 1) {
                        tempStr = new BigDecimal(String.valueOf(gbSize)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    } else {
                        // This branch builds BigDecimal from the double itself, so its exact
                        // binary value is rounded. There is no larger unit, so very large totals
                        // print as, for example, 2048.00TB.
                        tempStr = new BigDecimal(tbSize).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                    }
                }
            }
        }
        return tempStr;
    }

}
