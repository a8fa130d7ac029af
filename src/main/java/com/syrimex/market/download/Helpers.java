/*
 * Chooses where a download is saved and under what name, frees cache space, and checks storage and
 * network. generateSaveFile asks DownloadDiskManager for a directory, gets a name from
 * chooseFilename, settles the extension, and numbers the name until the path is unused.
 * chooseFilename tries the hint, then Content-Disposition, then Content-Location, then the URL
 * path. The other methods are standalone static queries.
 */
package com.syrimex.market.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File, space and network helpers of the download engine.
 */
public final class Helpers {
    /**
     * Shared generator seeded from the uptime since boot.
     */
    public static final Random random = new Random(android.os.SystemClock.uptimeMillis());

    private static final Pattern CONTENT_DISPOSITION_PATTERN =
            Pattern.compile("attachment;\\s*filename\\s*=\\s*\"?([^\"]*)\"?", Pattern.CASE_INSENSITIVE);

    private Helpers() {
    }

    /** A save file could not be chosen; status is the download status to stop with. */
    public static final class GenerateSaveFileError extends Exception {
        public final int status;
        public final String message;

        public GenerateSaveFileError(int status, String message) {
            super(message);
            this.status = status;
            this.message = message;
        }
    }

    /** Directory with room for filesSize bytes on the preferred disk, or null when there is none. */
    public static File getAvailableDir(Context context, long filesSize) {
        // Callers get null instead of GenerateSaveFileError and must check for it.
        try {
            return DownloadDiskManager.allocateSaveDir(context, filesSize);
        } catch (GenerateSaveFileError e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Creates the parent directories of a file path. */
    public static void preparePath(String filePath) {
        File parent = new File(filePath).getParentFile();
        // A bare file name has no parent, so nothing is created for it.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /** Picks a file name that does not exist yet in the save directory and returns its path. */
    public static String generateSaveFile(Context context, String url, String hint, String contentDisposition,
                                          String contentLocation, String mimeType, int destination, long contentLength)
            throws GenerateSaveFileError {
        File dir = DownloadDiskManager.allocateSaveDir(context, contentLength);
        String filename = chooseFilename(url, hint, contentDisposition, contentLocation);
        String extension = null;
        int dot = filename.lastIndexOf('.');
        // dot > 0 means a name such as ".apk" counts as having no extension. For example,
        // "game.v2.apk" splits into "game.v2" and ".apk". When neither the name nor the MIME type
        // gives an extension, ".apk" is used.
        if (dot > 0) {
            extension = filename.substring(dot);
            filename = filename.substring(0, dot);
        } else if (mimeType != null) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            extension = ext != null ? "." + ext : null;
        }
        if (extension == null) {
            extension = ".apk";
        }
        String base = new File(dir, filename).getPath();
        String path = base + extension;
        // If app.apk exists, it tries app-1.apk, app-2.apk and so on up to app-1000.apk, then
        // throws with status 492. It only checks existence and does not create the file.
        for (int i = 1; new File(path).exists(); i++) {
            if (i > 1000) {
                throw new GenerateSaveFileError(492, "failed to generate an unused filename on internal download storage");
            }
            path = base + "-" + i + extension;
        }
        return path;
    }

    private static String chooseFilename(String url, String hint, String contentDisposition, String contentLocation) {
        String filename = null;
        // A hint ending in '/' names a directory and is skipped. Otherwise the last segment is
        // used, so "/sdcard/x/app.apk" gives "app.apk".
        if (!TextUtils.isEmpty(hint) && !hint.endsWith("/")) {
            int index = hint.lastIndexOf('/') + 1;
            filename = index > 0 ? hint.substring(index) : hint;
        }
        if (filename == null && contentDisposition != null) {
            // Only the attachment form matches. For example, attachment; filename="my app.apk"
            // yields "my app.apk", which is sanitized later.
            Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
            if (m.find()) {
                filename = m.group(1);
                int index = filename.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = filename.substring(index);
                }
            }
        }
        if (filename == null && contentLocation != null) {
            String decoded = Uri.decode(contentLocation);
            // A Content-Location that ends in '/' or contains a query string is ignored.
            if (decoded != null && !decoded.endsWith("/") && decoded.indexOf('?') < 0) {
                filename = decoded.substring(decoded.lastIndexOf('/') + 1);
            }
        }
        if (filename == null && url != null) {
            String path = Uri.parse(url).getPath();
            if (path != null && !path.endsWith("/")) {
                filename = path.substring(path.lastIndexOf('/') + 1);
            }
        }
        if (TextUtils.isEmpty(filename)) {
            filename = "downloadfile";
        }
        // Each run of other characters becomes one underscore; for example, "my app(1).apk"
        // becomes "my_app_1_.apk", and non-ASCII letters are replaced too.
        return filename.replaceAll("[^a-zA-Z0-9\\.\\-_]+", "_");
    }

    /** Frees at least the given bytes on app storage; true when anything was freed. */
    public static boolean freeSpace(Context context, long bytes) {
        return releaseSpace(context, bytes);
    }

    /** Deletes the oldest files of the app's cache until targetBytes are freed; true when anything was freed. */
    public static boolean releaseSpace(Context context, long targetBytes) {
        // Only top-level entries of the cache directory are considered; directories are skipped
        // because isFile is false for them.
        File[] files = context.getCacheDir().listFiles();
        if (files == null || files.length == 0) {
            return false;
        }
        // Sorting oldest first means the oldest files are deleted first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long freed = 0;
        for (File file : files) {
            // The check runs before each file, so it can overshoot. With a target of 100 and files
            // of 60 and 70 bytes, both are deleted and 130 is freed.
            if (freed >= targetBytes) {
                break;
            }
            // The length is read before deletion because a deleted file reports 0.
            long length = file.length();
            if (file.isFile() && file.delete()) {
                freed += length;
            }
        }
        return freed > 0;
    }

    public static boolean isExternalMediaMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Bytes free for an ordinary app on the file system of root. */
    public static long getAvailableBytes(File root) {
        StatFs stat = new StatFs(root.getPath());
        // Both factors are long, so the product does not overflow int on large volumes.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /** Root of the file system that holds the path. */
    public static File getFilesystemRoot(String path) {
        // Roots are checked in order: download cache, external storage, then data. Any other path
        // falls back to its parent directory, or to "/" when it has none.
        File cache = Environment.getDownloadCacheDirectory();
        if (path.startsWith(cache.getPath())) {
            return cache;
        }
        File external = Environment.getExternalStorageDirectory();
        if (path.startsWith(external.getPath())) {
            return external;
        }
        File data = Environment.getDataDirectory();
        if (path.startsWith(data.getPath())) {
            return data;
        }
        File parent = new File(path).getParentFile();
        return parent != null ? parent : new File("/");
    }

    public static boolean isNetworkAvailable(SystemBridge system) {
        // Any non-null network type counts as connected.
        return system.getNetworkType() != null;
    }
}
