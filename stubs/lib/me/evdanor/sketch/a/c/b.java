package me.evdanor.sketch.a.c;

import java.io.File;

/**
 * Stand-in for the image loader library's disk-cache entry (me.evdanor.sketch.cache.disk.DiskCacheEntry). Written from this project's callers.
 */
public class b {
    private final File file;

    public b(File file) {
        this.file = file;
    }

    /** The cached file. */
    public File b() {
        return file;
    }
}
