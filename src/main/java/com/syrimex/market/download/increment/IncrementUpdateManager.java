/*
 * Picks installed apps that the local app table marks as updatable and gathers each one's database
 * id and installed-APK MD5, computing the MD5 when it is missing. It renders them as "md5,id,"
 * batches, or as one item carrying per-entry digests. The working set is a caller-owned HashMap
 * keyed by package name, filled by loadPendingUpdates or collectUpdates and drained by
 * takeUpdateBatch or popNextUpdate. Draining it empty casts the Context to IncrementUpdateService,
 * so those two need that service. verifyInstalledApk checks a file's MD5 and, on mismatch, turns
 * off incremental updates for the package.
 */
package com.syrimex.market.download.increment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.sql.SqlQuerier;
import com.syrimex.market.sql.SqlUpdater;
import com.syrimex.market.download.DownloadHelper;
import com.syrimex.market.download.LocalAppDao;
import com.syrimex.market.download.LocalAppInfo;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.service.IncrementUpdateService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class IncrementUpdateManager {
    
    /**
     * Shared static list, returned by reference from getPendingUpdates; loadPendingUpdates uses it
     * to decide which rows with a positive size are kept.
     */
    private static List<String> pendingUpdates = new ArrayList<String>();
    
    public static List<String> getPendingUpdates() {
        return pendingUpdates;
    }
    
    /**
     * Adds one PatchItem per matching row, keyed by package name as popNextUpdate reads it.
     * The rows are queried only when isFeatureDisabled returns true. Rows with id -1 or no
     * computable MD5 are left out.
     */
    public static void collectUpdates(Context context, HashMap<String, PatchItem> infoes) {
        List<LocalAppInfo> localApps = null;
        if(DownloadHelper.isFeatureDisabled(context)) {
            SqlQuerier incrementUpdQuerier = new SqlQuerier(LocalAppInfo.localUri);
            
            /*
             * 没发送过crc && 可更新 && 未跳过增量更新
             */
            incrementUpdQuerier.selection = String.format("%s=? AND %s=? AND %s=?", 
                    "increment_update_send_crc",
                    "is_update",
                    "skip_increment_update");
            incrementUpdQuerier.selectionArgs = new String[] {"0", "1", "0"};
            localApps = incrementUpdQuerier.queryAll(context,
                            new LocalAppDao.LocalAppLoader(context));
        }
        
        if(localApps != null && localApps.size() > 0) {
            for(LocalAppInfo info : localApps) {
                // A missing MD5 is computed from the installed APK. It stays null if the package
                // is not installed or its file cannot be hashed, and such rows are skipped below.
                if(TextUtils.isEmpty(info.toDownloadTask().currentMd5)) {
                    info.toDownloadTask().currentMd5 = computeInstalledMd5(context, info.toDownloadTask().packageName);
                }
                
                if(info.toDownloadTask().id != -1 
                        && info.toDownloadTask().currentMd5 != null
                        && info.toDownloadTask().packageName != null) {
                    PatchItem item = new PatchItem();
                    item.id = info.toDownloadTask().id;
                    item.currentMd5 = info.toDownloadTask().currentMd5;
                    // A later row with the same package name replaces the earlier item.
                    infoes.put(info.toDownloadTask().packageName, item);
                }
            }
        }
    }
    
    /**
     * Removes one entry, in HashMap order, and uses its key as a package name. If the app is
     * installed and its entries can be read, returns it with currentMd5 and entryDigests filled.
     * Otherwise the entry is dropped. If its entries could not be read, the next entry is tried;
     * else null is returned.
     */
    public static PatchItem popNextUpdate(Context context, HashMap<String, PatchItem> infoes) {
        if(infoes.size() > 0) {
            Iterator<String> iterator = infoes.keySet().iterator();
            if(iterator.hasNext()) {
                String packageName = iterator.next();
                // The entry is removed before any check, so a failure below drops it for good.
                PatchItem item = infoes.remove(packageName);
                try {
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                    if(TextUtils.isEmpty(item.currentMd5)) {
                        item.currentMd5 = computeInstalledMd5(context, packageName);
                    }
                    // Only a failure to read the APK's entries moves on to the next package,
                    // recursing one level per consecutive failure. A package that is not installed
                    // falls through to return null.
                    String entryDigests = buildEntryDigestString(appInfo.sourceDir);
                    if(entryDigests != null) {
                        item.entryDigests = entryDigests;
                        return item;
                    } else {
                        // try next.
                        if(infoes.size() > 0) {
                            return popNextUpdate(context, infoes);
                        }
                    }
                } catch(PackageManager.NameNotFoundException ex) { }
            }
        }
        
        // The flag is set only when the map ended empty, and the cast needs the context to be
        // IncrementUpdateService.
        if(infoes.size() == 0) {
            ((IncrementUpdateService) context).finishAfterCheck = true;
        }
        return null;
    }
    
    @SuppressWarnings("rawtypes")
    private static String buildEntryDigestString(String sourceDir) {
        Map<String, String> entryDigests;
        try {
            entryDigests = ApkEntryReader.computeEntryMd5s(sourceDir);
        } catch(Exception ex) {
            return null;
        }
        
        Iterator iterator;
        StringBuilder digestBuilder = new StringBuilder();
        for(iterator = entryDigests.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            digestBuilder.append(entry.getKey());
            digestBuilder.append("|^|");
            digestBuilder.append(entry.getValue());
            digestBuilder.append("|^|");
        }
        return digestBuilder.toString();
    }
    
    /**
     * Uses appInfo.category as the package name and compares appInfo.categoryId with the installed
     * versionCode. Only when categoryId is greater are patchSize and patchUrl copied, from a
     * record with a positive size and a non-empty url. Any lookup failure, including an
     * uninstalled package, leaves the same object unchanged.
     */
    public static AppInfo fillPatchInfo(AppInfo appInfo, Context context) {
        boolean ifDowngrade = false;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(appInfo.category, 0);
            if(appInfo.categoryId > pkgInfo.versionCode) {
                ifDowngrade = true;
            }
        } catch(Exception ex) { }
        
        if(ifDowngrade) {
            // 获取增量信息
            PatchItem info = DownloadHelper.getDownloadInfo(context, appInfo.category);
            if(info != null && info.size > 0
                    && !TextUtils.isEmpty(info.url)) {
                appInfo.patchSize = info.size; // 大小
                appInfo.patchUrl = info.url; // 下载url
            }
        }
        
        return appInfo;
    }

    public static final void loadPendingUpdates(Context context, HashMap<String, PatchItem> infoes) {
        // Cleared first so the map holds only this query's rows.
        infoes.clear();
        
        List<LocalAppInfo> localApps = null;
        if(DownloadHelper.isFeatureDisabled(context)) {
            SqlQuerier updQuerier = new SqlQuerier(LocalAppInfo.localUri);
            updQuerier.selection = String.format("%s=? AND %s=? AND %s=?",
                    "skip_increment_update",
                    "is_xpk",
                    "is_update");
            updQuerier.selectionArgs = new String[] {"0", "0", "1"};
            localApps = updQuerier.queryAll(context, 
                            new LocalAppDao.LocalAppLoader(context));
        }
        
        if(localApps != null && localApps.size() > 0) {
            for(LocalAppInfo info : localApps) {
                if(!TextUtils.isEmpty(info.toDownloadTask().packageName)) {
                    // 如果等待更新列表存在，检测下是不是等待中的
                    if(!pendingUpdates.contains(info.toDownloadTask().packageName)
                            && info.toDownloadTask().size > 0) {
                        continue;
                    }
                    
                    PatchItem item = new PatchItem();
                    // A null MD5 becomes "" so takeUpdateBatch treats it as empty and computes it.
                    item.currentMd5 = info.toDownloadTask().currentMd5 == null ? "" : info.toDownloadTask().currentMd5;
                    item.id = info.toDownloadTask().id;
                    infoes.put(info.toDownloadTask().packageName, item);
                }
            }
        }
    }

    /*
     * md5, id, md5, id[,...] 的顺序，每次最多10个
     */
    public static String takeUpdateBatch(Context context, HashMap<String, PatchItem> infoes) {
        StringBuilder updateInfoString = new StringBuilder();
        // Iterates a shallow copy so entries can be removed from the original inside the loop
        // without a ConcurrentModificationException.
        Iterator<String> iterator = ((HashMap<String, PatchItem>) infoes.clone()).keySet().iterator();
        int times = 0;
        // At most 10 items are taken per call. Items skipped for a null MD5 or id -1 don't count
        // toward the limit and stay in the map for later calls.
        while(iterator.hasNext() && times < 10) {
            String packageName = iterator.next();
            PatchItem item = infoes.get(packageName);
            if(item != null) {
                String currentMd5 = item.currentMd5;
                int id = item.id;
                
                if(TextUtils.isEmpty(currentMd5)) {
                    currentMd5 = computeInstalledMd5(context, packageName);
                    
                    // 计算md5后，写回数据库
                    SqlUpdater updater = new SqlUpdater(LocalAppInfo.localUri)
                        .put("current_md5", currentMd5);
                    updater.where = String.format("%s=?", "package_name");
                    updater.whereArgs = new String[] {packageName};
                    updater.update(context);
                }
                
                // 添加到增量包列表
                if(currentMd5 != null && id != -1) {
                    // Each item adds "md5,id," with a trailing comma, for example "aa,3,bb,7,".
                    updateInfoString.append(currentMd5);
                    updateInfoString.append(",");
                    updateInfoString.append(id);
                    updateInfoString.append(",");
                    times++;
                    
                    // 已经在列表中的增量包，需要移除
                    infoes.remove(packageName);
                }
            }
        }
        
        // Needs the context to be IncrementUpdateService, as in popNextUpdate.
        if(infoes.size() == 0) {
            ((IncrementUpdateService) context).packageChanged = true;
        }
        
        return updateInfoString.toString();
    }

    /**
     * Returns true only when the file's MD5 equals the expected one. That value comes from the
     * download record or, for this app's own package, from preferences when the record has none.
     * An empty package name returns false with no side effects.
     */
    public static boolean verifyInstalledApk(File file, Context context,
                String packageName) {
        boolean isVerified = true;
        if(TextUtils.isEmpty(packageName)) {
            return false;
        }
        
        String md5 = "";
        String downloadUrl = "";
        PatchItem item = DownloadHelper.getDownloadInfo(context, packageName);
        if(item != null) {
            md5 = item.md5;
            downloadUrl = item.url;
        }
        
        // 针对自更新进行特殊处理
        if(TextUtils.isEmpty(md5) && packageName.equals("com.syrimex.market")) {
            md5 = PrefsHelper.getString(context, null, 
                    "self_increment_update_new_apk_md5", "");
        }
        
        boolean md5Match = false;
        String md5OfFile = Md5Utils.md5OfFile(file);
        // An expected MD5 of "" never matches, because the file's MD5 must be non-empty.
        if(!TextUtils.isEmpty(md5OfFile)
                && md5.equals(md5OfFile)) {
            md5Match = true;
        }
        if(!md5Match) {
            isVerified = false;
            
            // 告知下载路径有误
            if(!TextUtils.isEmpty(downloadUrl)) {
                Intent intent = new Intent("report_increment_update_error");
                intent.putExtra("Extra", downloadUrl);
                context.sendBroadcast(intent);
            }
        }
        
        // 清数据库增量下载信息
        if(!isVerified) {
            SqlUpdater updater = new SqlUpdater(LocalAppInfo.localUri)
                .put("increment_update_download_url", "")
                .put("increament_update_size", Integer.valueOf(0))
                .put("increment_update_new_apk_md5", "")
                .put("skip_increment_update", Integer.valueOf(1));
            updater.where = String.format("%s=?", "package_name");
            updater.whereArgs = new String[] {packageName};
            updater.update(context);
        }
        
        return isVerified;
    }

    /**
     * Returns null when the package is not installed, its source file is missing, or hashing
     * fails.
     */
    private static String computeInstalledMd5(Context context, String packageName) {
        String md5 = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            File file = new File(appInfo.sourceDir);
            if(file.exists()) {
                md5 = Md5Utils.md5OfFile(file);
            }
        } catch(PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        return md5;
    }

    /**
     * Null fields render as "null" through string concatenation; a null item gives "".
     */
    public static String toInfoString(PatchItem item) {
        StringBuilder builder = new StringBuilder();
        if(item == null) {
            return "";
        } else {
            builder.append(item.currentMd5 + "^v^" + item.id + "^v^" + item.entryDigests + "^v^");
        }
        return builder.toString();
    }
}
