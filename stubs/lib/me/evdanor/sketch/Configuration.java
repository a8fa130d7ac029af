/*
 * In this stub the constructor sizes three caches: the memory cache at an eighth of the runtime's
 * maximum heap in bitmap bytes, the bitmap pool at a thirty-second, and the disk cache at 100 MiB
 * under the cache directory. The disk cache names a file by the hex MD5 of its URI, or by the hash
 * code's hex if MD5 fails. It writes a .tmp file and renames it, and before a write deletes files
 * oldest-modified first until the new bytes fit or none are left. The pool drops its
 * earliest-added bitmaps in the same way and hands out the first bitmap of matching config that is
 * large enough.
 */
package me.evdanor.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the image loader library's configuration (me.evdanor.sketch.Configuration): the disk cache,
 * bitmap pool and memory cache, the decoder, the monitor and the switch that holds network
 * downloads back. Written from this project's callers.
 */
public class Configuration {
    public final DiskCache diskCache;
    public final BitmapPool bitmapPool;
    public final MemoryCache memoryCache;
    public final me.evdanor.sketch.decode.ImageDecoder decoder = new me.evdanor.sketch.decode.ImageDecoder();
    public SketchMonitor monitor = new SketchMonitor();
    final Context context;
    volatile boolean pauseDownload;

    Configuration(Context context) {
        this.context = context;
        long maxMemory = Runtime.getRuntime().maxMemory();
        diskCache = new DiskCache(new File(context.getCacheDir(), "sketch"), 100L * 1024 * 1024);
        bitmapPool = new BitmapPool((int) (maxMemory / 32));
        memoryCache = new MemoryCache((int) (maxMemory / 8));
    }

    /** True holds network downloads back, except for requests at RequestLevel.NET. */
    public void setPauseDownload(boolean pauseDownload) {
        this.pauseDownload = pauseDownload;
    }

    /** Downloaded files, one per URI. */
    public static class DiskCache {
        private final File dir;
        private final long capacity;
        private volatile boolean disabled;

        DiskCache(File dir, long capacity) {
            this.dir = dir;
            this.capacity = capacity;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public boolean isDisabled() {
            return disabled;
        }

        public File getDir() {
            return dir;
        }

        public long getMaxSize() {
            return capacity;
        }

        /** Bytes in use. */
        public long getSize() {
            long size = 0;
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    size += file.length();
                }
            }
            return size;
        }

        /** Clears the cache. */
        public synchronized void clear() {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }

        /** The cached file of uri, or null. */
        public File get(String uri) {
            if (disabled) {
                return null;
            }
            File file = new File(dir, key(uri));
            return file.exists() ? file : null;
        }

        /** Stores bytes for uri; returns the file, or null when the cache is off or full of errors. */
        public synchronized File put(String uri, byte[] bytes) {
            if (disabled) {
                return null;
            }
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            trim(bytes.length);
            File file = new File(dir, key(uri));
            File temp = new File(dir, file.getName() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(temp)) {
                out.write(bytes);
            } catch (IOException e) {
                temp.delete();
                return null;
            }
            return temp.renameTo(file) ? file : null;
        }

        /** Deletes the oldest files until room for extra bytes is left. */
        private void trim(long extra) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            long size = getSize();
            java.util.Arrays.sort(files, (x, y) -> Long.compare(x.lastModified(), y.lastModified()));
            for (File file : files) {
                if (size + extra <= capacity) {
                    break;
                }
                size -= file.length();
                file.delete();
            }
        }

        private static String key(String uri) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
                StringBuilder name = new StringBuilder();
                for (byte value : digest) {
                    name.append(String.format("%02x", value));
                }
                return name.toString();
            } catch (Exception e) {
                return Integer.toHexString(uri.hashCode());
            }
        }
    }

    /** Bitmaps the loader no longer shows, kept for reuse by later decodes. */
    public static class BitmapPool {
        private final long capacity;
        private final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        private long size;
        private volatile boolean disabled;

        BitmapPool(long capacity) {
            this.capacity = capacity;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
            if (disabled) {
                clear();
            }
        }

        public long getMaxSize() {
            return capacity;
        }

        public synchronized long getSize() {
            return size;
        }

        /** Clears the pool. */
        public synchronized void clear() {
            bitmaps.clear();
            size = 0;
        }

        public synchronized void put(Bitmap bitmap) {
            if (disabled || bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
                return;
            }
            long bytes = bitmap.getAllocationByteCount();
            while (!bitmaps.isEmpty() && size + bytes > capacity) {
                size -= bitmaps.remove(0).getAllocationByteCount();
            }
            if (bytes <= capacity) {
                bitmaps.add(bitmap);
                size += bytes;
            }
        }

        /** A pooled bitmap of config with room for bytes, removed from the pool, or null. */
        public synchronized Bitmap take(long bytes, Bitmap.Config config) {
            for (Iterator<Bitmap> it = bitmaps.iterator(); it.hasNext(); ) {
                Bitmap bitmap = it.next();
                if (bitmap.getConfig() == config && bitmap.getAllocationByteCount() >= bytes) {
                    it.remove();
                    size -= bitmap.getAllocationByteCount();
                    return bitmap;
                }
            }
            return null;
        }
    }

    /** Decoded bitmaps by request key. */
    public static class MemoryCache {
        private final LruCache<String, Bitmap> cache;
        private volatile boolean disabled;

        MemoryCache(int capacity) {
            cache = new LruCache<String, Bitmap>(capacity) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getAllocationByteCount();
                }
            };
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
            if (disabled) {
                clear();
            }
        }

        public long getSize() {
            return cache.size();
        }

        public long getMaxSize() {
            return cache.maxSize();
        }

        /** Clears the cache. */
        public void clear() {
            cache.evictAll();
        }

        public Bitmap get(String key) {
            return disabled ? null : cache.get(key);
        }

        public void put(String key, Bitmap bitmap) {
            if (!disabled) {
                cache.put(key, bitmap);
            }
        }
    }
}
