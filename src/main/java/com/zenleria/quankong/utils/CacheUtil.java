/*
 * Measures and empties the app's internal and external cache folders. getTotalCacheSize adds up
 * the size of every file under both folders recursively and formats the sum. clearAllCache deletes
 * everything inside both folders but keeps the folders themselves.
 */
package com.zenleria.quankong.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size of the app's caches (internal and external cache folders) and clearing them.
 */
public class CacheUtil {

    public static String getTotalCacheSize(Context context) {
        // getExternalCacheDir can return null when external storage is not available; folderSize
        // counts that as 0.
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null on an I/O error, and the folder then counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first, because File.delete fails on a folder that is not empty.
            // dir itself is never deleted.
            deleteContents(child);
            child.delete();
        }
    }

    /**
     * "0K" below one kilobyte, else "12.5KB", "3.2MB", "1.05GB".
     */
    private static String formatSize(long size) {
        double kb = size / 1024.0;
        if (kb < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = 0;
        // Divides by 1024 per unit and stops at TB. For example, 3355443 bytes is 3276.8 KB, which
        // becomes 3.2MB.
        while (kb >= 1024 && unit < units.length - 1) {
            kb /= 1024;
            unit++;
        }
        // Rounds to two decimals, then drops trailing zeros: 2.50 becomes "2.5". toPlainString
        // keeps 10.00, which strips to 1E+1, as "10".
        return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + units[unit];
    }
}
