package com.syrimex.market.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.util.List;

/**
 * Intents to other apps: launching, uninstalling and showing installed apps, the camera, the
 * media scanner, and starting intents without crashing when nothing handles them.
 */
public final class MediaScanner {

    /* =================================
     * Starting intents
     */

    /**
     * Starts the intent; false when nothing handles it.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when some activity handles the intent.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        List<?> handlers = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return handlers != null && !handlers.isEmpty();
    }

    /* =================================
     * Installed apps
     */

    /**
     * The launcher intent of the package, or null when it has none.
     */
    public static Intent getLaunchIntent(PackageManager packageManager, String packageName) {
        if (packageName == null) {
            return null;
        }
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent buildLaunchIntent(PackageManager packageManager, String packageName) {
        return getLaunchIntent(packageManager, packageName);
    }

    /**
     * The system page of the installed app (where it can be moved, stopped or cleared).
     */
    public static Intent resolve(String packageName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, buildUri(packageName));
    }

    /**
     * package:&lt;packageName&gt;
     */
    public static Uri buildUri(String packageName) {
        return Uri.fromParts("package", packageName, null);
    }

    public static Intent buildUninstallIntent(String packageName) {
        return new Intent(Intent.ACTION_DELETE, buildUri(packageName));
    }

    /**
     * Asks the system to uninstall the package of the package: URI.
     */
    public static boolean uninstall(Context context, Uri packageUri) {
        return startActivitySafely(context, new Intent(Intent.ACTION_DELETE, packageUri));
    }

    public static boolean startUninstall(Context context, Intent uninstallIntent) {
        return startActivitySafely(context, uninstallIntent);
    }

    /* =================================
     * Camera and media
     */

    /**
     * Asks the camera for a photo written to the file.
     */
    public static Intent createCaptureIntent(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /**
     * Lets the media scanner add the file, so galleries show it.
     */
    public static void scanFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        context.sendBroadcast(intent);
    }
}
