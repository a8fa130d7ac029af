package me.evdanor.sketch.request;

/**
 * Stand-in for the image loader library's download result (me.evdanor.sketch.request.DownloadResult). Written from this project's callers.
 */
public class DownloadResult {
    /** The disk-cache entry; null when the bytes were not cached. */
    public me.evdanor.sketch.cache.disk.DiskCacheEntry diskCacheEntry;
    /** The bytes, when they were not cached. */
    public byte[] bytes;

    public DownloadResult(me.evdanor.sketch.cache.disk.DiskCacheEntry entry, byte[] bytes) {
        this.diskCacheEntry = entry;
        this.bytes = bytes;
    }
}
