package me.evdanor.sketch.cache.disk;

import java.io.File;

/**
 * Stand-in for the image loader library's disk-cache entry (me.evdanor.sketch.cache.disk.DiskCacheEntry). Written from this project's callers.
 */
public class DiskCacheEntry {
    private final File file;

    public DiskCacheEntry(File file) {
        this.file = file;
    }

    /** The cached file. */
    public File getFile() {
        return file;
    }
}
