/*
 * Builds the app's storage locations. App-scoped files prefer the external files directory and
 * fall back to internal storage. Log, picture, transfer, backup and bind-record paths sit under
 * the shared storage root when it is mounted, and under internal files otherwise. Download folders
 * come from format strings prepared once in the static block, and the is-methods classify paths by
 * string matching. Most methods only build File objects; getBindRecordDir alone creates its
 * folder. Image names come from the current time to the second.
 */
package com.syrimex.market;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.syrimex.market.download.DownloadDiskManager;
import com.syrimex.market.util.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class AppDirs {

    private static final String externalDownloadFormat;
    private static final String internalDownloadFormat;
    private static final String altDownloadPath = String.format("/%s/%s", "com.syrimex.market", "yyhdownload");
    private static final String appDownloadPath = String.format("/%s/%s/", "com.syrimex.market", "app_download");

    static {
        // The doubled %% survives this first format as a literal %s, so these fields become
        // templates such as "%s/Android/data/%s/files/app_download" that getDownloadPath fills in
        // later.
        externalDownloadFormat = String.format("%%s/Android/data/%%s/files/%s", "app_download");
        internalDownloadFormat = String.format("%%s/%s", "app_download");
    }

    private static File getExternalFilesDirOrInternal(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, and that is the
        // case that switches to the internal files directory.
        File external = context.getExternalFilesDir(null);
        return external == null ? context.getFilesDir() : external;
    }

    private static File getStorageRoot(Context context) {
        // Unlike the method above, this yields the top of shared storage, so callers add the
        // package-named folder themselves; when storage is not mounted the same relative folders
        // are made under internal files.
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            return Environment.getExternalStorageDirectory();
        } else {
            // No SdCard mounted.
            return context.getFilesDir();
        }
    }

    public static File getTakePhotoFile(Context context) {
        return new File(getExternalFilesDirOrInternal(context), "take_photo.jpg");
    }


    public static File getCutImageFile(Context context, boolean isMain) {
        return new File(getExternalFilesDirOrInternal(context), isMain ? "cut_image_main.jpg" : "cut_image_vice.jpg");
    }

    public static File getLogDir(Context context) {
        return new File(getStorageRoot(context), "com.syrimex.market" + File.separator + "log");
    }

    public static File getFastPassDir(Context context) {
        return new File(getStorageRoot(context), "com.syrimex.market" + File.separator + "FastPass");
    }

    public static File getPicDir(Context context) {
        return new File(getStorageRoot(context), "com.syrimex.market" + File.separator + "pic");
    }

    public static String getSplashImageName() {
        // Timestamps have second resolution, so two calls within one second return the same name:
        // "splash_" plus 14 digits plus ".jpg".
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String time = sdf.format(new Date(System.currentTimeMillis()));
        return String.format("splash_%s.jpg", time);
    }

    public static String getImageFileName(File imageFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only bounds are decoded, so no pixel memory is allocated; the call just fills
        // outMimeType, which stays null when the file is not a readable image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), options);
        String suffix = null;
        if (options.outMimeType != null) {
            // A MIME type such as "image/png" splits into "image" and "png" and yields "png";
            // without a second segment the name falls back to "jpg".
            String[] segments = options.outMimeType.split("/");
            if (segments.length >= 2 && segments[1] != null) {
                suffix = segments[1];
            }
        }
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String time = sdf.format(new Date());
        return String.format("%s.%s", time, suffix == null ? "jpg" : suffix);
    }

    public static boolean isDownloadPath(String path) {
        // A plain substring test, so any path containing either folder segment matches;
        // appDownloadPath ends with a separator and so matches entries inside that folder.
        return path.contains(appDownloadPath) || path.contains(altDownloadPath);
    }

    public static String getDownloadPath(Context context, DownloadDiskManager.DiskType type, String ext) {
        String path;
        // For APP_FILES_IN_SYSTEM the internal template takes only ext; every other disk type uses
        // the external template together with the package name.
        if (type == DownloadDiskManager.DiskType.APP_FILES_IN_SYSTEM) {
            path = String.format(internalDownloadFormat, ext);
        } else {
            // Example: ext "/storage/emulated/0" with package "com.syrimex.market" gives
            // "/storage/emulated/0/Android/data/com.syrimex.market/files/app_download". The internal
            // form gives "<ext>/app_download".
            path = String.format(externalDownloadFormat, ext, context.getPackageName());
        }
        return path;
    }

    public static File getBackupDir(Context context) {
        return new File(getStorageRoot(context), "com.syrimex.market_backup");
    }

    public static boolean isBackupPath(String path) {
        // Compares the whole string, ignoring case, against the backup folder name, so only that
        // bare name gives true and a full path containing it gives false.
        return path.equalsIgnoreCase("com.syrimex.market_backup");
    }

    public static File getBindRecordDir(Context context) {
        File file;
        String storageState = Environment.getExternalStorageState();
        // Same mounted check as getStorageRoot, but the internal fallback drops the package folder
        // and uses filesDir/bind_record directly.
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            File sdPath = Environment.getExternalStorageDirectory();
            file = new File(sdPath, "com.syrimex.market" + File.separator + "bind_record");
        } else {
            file = new File(context.getFilesDir(), "bind_record");
        }
        // mkdirs runs only when the folder is absent; a failed create returns null, so callers
        // must check for it.
        if (!file.exists() && !file.mkdirs()) {
            Log.e("AppInstaller", String.format("%s - getBindRecordDir - create bind record dir failed", "LocalStorage"));
            return null;
        }
        return file;
    }

    public static List<File> getBindRecordDirs(Context context) {
        List<File> result = new LinkedList<>();
        // The internal folder always comes first, followed by one entry per storage root from
        // StorageUtils; nothing here checks or creates these folders.
        result.add(new File(context.getFilesDir(), "bind_record"));
        String[] sdRoots = StorageUtils.getStoragePaths(context);
        if (sdRoots != null && sdRoots.length > 0) {
            for (String sdRoot : sdRoots) {
                result.add(new File(sdRoot, "com.syrimex.market" + File.separator + "bind_record"));
            }
        }
        return result;
    }

    public static File getNetTestLogFile(Context context) {
        return new File(getStorageRoot(context), "com.syrimex.market" + File.separator + "net_test." + "log");
    }

    public static File getNotificationLogFile(Context context) {
        return new File(getStorageRoot(context), "com.syrimex.market" + File.separator + "notification." + "log");
    }

    public static File getDownloadLogFile(Context context) {
        return new File(getStorageRoot(context), "com.syrimex.market" + File.separator + "download." + "log");
    }

    /**
     * Both image getters return the same picture folder as getPicDir.
     */
    public static File getImageDir(Context context) {
        return getPicDir(context);
    }

    public static File getImageSaveDir(Context context) {
        return getPicDir(context);
    }

    public static String getImageSaveFileName(File imageFile) {
        return getImageFileName(imageFile);
    }

    /**
     * Where files received from a nearby phone are stored: the folder the transfer page names.
     */
    public static File newDefaultReceiveDir(Context context) {
        return getFastPassDir(context);
    }
}
