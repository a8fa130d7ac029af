package me.evdanor.sketch.request;

/**
 * Stand-in for the image loader library's options of a plain request (me.evdanor.sketch.request.DownloadOptions). Written from this project's callers.
 */
public class DownloadOptions {
    /** NET lets the request download while downloads are held back; null follows the setting. */
    public RequestLevel level;
    /** True keeps downloaded bytes out of the disk cache. */
    public boolean diskCacheDisabled;

    public DownloadOptions setLevel(RequestLevel level) {
        this.level = level;
        return this;
    }

    /** Copies options in. */
    public void copy(DownloadOptions options) {
        if (options != null) {
            level = options.level;
            diskCacheDisabled = options.diskCacheDisabled;
        }
    }

    public DownloadOptions setDiskCacheDisabled(boolean diskCacheDisabled) {
        this.diskCacheDisabled = diskCacheDisabled;
        return this;
    }
}
