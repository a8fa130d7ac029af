/*
 * Keeps the update columns of the local app table in step with server update data, through
 * ContentProviderOperation updates matched on package_name and run in a SqlBatch on the
 * "com.syrimex.market.packages" authority. saveUpdateInfo writes a pending update for each AppInfo
 * and sets is_update to 1. clearUpdateInfo blanks most of the same columns and sets is_update to
 * 0. Both skip null list entries and write nothing when context is null or the list is empty.
 * LocalAppDao handles reading a row and writing the ignore flags, and getDownloadInfo turns a
 * stored row into a PatchItem.
 */
package com.syrimex.market.download;

import com.syrimex.market.feature.commentconfig.CommentConfigManager;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.syrimex.market.sql.SqlBatch;
import com.syrimex.market.download.increment.PatchItem;
import com.syrimex.market.model.AppInfo;

import java.util.ArrayList;

/**
 * Static helpers that read and write the per-package update columns of the local app table through
 * the "com.syrimex.market.packages" authority.
 */
public final class DownloadHelper {

    /**
     * Returns the negation of isAppUpdateDisabled from the CommentConfigManager singleton: true
     * when that setting reports false, and false when it reports true.
     */
    public static boolean isFeatureDisabled(Context context) {
        return !CommentConfigManager.getInstance(context).isAppUpdateDisabled();
    }

    /**
     * Only forwards packageName and the two ignore flags to LocalAppDao.updateIgnoreFlags; this
     * method touches nothing else itself.
     */
    public static void startDownload(Context context, String packageName, boolean isIgnoredUpdate, boolean ignoreUpdateForever) {
        LocalAppDao.updateIgnoreFlags(context, packageName, isIgnoredUpdate, ignoreUpdateForever);
    }

    /**
     * 清空升级信息
     *
     * @param context     上下文
     * @param upgradeApps 升级应用
     */
    public static void clearUpdateInfo(Context context, ArrayList<AppInfo> upgradeApps) {
        // context is checked first, so a null context returns before upgradeApps is read. With a
        // non-null context, upgradeApps must be non-null, or size() throws NullPointerException.
        if (context != null && upgradeApps.size() != 0) {
            // One batch per call collects an update for each non-null entry; nothing is written
            // until execute runs after the loop.
            SqlBatch sqlBatch = new SqlBatch("com.syrimex.market.packages");
            for (AppInfo info : upgradeApps) {
                // The reset leaves update_pubkey_hash, is_xpk, is_ignored_update and
                // ignore_update_forever unchanged, because saveUpdateInfo writes those columns and
                // this operation does not.
                if (info != null) {
                    // Resets every update_* and incremental-update column to "" or 0, and
                    // is_update to 0, so the row no longer shows a pending update. String.valueOf
                    // binds the literal "null" when category (the package) is null.
                    ContentProviderOperation operation = ContentProviderOperation.newUpdate(LocalAppInfo.localUri)
                            .withSelection("package_name=?", new String[]{String.valueOf(info.category)})
                            .withValue("update_version_name", "")
                            .withValue("update_version_code", 0)
                            .withValue("update_app_id", 0)
                            .withValue("update_download_url", "")
                            .withValue("update_download_url_host", "")
                            .withValue("update_download_etag", "")
                            .withValue("update_icon_url", "")
                            .withValue("update_description", "")
                            .withValue("update_size", 0)
                            .withValue("update_time_server", "")
                            .withValue("is_update", 0)
                            .withValue("increment_update_download_url", "")
                            .withValue("increment_update_new_apk_md5", "")
                            .withValue("increment_update_send_crc", 0)
                            .withValue("increament_update_size", 0)
                            .withValue("skip_increment_update", 0)
                            .build();
                    sqlBatch.add(operation);
                }
            }
            // Still reached when every entry was null, in which case the batch holds no
            // operations.
            sqlBatch.execute(context);
        }
    }

    /**
     * 保存升级信息
     *
     * @param context     上下文
     * @param upgradeApps 升级应用
     */
    public static void saveUpdateInfo(Context context, ArrayList<AppInfo> upgradeApps) {
        // Same guards as clearUpdateInfo: a null context or an empty list writes nothing, and a
        // null list with a non-null context throws.
        if (context != null && upgradeApps.size() != 0) {
            SqlBatch sqlBatch = new SqlBatch("com.syrimex.market.packages");
            for (AppInfo info : upgradeApps) {
                if (info != null) {
                    // The incremental-update columns are reset so no patch data from an earlier
                    // update stays with the new one. The rest are copied from AppInfo fields as
                    // they are named: categoryId becomes update_version_code, language becomes the
                    // download host, and signature becomes update_time_server. highlighted and
                    // incompatibleFlag become the two ignore flags as 1 or 0. Only versionName is
                    // replaced with "" when it is null.
                    ContentProviderOperation operation = ContentProviderOperation.newUpdate(LocalAppInfo.localUri)
                            .withSelection("package_name=?", new String[]{String.valueOf(info.category)})
                            .withValue("increment_update_download_url", "")
                            .withValue("increment_update_new_apk_md5", "")
                            .withValue("increment_update_send_crc", 0)
                            .withValue("increament_update_size", 0)
                            .withValue("skip_increment_update", 0)
                            .withValue("update_version_name", info.versionName != null ? info.versionName : "")
                            .withValue("update_version_code", info.categoryId)
                            .withValue("update_app_id", info.appId)
                            .withValue("update_download_url", info.apkUrl)
                            .withValue("update_download_url_host", info.language)
                            .withValue("update_download_etag", info.etag)
                            .withValue("update_icon_url", info.iconUrl)
                            .withValue("update_pubkey_hash", info.pubkeyHash)
                            .withValue("update_size", info.size)
                            .withValue("update_time_server", info.signature)
                            .withValue("update_description", info.description)
                            .withValue("is_xpk", info.xpk ? 1 : 0)
                            .withValue("is_update", 1)
                            .withValue("is_ignored_update", info.highlighted ? 1 : 0)
                            .withValue("ignore_update_forever", info.incompatibleFlag ? 1 : 0)
                            .build();
                    sqlBatch.add(operation);
                }
            }
            // Runs every collected update together after the loop.
            sqlBatch.execute(context);
        }
    }

    public static PatchItem getDownloadInfo(Context context, String packageName) {
        LocalAppInfo localAppInfo = LocalAppDao.findLocalApp(context, packageName);
        if (localAppInfo != null) {
            return localAppInfo.toDownloadTask();
        }
        return null;
    }

}
