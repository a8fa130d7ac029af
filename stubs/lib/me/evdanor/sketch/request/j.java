package me.evdanor.sketch.request;

/**
 * Stand-in for the image loader library's options of a plain request (me.evdanor.sketch.request.DownloadOptions). Written from this project's callers.
 */
public class j {
    /** NET lets the request download while downloads are held back; null follows the setting. */
    public RequestLevel level;
    /** True keeps downloaded bytes out of the disk cache. */
    public boolean diskCacheDisabled;

    public j c(RequestLevel level) {
        this.level = level;
        return this;
    }

    /** Copies options in. */
    public void a(j options) {
        if (options != null) {
            level = options.level;
            diskCacheDisabled = options.diskCacheDisabled;
        }
    }

    public j l(boolean diskCacheDisabled) {
        this.diskCacheDisabled = diskCacheDisabled;
        return this;
    }
}
