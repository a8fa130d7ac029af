package me.evdanor.sketch.request;

/**
 * Stand-in for the image loader library's download result (me.evdanor.sketch.request.DownloadResult). Written from this project's callers.
 */
public class m {
    /** The disk-cache entry; null when the bytes were not cached. */
    public me.evdanor.sketch.a.c.b a;
    /** The bytes, when they were not cached. */
    public byte[] b;

    public m(me.evdanor.sketch.a.c.b entry, byte[] bytes) {
        this.a = entry;
        this.b = bytes;
    }
}
