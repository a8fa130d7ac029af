package com.syrimex.market.util;

import android.os.Build;
import android.os.StatFs;

public final class StorageStats {

    private StatFs statFs;

    public StorageStats(String path) {
        statFs = new StatFs(path);
    }

    /**
     * Gets the number of bytes that are free and available to applications.
     *
     * @return number of free bytes available to applications
     */
    public final long getAvailableSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getAvailableBytes();
        } else {
            return ((long) statFs.getAvailableBlocks()) * statFs.getBlockSize();
        }
    }

    /**
     * Gets the total number of bytes supported by the file system.
     *
     * @return total number of bytes on the file system
     */
    public final long getTotalSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getTotalBytes();
        } else {
            return ((long) statFs.getBlockCount()) * statFs.getBlockSize();
        }
    }

    public final long getAvailableBytes() {
        return getAvailableSize();
    }

    public final long getTotalBytes() {
        return getTotalSize();
    }
}
