package com.syrimex.market.feature.image;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.Locale;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

/**
 * Decodes the icon of a package file shown in lists: an .apk path gives the icon the package
 * declares, an .xpk path the icon.png packed beside its manifest. Other URIs are left to the
 * loader.
 */
final class CustomDecodeHelper implements me.evdanor.sketch.decode.ImageDecoder.DecodeHelper {

    @Override
    public Bitmap decode(Context context, String uri, BitmapFactory.Options options) {
        String path = uri.startsWith("file://") ? uri.substring(7) : uri;
        String lower = path.toLowerCase(Locale.US);
        try {
            if (lower.endsWith(".apk")) {
                return decodeApkIcon(context, path);
            } else if (lower.endsWith(".xpk")) {
                ZipFile zipFile = new ZipFile(path);
                // A missing icon.png falls through to null; the stream is closed in finally after
                // decoding with the caller's options.
                FileHeader header = zipFile.getFileHeader("icon.png");
                if (header != null) {
                    InputStream in = zipFile.getInputStream(header);
                    try {
                        return BitmapFactory.decodeStream(in, null, options);
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Bitmap decodeApkIcon(Context context, String path) {
        PackageManager packageManager = context.getPackageManager();
        // With flags 0 only the archive's basic info is read; null means the file could not be
        // parsed as a package.
        PackageInfo info = packageManager.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo appInfo = info.applicationInfo;
        // Points both source paths at the archive file, which loadIcon needs in order to find the
        // icon resources of a package that is not installed.
        appInfo.sourceDir = path;
        appInfo.publicSourceDir = path;
        Drawable icon = appInfo.loadIcon(packageManager);
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Other drawables are drawn into a new ARGB_8888 bitmap at their intrinsic size;
        // Math.max(1, ...) covers drawables that report no intrinsic size (-1), since createBitmap
        // rejects sizes below 1.
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return bitmap;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CustomDecodeHelper;
    }

    @Override
    public int hashCode() {
        return CustomDecodeHelper.class.hashCode();
    }
}
