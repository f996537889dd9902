/*
 * Wraps java.io.File for creating and removing directories and files given as path strings,
 * logging a warning instead of throwing when the file system refuses. getCipherKey reads a value
 * from the application's manifest meta-data. The three directory-delete methods all go through one
 * recursive walk.
 */
package com.dradenix.moweather.util;

import com.dradenix.moweather.util.log.MojiLog;

import java.io.File;

/**
 * 文件操作工具类
 * <p>
 * Paths are plain strings; a missing file or directory is not an error.
 */
public class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();

    private FileUtil() {
    }

    /**
     * Key of the encrypted skin files: read from the manifest meta-data "SKIN_CIPHER_KEY" of the
     * build that has it; "" (no key) where it is absent, so an encrypted skin fails to load.
     */
    public static String getCipherKey() {
        try {
            android.content.Context context = com.dradenix.moweather.Gl.getAppContext();
            android.os.Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none; a missing entry is handled the
            // same way as absent meta-data.
            String key = meta == null ? null : meta.getString("SKIN_CIPHER_KEY");
            return key == null ? "" : key;
        } catch (Exception e) {
            // Any failure to read the package info is logged and handled as if the key were
            // absent.
            MojiLog.error(TAG, "no cipher key", e);
            return "";
        }
    }

    /**
     * Creates the directory and any missing parents.
     */
    public static void createDir(String path) {
        File dir = new File(path);
        // An existing path is left alone, even if it is a file; the warning appears only when
        // mkdirs cannot make the directory.
        if (!dir.exists() && !dir.mkdirs()) {
            MojiLog.warn(TAG, "cannot create directory " + path);
        }
    }

    /**
     * Deletes one file. A directory at this path is left alone.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        // isFile is false both for a missing path and for a directory, so neither of them produces
        // a warning.
        if (file.isFile() && !file.delete()) {
            MojiLog.warn(TAG, "cannot delete file " + path);
        }
    }

    /**
     * Deletes a directory with everything in it.
     */
    public static void deleteDir(String path) {
        deleteRecursively(new File(path));
    }

    /**
     * Same as deleteDir.
     */
    public static void deleteDirectory(String path) {
        deleteRecursively(new File(path));
    }

    /**
     * Same as deleteDir.
     */
    public static void deleteFolder(String path) {
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        // listFiles gives null for a plain file and for an unreadable directory, so a file goes
        // straight to its own delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children are deleted first because File.delete refuses a directory that is not empty; a
        // child that cannot be deleted leaves its parent undeletable too.
        if (!file.delete()) {
            MojiLog.warn(TAG, "cannot delete " + file.getPath());
        }
    }
}
