package com.syrimex.market.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * External storage roots (built-in and SD cards) and their space.
 */
public final class StorageUtils {

    /**
     * True when the primary external storage is mounted.
     */
    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The root paths of the mounted external storages, the primary one first; empty when none is.
     */
    public static String[] getStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                // .../Android/data/<package>/files -> the storage root
                String path = dir.getAbsolutePath();
                int index = path.indexOf(File.separator + "Android" + File.separator + "data" + File.separator);
                String root = index > 0 ? path.substring(0, index) : path;
                if (!paths.contains(root)) {
                    paths.add(root);
                }
            }
        }
        if (paths.isEmpty() && isMounted()) {
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return paths.toArray(new String[paths.size()]);
    }

    public static String[] getStorageDirs(Context context) {
        return getStoragePaths(context);
    }

    /**
     * The first storage root with at least requiredBytes free, where root/suffix can be used;
     * null if none has room.
     */
    public static String findStorageDir(Context context, String suffix, long requiredBytes) {
        for (String root : getStoragePaths(context)) {
            File dir = new File(root, suffix);
            File existing = dir;
            while (existing != null && !existing.exists()) {
                existing = existing.getParentFile();
            }
            if (existing != null && getAvailableBytes(existing) >= requiredBytes) {
                return root;
            }
        }
        return null;
    }

    /**
     * Free bytes usable on the file system that holds the path, 0 when it can't be read.
     */
    public static long getAvailableBytes(File path) {
        try {
            StatFs statFs = new StatFs(path.getAbsolutePath());
            return statFs.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getFreeSpace(File path) {
        return getAvailableBytes(path);
    }

    /**
     * Total bytes of the file system that holds the path, 0 when it can't be read.
     */
    public static long getTotalSpace(File path) {
        try {
            StatFs statFs = new StatFs(path.getAbsolutePath());
            return statFs.getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
