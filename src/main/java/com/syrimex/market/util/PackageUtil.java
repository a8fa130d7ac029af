/*
 * Reads information about installed apps and APK files from the PackageManager and packs it into
 * AppInfo objects. Most builders query PackageInfo and ApplicationInfo, fill in version, label,
 * size and source path, then call useModelNames so the values also sit under the field names the
 * rest of the model reads. getInstalledAppInfo, getApkInfo and the installed-app list skip that
 * step and keep the real package name in packageName. Storage details come from getInstallFlags
 * and from the obb and data folders on external storage. All methods are static, and the only
 * shared state is the exclusion list.
 */
package com.syrimex.market.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.LocalAppDao;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.model.AppInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class PackageUtil {
    /**
     * Exact package names that buildUserAppInfo keeps even though they contain one of the
     * substrings it otherwise skips.
     */
    private static String[] excludedPackages = {
            "com.motorola.dlight",
            "com.android.providers.calendar",
            "com.samsung.swift.app.kiesair",
            "com.htc.android.teeter",
            "com.htc.rosiewidgets.note"
    };


    /**
     * Returns null instead of throwing when the package isn't installed.
     */
    public static PackageInfo findPackageInfo(PackageManager packageManager, String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo;
    }


    /**
     * 判断是否是系统应用
     *
     * @param applicationInfo 包名信息
     */
    public static boolean isSystemApp(ApplicationInfo applicationInfo) {
        return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM);
    }


    /**
     * @apiNote 判断是否为APK包，如果为获取是否是更新
     */
    private static int getUpdateFlag(Context context, String packageName, int versionCode) {
        // Codes: 1 when the package is installed, 2 when the installed versionCode is lower than
        // the given one. For example, installed 10 and file 12 gives 2, while installed 12 and
        // file 12 gives 1.
        int updateFlag = 0; //默认值为0标示APK不存在

        // 获取包信息
        try {
            // GET_UNINSTALLED_PACKAGES also finds a package that was removed with its data kept;
            // such a package counts as installed here.
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            //  包名是否存在
            if (pi != null) {
                updateFlag++;
                int pVC = pi.versionCode;
                // 判断是否为更新，不是应用市场，即更新
                if (!packageName.equals("com.syrimex.market")) {
                    // 判断系统是否自带
                    ApplicationInfo ai = pi.applicationInfo;
                    // An APK under /system/app returns 1 at once, whatever its version. The one
                    // package named in the check above skips both this test and the version test,
                    // so it also stays at 1.
                    if (ai != null && ai.sourceDir != null && ai.sourceDir.startsWith("/system/app")) {
                        // 被系统自带
                        return 1;
                    }
                    if (pVC < versionCode) { // 说明本地的版本低
                        updateFlag++; // 递加1,Plus 1
                    }
                }
            }
        } catch (NameNotFoundException e) {
        }
        return updateFlag;
    }

    /**
     * @apiNote 获取已安装应用的图标
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Drawable appIcon;
        try {
            // Null when the package isn't installed; the exception is printed.
            appIcon = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            appIcon = null;
        }
        return appIcon;
    }

    /**
     * @apiNote 获取未安装的APK图标,参数是Apk文件路径
     */
    public static Drawable getArchiveIcon(Context context, String packageSource) {
        PackageManager pm = context.getPackageManager();
        Drawable new_icon;
        try {
            PackageInfo info2 = pm.getPackageArchiveInfo(packageSource, PackageManager.GET_META_DATA);
            new_icon = null;
            if (info2 != null) {
                ApplicationInfo appInfo = info2.applicationInfo;
                // Pointing both source paths at the archive lets loadIcon read the icon from the
                // uninstalled file.
                appInfo.sourceDir = packageSource;
                appInfo.publicSourceDir = packageSource;
                new_icon = appInfo.loadIcon(pm);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new_icon = null;
        }
        return new_icon;
    }

    /**
     * @apiNote 获取未安装APK的AppInfo,参数是APK的文件路径
     */
    public static AppInfo getApkInfo(Context context, File apkFile) {
        // Stores the file path in closedReason and the file length in size. The values stay under
        // their own names, because this method doesn't call useModelNames. Returns null when the
        // file can't be parsed as a package or the label lookup throws.
        PackageManager pm = context.getPackageManager();
        String path = apkFile.getAbsolutePath();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            try {
                AppInfo new_info = new AppInfo();
                new_info.closedReason = path;
                new_info.appName = pm.getApplicationLabel(appInfo).toString();
                new_info.packageName = appInfo.packageName;
                new_info.versionCode = info.versionCode;
                new_info.versionName = info.versionName;
                new_info.size = apkFile.length();
                return new_info;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    /**
     * @apiNote 测试包是否安装
     */
    public static boolean isPackageInstalled(Context mContext, String pkgName) {

        if (TextUtils.isEmpty(pkgName) || mContext == null) return false;
        try {
            mContext.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);

        } catch (NameNotFoundException e) {
            return false;
        }
        return true;
    }


    /**
     * @apiNote 根据ApplicationInfo参数获取AppInfo
     */
    public static AppInfo getAppInfo(Context context, ApplicationInfo info) {
        // Returns null, after logging, when the package lookup fails. closedReason gets the APK
        // path, timeStamp the APK's last-modified time and installed whether the system flag is
        // set. useModelNames then moves the label into packageName and the package into category.
        PackageManager pm = context.getPackageManager();
        AppInfo appInfo = null;
        try {
            PackageInfo pi = pm.getPackageInfo(info.packageName, 0);
            appInfo = new AppInfo();
            appInfo.closedReason = info.sourceDir;
            appInfo.versionCode = pi.versionCode;
            appInfo.versionName = pi.versionName;
            appInfo.packageName = info.packageName;

            appInfo.appName = info.loadLabel(pm).toString();
            final String sourceDir = info.sourceDir;
            File file = new File(sourceDir);
            appInfo.size = file.length();
            appInfo.timeStamp = file.lastModified();
            appInfo.installed = isSystemApp(info);
            useModelNames(appInfo);

        } catch (NameNotFoundException e) {
            Log.e("PackageInfoUtil", e.getLocalizedMessage(), e);
        }
        return appInfo;
    }

    /**
     * @param packageName like com.syrimex.market
     * @return the installed application info
     * @apiNote 根据包名获取已经安装的应用信息
     */
    public static AppInfo getInstalledAppInfo(Context context, String packageName) {
        // Returns null only when the package isn't found. Any other exception is printed, and the
        // partly filled AppInfo is still returned. apkMd5 holds the PinyinHelper.toPinyin form of
        // the label, and useModelNames is not called.
        AppInfo appInfo = new AppInfo();
        ApplicationInfo info = null;
        PackageInfo pi = null;
        PackageManager pm = null;
        try {
            pm = context.getPackageManager();
            pi = pm.getPackageInfo(packageName, 0);
            if (pi != null) {
                info = pi.applicationInfo;
                appInfo.closedReason = info.sourceDir;
                appInfo.appName = pm.getApplicationLabel(info).toString();
                appInfo.packageName = info.packageName;
                appInfo.versionCode = pi.versionCode;
                appInfo.versionName = pi.versionName;
                File file = new File(info.sourceDir);
                appInfo.size = file.length();
                appInfo.timeStamp = file.lastModified();
                appInfo.apkMd5 = PinyinHelper.toPinyin(appInfo.appName);
                appInfo.installed = isSystemApp(info);
            }
        } catch (NameNotFoundException e) {
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (!(info == null || pm == null || pi == null)) {//如果应用信息获取成功
            try {
                // updateCount gets 1 when the app is on external storage, and rank gets its
                // installLocation, as getInstallFlags returns them. A failure here is only logged.
                int[] installFlags = getInstallFlags(context, appInfo.packageName, pi.applicationInfo.flags);
                appInfo.updateCount = installFlags[0];
                appInfo.rank = installFlags[1];
            } catch (Exception e) {
                Log.e("PackageInfoUtil", e.getLocalizedMessage(), e);
            }
        }
        return appInfo;
    }


    /**
     * @param apkFile 本地apk文件
     * @return AppInfo
     * @apiNote 获取本地apk文件信息,apk文件不存在或apk文件有误返回null
     */
    public static AppInfo getApkInfoChecked(Context context, File apkFile) {
        // Returns null for a missing file or one the package manager can't parse. The path goes
        // into closedLeftTime, and updateFlag compares the file's versionCode with any installed
        // copy.
        if (!apkFile.exists()) return null;
        AppInfo appInfo = new AppInfo();
        appInfo.closedLeftTime = apkFile.getAbsolutePath();
        appInfo.size = apkFile.length();
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(appInfo.closedLeftTime, PackageManager.GET_META_DATA);
        if (info != null) {
            ApplicationInfo newinfo = info.applicationInfo;
            newinfo.sourceDir = appInfo.closedLeftTime;
            newinfo.publicSourceDir = appInfo.closedLeftTime;
            appInfo.packageName = info.applicationInfo.packageName;
            appInfo.versionCode = info.versionCode;
            appInfo.appName = context.getPackageManager().getApplicationLabel(info.applicationInfo).toString();
            appInfo.versionName = info.versionName;
            //判断安装更新
            appInfo.updateFlag = getUpdateFlag(context, appInfo.packageName, appInfo.versionCode);
            useModelNames(appInfo);
            return appInfo;
        } else {
            return null;
        }
    }

    /**
     * Returns null for an empty path, a missing file or an unparseable .apk. For .diff and .patch
     * files the fields come from the stored local app, and for .xpk files from the download cache.
     * Any other extension, or a patch with no stored app, gives an AppInfo with only the path set.
     * The values are also copied under the model's names, which DownloadedRecordDao.insert reads.
     */
    public static AppInfo createFileAppInfo(Context context, String filePath, String packageName, int versionCode,
                                            String editorComment, String language, int sortOrder) {
        if (TextUtils.isEmpty(filePath))
            return null;

        File f = new File(filePath);
        if (!f.exists())
            return null;

        AppInfo appInfo = new AppInfo();
        appInfo.closedLeftTime = f.getAbsolutePath();
        // Editor comment, language and sort order are stored only in the branches that fill the
        // app fields.
        if (filePath.endsWith(".apk")) {
            appInfo.size = f.length();
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(appInfo.closedLeftTime, PackageManager.GET_META_DATA);
            if (info == null)
                return null;//apk文件是无效的文件

            ApplicationInfo newInfo = info.applicationInfo;
            newInfo.sourceDir = appInfo.closedLeftTime;
            newInfo.publicSourceDir = appInfo.closedLeftTime;
            if (newInfo != null) {
                appInfo.packageName = info.applicationInfo.packageName;
                appInfo.versionCode = info.versionCode;
                appInfo.appName = context.getPackageManager().getApplicationLabel(info.applicationInfo).toString();
                appInfo.versionName = info.versionName;
                //判断安装更新
                appInfo.updateFlag = getUpdateFlag(context, appInfo.packageName, appInfo.versionCode);

                appInfo.editorComment = editorComment;
                appInfo.language = language;
                appInfo.sortOrder = sortOrder;
            }
        } else if (filePath.endsWith(".diff") || filePath.endsWith(".patch")) {
            // Without a stored local app, only closedLeftTime is set. With one, after the final
            // useModelNames call, category holds the packageName argument and packageName holds
            // the item's packageName.
            LocalAppInfo localApp = LocalAppDao.findLocalApp(context, packageName);//查询一有效安装包所对应的应用信息
            if (localApp != null) {
                appInfo.appName = localApp.toAppItem().packageName;
                appInfo.versionCode = localApp.toAppItem().categoryId;
                appInfo.versionName = localApp.toAppItem().developerName;
                appInfo.size = localApp.toAppItem().sizeBytes;

                appInfo.editorComment = editorComment;
                appInfo.language = language;
                appInfo.sortOrder = sortOrder;
                appInfo.packageName = packageName;
            }

        } else if (filePath.endsWith(".xpk")) {
            // The cache is looked up by package and version, but versionCode is then taken from
            // the cache itself.
            DownloadCache downloadCache = DownloadCache.loadCache(context, packageName, versionCode);
            appInfo.appName = downloadCache.appName;
            appInfo.packageName = packageName;
            appInfo.versionCode = downloadCache.versionCode;
            appInfo.versionName = "";

            appInfo.editorComment = editorComment;
            appInfo.language = language;
            appInfo.sortOrder = sortOrder;

            // Overwrites the empty versionName, so after useModelNames developerName holds the
            // cache's save path.
            appInfo.versionName = downloadCache.savePath;//辅助信息
            appInfo.size = f.length();

        }

        // Runs for every extension, so a file of another type still gets its zero and null values
        // copied under the model's names.
        useModelNames(appInfo);
        return appInfo;
    }


    /**
     * @param applicationInfo 应用信息
     * @apiNote 构建AppInfo
     */
    public static AppInfo buildAppInfo(Context context, ApplicationInfo applicationInfo) {
        // Like getAppInfo, but fills updateCount and rank from getInstallFlags instead of setting
        // a timestamp. Returns null, with a log entry, when the package lookup fails.
        PackageManager pm = context.getPackageManager();
        AppInfo appInfo = null;
        try {
            PackageInfo pi = pm.getPackageInfo(applicationInfo.packageName, 0);
            appInfo = new AppInfo();
            appInfo.closedReason = applicationInfo.sourceDir;
            appInfo.versionCode = pi.versionCode;
            appInfo.versionName = pi.versionName;
            appInfo.packageName = applicationInfo.packageName;
            appInfo.appName = applicationInfo.loadLabel(pm).toString();
            File file = new File(applicationInfo.sourceDir);
            appInfo.size = file.length();
            int[] installFlags = getInstallFlags(context, appInfo.packageName, pi.applicationInfo.flags);
            appInfo.updateCount = installFlags[0];
            appInfo.rank = installFlags[1];
            appInfo.installed = isSystemApp(applicationInfo);
            useModelNames(appInfo);
        } catch (NameNotFoundException e) {
            Log.e("PackageInfoUtil", e.getLocalizedMessage(), e);
            return null;
        }
        return appInfo;
    }

    /**
     * Never returns null. The list holds one entry per installed application that buildUserAppInfo
     * keeps, and is empty if the package manager returns none.
     */
    public static ArrayList<AppInfo> getInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        List<ApplicationInfo> appsInfos = pm.getInstalledApplications(0);
        if (appsInfos != null) {
            int size = appsInfos.size();
            for (int i = 0; i < size; i++) {
                ApplicationInfo info = appsInfos.get(i);
                AppInfo appInfo = buildUserAppInfo(context, pm, info);
                if (appInfo != null) apps.add(appInfo);
            }
        }
        return apps;
    }

    private static AppInfo buildUserAppInfo(Context context, PackageManager pm, ApplicationInfo info) {
        // A package is kept when its name contains none of the five substrings below, or when it
        // appears exactly in excludedPackages; otherwise null is returned. Matching uses contains,
        // so a substring may sit anywhere in the name.
        List excludedPackageList = Arrays.asList(excludedPackages);
        // 跳过这些厂商前缀的包，除非包名在列表中
        if ((!info.packageName.contains("com.android.providers.") &&
                !info.packageName.contains("com.htc.") &&
                !info.packageName.contains("com.samsung.") &&
                !info.packageName.contains("com.sec.android.") &&
                !info.packageName.contains("com.motorola.")) ||
                excludedPackageList.contains(info.packageName)) {
            AppInfo appInfo = null;
            try {
                PackageInfo pi = pm.getPackageInfo(info.packageName, 0);
                appInfo = new AppInfo();
                appInfo.closedReason = info.sourceDir;
                appInfo.versionCode = pi.versionCode;
                appInfo.versionName = pi.versionName;
                appInfo.packageName = info.packageName;
                appInfo.appName = info.loadLabel(pm).toString();
                File file = new File(info.sourceDir);
                appInfo.size = file.length();
                appInfo.timeStamp = file.lastModified();
                appInfo.apkMd5 = PinyinHelper.toPinyin(appInfo.appName);
                int[] installFlags = getInstallFlags(context, appInfo.packageName, pi.applicationInfo.flags);
                appInfo.updateCount = installFlags[0];
                appInfo.rank = installFlags[1];
                appInfo.installed = isSystemApp(info);
                // isFree records whether AutoUpdateUtil reports auto-update as enabled for the
                // package; packageName keeps the real package name here.
                appInfo.isFree = AutoUpdateUtil.isAutoUpdateEnabled(context, appInfo.packageName);
            } catch (NameNotFoundException e) {
                Log.e("PackageInfoUtil", e.getLocalizedMessage(), e);
                // When getPackageInfo throws, appInfo has not been assigned yet, so null comes
                // back.
                return appInfo;
            }
            return appInfo;
        }
        return null;
    }

    /**
     * @apiNote 获取应用安装信息
     */
    private static int[] getInstallFlags(Context context, String packageName, int flag) {
        // Element 0 is 1 when the app lives on external storage and 0 otherwise. Element 1 is the
        // installLocation read by reflection, or 0 when the lookup or field access fails. Below
        // FROYO, as ScreenUtils reports it, both stay -1. Callers put element 0 in updateCount and
        // element 1 in rank.
        final int[] flags = {-1, -1};
        if (ScreenUtils.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
            flags[0] = (flag & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0 ? 0 : 1;
            boolean failed = true;
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
                Field installLocation = pi.getClass().getDeclaredField("installLocation");
                installLocation.setAccessible(true);
                flags[1] = installLocation.getInt(pi);
                failed = false;
            } catch (NoSuchFieldException e) {
            } catch (NameNotFoundException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            }
            if (failed) flags[1] = 0;
        }
        return flags;
    }

    /**
     * 是否是系统预装软件
     *
     * @param packageName
     */
    public static boolean isSystemPackage(Context context, String packageName) {
        // False for a null context. Through checkSystemFlag it is also false for a null manager, a
        // null or empty name, or a package that isn't installed.
        if (context == null) {
            return false;
        }
        return checkSystemFlag(context.getPackageManager(), packageName);
    }

    /**
     * 是否是系统预装软件
     *
     * @param mPackageManager
     * @param packageName
     */
    private static boolean checkSystemFlag(PackageManager mPackageManager, String packageName) {
        if (mPackageManager == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            ApplicationInfo info = mPackageManager.getApplicationInfo(packageName, 0);
            if (info != null) {
                return (info.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
            } else {
                return false;
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @apiNote 查询指定包名应用是否存在
     */
    public static int isPackageExists(PackageManager packageManager, String packageName) {
        // Returns 1 or 0 rather than a boolean. Like isPackageInstalled, it also counts packages
        // removed with their data kept.
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return 1;
        } catch (NameNotFoundException localNameNotFoundException) {
        }
        return 0;
    }

    /**
     * @param pname 包名
     * @apiNote 获取数据包大小obb包或data包，sdcard里面存在则直接返回该文件大小
     */
    public static long getObbOrDataSize(String pname) {
        // Size of the package's obb folder when it has one, otherwise of its data folder,
        // otherwise 0. It is also 0 when external storage isn't mounted. The obb folder wins even
        // when the data folder is larger.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            long size = 0;
            String obbDir = "Android/obb";
            size = getDirSize(pname, obbDir);
            if (size > 0) {
                return size;
            } else {
                String dataDir = "Android/data";
                size = getDirSize(pname, dataDir);
                if (size > 0) {
                    return size;
                }
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * The second argument is the folder under the external storage root; callers here pass
     * Android/obb or Android/data. The package folder is counted only when the first entry
     * listFiles returns ends in .obb, so a data folder whose first file has another name gives 0.
     */
    private static long getDirSize(String pname, String obbDir) {
        File dir = new File(Environment.getExternalStorageDirectory(), obbDir);
        if (dir.exists()) {
            File pdir = new File(dir, pname);
            if (pdir.exists() && pdir.isDirectory()) {
                File[] files = pdir.listFiles();
                if (files != null && files.length > 0) {
                    File file = files[0];
                    if (file.getName().endsWith(".obb")) {
                        return FileUtil.getDirSize(pdir);
                    }
                }
            }
        }
        return 0;
    }


    /**
     * Uses the same obb-then-data order as getObbOrDataSize, with obbPath relative to external
     * storage. Nothing changes when storage isn't mounted or both sizes are 0, so earlier values
     * stay.
     */
    public static void setObbDataInfo(AppInfo appInfo) {
        if (appInfo == null)
            return;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String pname = appInfo.packageName;
            String obbDir = "Android/obb";
            long size = getDirSize(pname, obbDir);
            if (size > 0) {
                appInfo.obbPath = "Android/obb/" + pname;
                appInfo.obbSize = size;
            } else {
                String dataDir = "Android/data";
                size = getDirSize(pname, dataDir);
                if (size > 0) {
                    appInfo.obbPath = "Android/data/" + pname;
                    appInfo.obbSize = size;
                }
            }
        }
    }

    /**
     * 获取手机已安装的应用的全名与版本号
     *
     * @param context
     */
    public static ArrayList<Pair<String, String>> getInstalledVersions(Context context) {
        // Pairs each kept installed app's package name with its versionCode as decimal text; for
        // example, versionCode 42 gives "42". buildUserAppInfo leaves the real package in
        // packageName, so first is the package, not the label.
        ArrayList<AppInfo> apps = getInstalledApps(context);
        ArrayList<Pair<String, String>> versions = new ArrayList<Pair<String, String>>();
        if (apps.size() > 0) {// 有已安装应用
            Iterator<AppInfo> packageInfoIter = apps.iterator();
            while (packageInfoIter.hasNext()) {
                AppInfo singleApp = packageInfoIter.next();
                String name = singleApp.packageName;
                int version = singleApp.versionCode;
                versions.add(new Pair<String, String>(name, Integer.valueOf(version).toString()));
            }
        }

        return versions;
    }

    public static boolean isExternalLocation(int flag) {
        // True only for INSTALL_LOCATION_PREFER_EXTERNAL, one of the installLocation values
        // getInstallFlags stores in rank.
        return flag == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL;
    }


    /**
     * 测试包是否安装
     *
     * @param mPackageManager
     * @param packageName
     */
    public static boolean isPackageAvailable(PackageManager mPackageManager, String packageName) {

        // Same test as isPackageInstalled, but taking the manager directly; false for a null or
        // empty name.
        if (packageName != null && !"".equals(packageName)) {
            try {
                mPackageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Sets fileSize to the size of the app's data package (obb or data directory), 0 when it has
     * none, and downloadUrl to that folder when there is one.
     */
    public static void fillSize(AppInfo appInfo) {
        // category is read as the package name, in the layout useModelNames sets up, so the
        // AppInfo must already be in the model's names.
        appInfo.fileSize = getObbOrDataSize(appInfo.category);
        if (appInfo.fileSize > 0) {
            // The folder, relative to external storage, that XpkExporter.exportXpk packs.
            appInfo.downloadUrl = (getDirSize(appInfo.category, "Android/obb") > 0 ? "Android/obb/" : "Android/data/") + appInfo.category;
        }
    }

    /**
     * Copies the values into the fields under the model's names, which the backup and move lists
     * and XpkExporter read (as AppInfo's parsers fill them): category = package, categoryId =
     * versionCode, developerName = versionName, packageName = label, sizeBytes = APK size.
     */
    private static void useModelNames(AppInfo appInfo) {
        // packageName is copied into category before the label overwrites it; swapping these two
        // steps would lose the package name.
        appInfo.category = appInfo.packageName;
        appInfo.categoryId = appInfo.versionCode;
        appInfo.developerName = appInfo.versionName;
        appInfo.packageName = appInfo.appName;
        appInfo.sizeBytes = appInfo.size;
    }
}
