/*
 * Turns pending APK and XPK installs into JSON strings, and rebuilds and starts them from those
 * strings. Each writer tags the object with KEY_TYPE and stores the package path, an optional
 * nested package name and version code, and the task's flags under shared keys. restoreInstallTask
 * reads the tag, reloads the download cache from the nested info, recreates a request through
 * InstallManager and starts it. The XPK helper writer and the XPK task writer both use the XPK
 * tag, so either string restores through the XPK branch.
 */
package com.syrimex.market.download.install;

import android.content.Context;

import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安装状态序列化
 */
public final class InstallStateSerializer {
    /**
     * Discriminator key; its value is one of the two type constants below and selects the branch
     * in restoreInstallTask.
     */
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_TYPE_INSTALL_APK = "KEY_TYPE_INSTALL_APK";
    private static final String KEY_TYPE_INSTALL_XPK = "KEY_TYPE_INSTALL_XPK";
    private static final String KEY_PACKAGE_PATH = "KEY_PACKAGE_PATH";
    private static final String KEY_DOWNLOAD_INFO = "KEY_DOWNLOAD_INFO";
    private static final String KEY_PACKAGE_NAME = "KEY_PACKAGE_NAME";
    private static final String KEY_VERSION_CODE = "KEY_VERSION_CODE";
    /**
     * All writers share these key names but store different fields under some of them, so a key's
     * meaning depends on the type tag and on which writer produced the string.
     */
    private static final String KEY_FROM_DOWNLOAD_COMPLETED = "KEY_FROM_DOWNLOAD_COMPLETED";
    private static final String KEY_DISABLE_CHECK_SIGNATURE = "KEY_DISABLE_CHECK_SIGNATURE";
    private static final String KEY_APP_NAME = "KEY_APP_NAME";
    private static final String KEY_DISABLE_SILENT_INSTALL = "KEY_DISABLE_SILENT_INSTALL";
    private static final String KEY_ID = "KEY_ID";
    private static final String KEY_INSTALL_NUMBER = "KEY_INSTALL_NUMBER";
    private static final String KEY_FROM_XPK_INSTALL_TASK = "KEY_FROM_XPK_INSTALL_TASK";

    /**
     * Serializes the helper's own fields. fromXpkInstallTask is not written, so a restored helper
     * keeps the default false and its commit checks the path again.
     */
    public static String toJsonXpkHelper(XpkInstallHelper helper) {
        JSONObject object = new NullSafeJsonObject();
        try {
            object.put(KEY_TYPE, KEY_TYPE_INSTALL_XPK);
            object.put(KEY_PACKAGE_PATH, helper.path);
            // Download info is nested only when a cache exists; restore reloads the cache from the
            // package name and version code instead of storing the whole object.
            if (helper.downloadCache != null) {
                JSONObject downloadInfoJson = new NullSafeJsonObject();
                downloadInfoJson.put(KEY_PACKAGE_NAME, helper.downloadCache.packageName);
                downloadInfoJson.put(KEY_VERSION_CODE, helper.downloadCache.versionCode);
                object.put(KEY_DOWNLOAD_INFO, downloadInfoJson);
            }
            object.put(KEY_FROM_DOWNLOAD_COMPLETED, helper.fromDownloadCompleted);
            object.put(KEY_DISABLE_CHECK_SIGNATURE, helper.disableSignatureCheck);
            object.put(KEY_APP_NAME, helper.appName);
            object.put(KEY_ID, helper.id);
            object.put(KEY_INSTALL_NUMBER, helper.installNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Stores forceInstall, skipSignatureCheck, silentInstallDisabled, installRequestCode and
     * hideFailureUi under the shared keys, and groupKey under KEY_ID. This is the only writer of
     * KEY_DISABLE_SILENT_INSTALL and KEY_FROM_XPK_INSTALL_TASK.
     */
    public static String toJsonApkTask(ApkInstallTask apkInstallTask) {
        JSONObject object = new NullSafeJsonObject();
        try {
            object.put(KEY_TYPE, KEY_TYPE_INSTALL_APK);
            object.put(KEY_PACKAGE_PATH, apkInstallTask.apkPath);
            if (apkInstallTask.downloadCache != null) {
                JSONObject downloadInfoJson = new NullSafeJsonObject();
                downloadInfoJson.put(KEY_PACKAGE_NAME, apkInstallTask.downloadCache.packageName);
                downloadInfoJson.put(KEY_VERSION_CODE, apkInstallTask.downloadCache.versionCode);
                object.put(KEY_DOWNLOAD_INFO, downloadInfoJson);
            }
            object.put(KEY_FROM_DOWNLOAD_COMPLETED, apkInstallTask.forceInstall);
            object.put(KEY_DISABLE_CHECK_SIGNATURE, apkInstallTask.skipSignatureCheck);
            object.put(KEY_APP_NAME, apkInstallTask.displayName);
            object.put(KEY_DISABLE_SILENT_INSTALL, apkInstallTask.silentInstallDisabled);
            object.put(KEY_ID, apkInstallTask.groupKey);
            object.put(KEY_INSTALL_NUMBER, apkInstallTask.installRequestCode);
            object.put(KEY_FROM_XPK_INSTALL_TASK, apkInstallTask.hideFailureUi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Each task field goes under the key XpkInstallHelper uses for the field that commit copied it
     * from. retainApk goes under KEY_FROM_DOWNLOAD_COMPLETED, md5PassCount under
     * KEY_INSTALL_NUMBER and groupKey under KEY_ID, so the string restores as a helper carrying
     * those values.
     */
    public static String toJsonXpkTask(XpkInstallTask task) {
        JSONObject object = new NullSafeJsonObject();
        try {
            object.put(KEY_TYPE, KEY_TYPE_INSTALL_XPK);
            object.put(KEY_PACKAGE_PATH, task.xpkPath);
            if (task.cacheData != null) {
                JSONObject downloadInfoJson = new NullSafeJsonObject();
                downloadInfoJson.put(KEY_PACKAGE_NAME, task.cacheData.packageName);
                downloadInfoJson.put(KEY_VERSION_CODE, task.cacheData.versionCode);
                object.put(KEY_DOWNLOAD_INFO, downloadInfoJson);
            }
            object.put(KEY_FROM_DOWNLOAD_COMPLETED, task.retainApk);
            object.put(KEY_DISABLE_CHECK_SIGNATURE, task.skipSignatureCheck);
            object.put(KEY_APP_NAME, task.appLabel);
            object.put(KEY_ID, task.groupKey);
            object.put(KEY_INSTALL_NUMBER, task.md5PassCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Returns false when the string is not JSON, the tag is missing or unknown, or no request was
     * built. Otherwise it starts the install and returns true without waiting for or checking the
     * install's own result.
     */
    public static boolean restoreInstallTask(Context contextWrapper, String serializedString) {
        JSONObject jsonObject;
        try {
            jsonObject = new NullSafeJsonObject(serializedString);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.debug("AppInstaller", "InstallStaging" + ("restore - restore failed because json format exception - " + serializedString));
            return false;
        }

        String type = jsonObject.optString(KEY_TYPE);
        if (type == null) {
            Logger.debug("AppInstaller", "InstallStaging" + ("restore - restore failed because type is null - " + serializedString));
            return false;
        }

        // The keys map onto ApkInstallRequest fields as follows: KEY_FROM_DOWNLOAD_COMPLETED to
        // deleteAfterInstall, KEY_DISABLE_CHECK_SIGNATURE to silent, KEY_DISABLE_SILENT_INSTALL to
        // retry, KEY_INSTALL_NUMBER to priority and KEY_FROM_XPK_INSTALL_TASK to showDialog.
        // Changing a writer means changing this mapping too.
        if (KEY_TYPE_INSTALL_APK.equals(type)) {
            // Stays null unless a path is present; a null here sends the branch to the failure log
            // below.
            ApkInstallRequest apkInstallHelper = null;
            String path = jsonObject.optString(KEY_PACKAGE_PATH);
            if (path != null) {
                DownloadCache downloadCache = null;
                // downloadCache stays null when the nested object or its package name is absent;
                // the request is still built and installed without it.
                JSONObject downloadInfoJson = jsonObject.optJSONObject(KEY_DOWNLOAD_INFO);
                if (downloadInfoJson != null) {
                    String packageName = downloadInfoJson.optString(KEY_PACKAGE_NAME);
                    int versionCode = downloadInfoJson.optInt(KEY_VERSION_CODE);
                    if (packageName != null) {
                        downloadCache = DownloadCache.loadCache(contextWrapper, packageName, versionCode);
                    }
                }
                boolean deleteAfterInstall = jsonObject.optBoolean(KEY_FROM_DOWNLOAD_COMPLETED);
                boolean silent = jsonObject.optBoolean(KEY_DISABLE_CHECK_SIGNATURE);
                String appName = jsonObject.optString(KEY_APP_NAME);
                boolean retry = jsonObject.optBoolean(KEY_DISABLE_SILENT_INSTALL);
                String id = jsonObject.optString(KEY_ID);
                // optInt and optBoolean fall back to 0 and false when a key is missing, so a
                // string without KEY_INSTALL_NUMBER restores with priority 0.
                int number = jsonObject.optInt(KEY_INSTALL_NUMBER);
                boolean showDialog = jsonObject.optBoolean(KEY_FROM_XPK_INSTALL_TASK);
                apkInstallHelper = InstallManager.getInstance().createApkInstall(path);
                apkInstallHelper.taskKey = id;
                apkInstallHelper.cache = downloadCache;
                apkInstallHelper.deleteAfterInstall = deleteAfterInstall;
                apkInstallHelper.silent = silent;
                apkInstallHelper.retry = retry;
                apkInstallHelper.priority = number;
                apkInstallHelper.appName = appName;
                apkInstallHelper.showDialog = showDialog;
            }
            if (apkInstallHelper != null) {
                // Starts the install with the caller's context; its outcome is not checked here.
                apkInstallHelper.install(contextWrapper);
                return true;
            } else {
                Logger.debug("AppInstaller", "InstallStaging" + ("restore - restore failed because parse parse ApkInstallRequest failed - " + serializedString));
                return false;
            }
        } else if (KEY_TYPE_INSTALL_XPK.equals(type)) {
            XpkInstallHelper xpkInstallHelper = null;
            String path = jsonObject.optString(KEY_PACKAGE_PATH);
            if (path != null) {
                DownloadCache downloadCache = null;
                JSONObject downloadInfoJson = jsonObject.optJSONObject(KEY_DOWNLOAD_INFO);
                if (downloadInfoJson != null) {
                    String packageName = downloadInfoJson.optString(KEY_PACKAGE_NAME);
                    int versionCode = downloadInfoJson.optInt(KEY_VERSION_CODE);
                    if (packageName != null) {
                        downloadCache = DownloadCache.loadCache(contextWrapper, packageName, versionCode);
                    }
                }
                // KEY_DISABLE_SILENT_INSTALL and KEY_FROM_XPK_INSTALL_TASK are not read on this
                // branch.
                boolean fromDownloadCompleted = jsonObject.optBoolean(KEY_FROM_DOWNLOAD_COMPLETED);
                boolean disableCheckSignature = jsonObject.optBoolean(KEY_DISABLE_CHECK_SIGNATURE);
                String appName = jsonObject.optString(KEY_APP_NAME);
                String id = jsonObject.optString(KEY_ID);
                int installNumber = jsonObject.optInt(KEY_INSTALL_NUMBER);
                xpkInstallHelper = InstallManager.getInstance().createXpkInstall(path);
                xpkInstallHelper.id = id;
                xpkInstallHelper.downloadCache = downloadCache;
                xpkInstallHelper.fromDownloadCompleted = fromDownloadCompleted;
                xpkInstallHelper.disableSignatureCheck = disableCheckSignature;
                xpkInstallHelper.installNumber = installNumber;
                xpkInstallHelper.appName = appName;
            }
            if (xpkInstallHelper != null) {
                // commit's boolean result is dropped. Restore reports true once commit has been
                // called, even if commit showed an error dialog or found a duplicate.
                xpkInstallHelper.commit(contextWrapper);
                return true;
            } else {
                Logger.debug("AppInstaller", "InstallStaging" + ("restore - restore failed because parse XpkInstallHelper failed - " + serializedString));
                return false;
            }
        } else {
            // Any tag other than the two constants ends here, an empty one included.
            Logger.debug("AppInstaller", "InstallStaging" + ("restore - restore failed because type unknown - " + serializedString));
            return false;
        }
    }
}
