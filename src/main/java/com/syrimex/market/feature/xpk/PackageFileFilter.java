/*
 * Acts as a FileFilter that gathers AppInfo records into the caller's list and rejects every file,
 * so the list, not the listFiles result, carries the findings. APK files are read through
 * PackageUtil. XPK archives are opened with zip4j, and their parsed info is copied into a new
 * AppInfo.
 */
package com.syrimex.market.feature.xpk;

import android.content.Context;
import android.text.TextUtils;

import com.syrimex.market.download.install.XpkPackageInfo;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.PackageUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.Locale;

public final class PackageFileFilter implements FileFilter {
    final Context context;
    final List results;

    public PackageFileFilter(Context context, List results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public final boolean accept(File item) {
        if (item.isFile()) {
            // Extensions match case-insensitively, so GAME.APK counts. Directories fall through
            // and are not searched.
            if (item.getName().toLowerCase(Locale.getDefault()).endsWith(".apk")) {
                AppInfo appInfo = PackageUtil.getApkInfoChecked(context, item);
                // An APK is skipped when getObbOrDataSize reports a positive size for its
                // category.
                if (appInfo != null && appInfo.packageName != null && appInfo.category != null
                        && appInfo.closedLeftTime != null && PackageUtil.getObbOrDataSize(appInfo.category) <= 0) {
                    results.add(appInfo);
                }
            } else if (item.getName().toLowerCase(Locale.getDefault()).endsWith(".xpk")) {
                try {
                    XpkPackageInfo xpkPackageInfo = XpkPackageInfo.parse(context, new net.lingala.zip4j.core.ZipFile(item));
                    AppInfo appInfo = new AppInfo();
                    // This field pairing, label into packageName, package into category and so on,
                    // is the same one XpkExporter writes into manifest.xml.
                    appInfo.packageName = xpkPackageInfo.label;
                    appInfo.category = xpkPackageInfo.packageName;
                    appInfo.categoryId = xpkPackageInfo.versionCode;
                    appInfo.developerName = xpkPackageInfo.versionName;
                    appInfo.sizeBytes = xpkPackageInfo.apkSize;
                    appInfo.fileSize = xpkPackageInfo.dataSize;
                    appInfo.downloadUrl = xpkPackageInfo.dataPath;
                    // closedLeftTime holds the archive's absolute path. A parse failure is printed
                    // and the file is skipped.
                    if (!TextUtils.isEmpty(appInfo.category)) {
                        appInfo.closedLeftTime = item.getAbsolutePath();
                        results.add(appInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
