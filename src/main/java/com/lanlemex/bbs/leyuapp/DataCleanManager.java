/*
 * Measures and empties the app's internal cache directory, plus the external cache directory when
 * external storage is mounted. Both public paths walk the directory tree recursively. The size
 * adds up the lengths of plain files; deletion empties each child directory before deleting it and
 * keeps the cache roots themselves. getTotalCacheSize formats the byte total for display.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache directories (internal, and external when mounted).
 */
public class DataCleanManager {

    public static long getTotalCacheSizeLong(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return size;
    }

    public static String getTotalCacheSize(Context context) {
        return getFormatSize(getTotalCacheSizeLong(context));
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    // Deletes what the directory holds; the directory itself stays.
    private static void deleteDir(File dir) {
        // A null dir, a plain file, or a directory that cannot be listed yields null and ends the
        // recursion.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteDir(child);
            // The child is deleted only after its contents, because a directory must be empty for
            // delete to succeed.
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, and that file's length is its size.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    private static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        // The index starts at -1 so the first division selects KB. For example, 1,536,000 bytes
        // divides twice to about 1.46 and prints "1.46MB"; the loop stops at TB however large the
        // value.
        int i = -1;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[i]);
    }
}
