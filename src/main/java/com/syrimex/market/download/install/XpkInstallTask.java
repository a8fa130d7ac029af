/*
 * Turns one XPK archive, a zip holding an APK entry and .obb data entries, into an app install.
 * run() checks and opens the archive, reads its manifest through XpkPackageInfo, checks free space
 * (possibly mounting storage from another volume), extracts the APK, checks its signature,
 * extracts the data files, and hands the APK to an ApkInstallRequest. Each stage returns null to
 * let the next one run, or an InstallResult that stops the chain; run() then picks the dialog and
 * statistics for that result. Identity fields are filled from the download cache, then the
 * manifest, then the extracted APK, and bytes written are counted in copiedBytes against
 * totalBytes.
 */
package com.syrimex.market.download.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.syrimex.market.R;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadedRecord;
import com.syrimex.market.download.DownloadedRecordDao;
import com.syrimex.market.download.increment.Md5Utils;
import com.syrimex.market.download.install.dialog.OpenDataDirMountNoRootDialog;
import com.syrimex.market.download.install.dialog.OpenDataDirMountRootedDialog;
import com.syrimex.market.download.install.dialog.ReinstallDialog;
import com.syrimex.market.download.install.obb.ObbDirMountManager;
import com.syrimex.market.log.LogFile;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.StackTraceUtil;
import com.syrimex.market.util.StorageUtils;
import com.syrimex.market.util.StringHelper;
import com.syrimex.market.util.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 一次XPK安装任务：解压XPK文件中的APK和数据包，然后交给APK安装流程。
 */
@SuppressWarnings("ThrowableInstanceNeverThrown")
public final class XpkInstallTask implements Runnable {
    /**
     * Lifecycle values held in status: enqueue sets WAITING, run sets CHECKING at its start,
     * DECOMPRESSING once every pre-check has passed, and FINISHED at its end whatever the outcome.
     */
    public static enum Status {
        WAITING,
        CHECKING,
        DECOMPRESSING,
        FINISHED
    }

    /**
     * Current lifecycle state, written only through setStatus and included in toString.
     */
    Status status;

    /**
     * Single listener that gets onAttached when checking starts and onDetached when run ends,
     * before the group listeners found through groupKey; null means no single listener.
     */
    XpkInstallListener callback;

    long spareSpace;

    /**
     * Display name for dialogs and log tags; the first non-null source wins: a value set before
     * run, then cacheData.appName, then the manifest label, then the label read from the extracted
     * APK.
     */
    String appLabel;
    /**
     * Set in stages: from cacheData, from the manifest only when there is no cacheData, and
     * finally from the parsed APK, so once the APK parses they describe the APK itself.
     */
    public String packageName;
    public int versionCode;
    private String versionName;

    /**
     * Set once, just before extraction starts, to the manifest's APK size plus data size;
     * copiedBytes grows by every chunk written to the APK and to each data file, so the two can be
     * compared for progress.
     */
    public long totalBytes;
    public long copiedBytes;//解压时累计已写入的字节数

    /**
     * Space figures handed to the low-space and mount dialogs: availableSpace is the free space on
     * whichever volume failed its check, requiredSpace is APK size plus data size plus
     * reservedSpace.
     */
    private long availableSpace;
    private long requiredSpace;
    private long reservedSpace;
    /**
     * Set by tryMount as soon as a mount is attempted, whether or not it succeeds; run reports
     * "mount" rather than "normal" in its stats when it is true.
     */
    private boolean mounted;

    /**
     * Archive path given to the constructor; the APK is written beside it unless the space check
     * moves it to another volume.
     */
    String xpkPath;
    /**
     * Key under which the download session holds the group listeners for this task.
     */
    String groupKey;

    /**
     * Counts remindFailedByMd5 calls on this task where the file MD5 matched the stored one; from
     * the second such call the feedback dialog is shown instead of the detail dialog.
     */
    int md5PassCount;
    private InstallResult result;
    /**
     * Read at the start of run and after every chunk read in writeToDestination; once true,
     * copying stops and the current stage returns CANCEL.
     */
    private boolean canceled;

    /**
     * Download cache entry for this package, or null; when present its package and version are
     * used first, its state is updated as the task moves on, and it may be removed when no
     * download record matches it.
     */
    DownloadCache cacheData;
    private Md5CheckResult md5CheckResult;
    /**
     * When true the extracted APK's signature is compared with nothing and the signature stage is
     * skipped.
     */
    boolean skipSignatureCheck;
    /**
     * Passed unchanged to the install request as its deleteAfterInstall flag.
     */
    boolean retainApk;
    /**
     * Computed file MD5 and stored MD5; both, like md5CheckResult, are set only by
     * remindFailedByMd5 and only feed the failure stats.
     */
    private String fileMd5;
    private String cacheMd5;

    /**
     * apkFile is derived from xpkFile in run and may be moved to another volume by the space
     * check; zipFile is set only after checkXpkFile accepts the archive.
     */
    private File xpkFile;
    private File apkFile;
    private ZipFile zipFile;

    /**
     * Progress poster created when extraction starts; it is canceled once the data files have been
     * written.
     */
    private InstallProgressUpdater progressTask;

    Context context;
    /**
     * Manifest result stored by readXpkInfo; its sizes, data path and package name drive the space
     * check, mounting and data extraction.
     */
    private XpkPackageInfo xpkInfo;

    /**
     * Outcome of a task from the pre-checks through extraction and APK validation; run maps each
     * value to a dialog and a statistics event, and null stands for "keep going" rather than any
     * of these.
     */
    public enum DecompressResult {

        SUCCESS(false),
        CANCEL(false),

        /** 预检查阶段 */
        /** XPK文件不存在 */
        FILE_NOT_FOUND(false),
        /** 无法打开xpk文件 */
        CAN_NOT_OPEN_FILE(false),
        /** xpk文件已损坏(验证没通过) */
        INVALID_ZIP_FILE(false),
        /** xpk清单解析失败 */
        PARSE_MANIFEST_FAILURE(false),
        /** 创建APK目录失败 */
        CREATE_APK_SAVE_DIR_FAILURE(false),
        /** 创建APK文件失败 */
        CREATE_APK_FILE_FAILURE(false),
        /** 获取APK文件失败 */
        GET_APK_FROM_ZIP_FAILURE(false),
        /** 写入APK文件失败 */
        WRITE_APK_FAILURE(false),
        /** 创建数据包目录失败 */
        CREATE_DATA_PACKAGE_INNER_DIR_FAILURE(false),
        /** 创建数据包文件失败 */
        CREATE_DATA_PACKAGE_INNER_FILE_FAILURE(false),
        /** 获取数据包文件失败 */
        GET_DATA_PACKAGE_FROM_ZIP_FAILURE(false),
        /** 写入数据包文件失败 */
        WRITE_DATA_PACKAGE_FAILURE(false),
        /** 剩余空间不足 */
        NO_ENOUGH_STORAGE_SPACE_FOR_APK(false),
        NO_ENOUGH_STORAGE_SPACE_FOR_DATA_PACKAGE(false),
        /** 提醒开启挂载功能（已ROOT） */
        REMIND_OPEN_DATA_DIR_MOUNT_BY_ROOTED(true),
        REMIND_OPEN_DATA_DIR_MOUNT_BY_NOT_ROOT(false),
        /** 挂载失败 */
        MOUNT_DATA_DIR_FAILED(false),

        /** 解析APK包失败 */
        PARSE_PACKAGE_FAILED(false),
        /** 这里所说的签名是指XPK中的APK的签名,不是XPK文件的签名*/
        SIGNATURE_NOT_MATCH(true);

        /**
         * True for REMIND_OPEN_DATA_DIR_MOUNT_BY_ROOTED and SIGNATURE_NOT_MATCH only; every other
         * constant passes false.
         */
        private boolean canRestore;

        private DecompressResult(boolean canRestore) {
            this.canRestore = canRestore;
        }

        public final boolean isCanRestore() {
            return canRestore;
        }
    }

    /**
     * How the archive's MD5 compares with the one stored in the download record; remindFailedByMd5
     * tests GENERATE_FAILURE first, then NO_MD5, then decides between PASS and NO_PASS.
     */
    enum Md5CheckResult {
        NO_MD5,//本地没有存MD5
        PASS,//存了，判断相同
        NO_PASS,//存了，判断不相同
        GENERATE_FAILURE,//计算文件MD5出错
    }

    /**
     * Only context and path are set here; appLabel, cacheData, callback, groupKey,
     * skipSignatureCheck and retainApk keep their defaults unless the caller assigns them before
     * run.
     */
    XpkInstallTask(Context context, String xpkPath) {
        this.context = context;
        this.xpkPath = xpkPath;
    }

    /**
     * Runs the stages in order, then handles the single result; run ends with notifyFinished
     * whatever the result, so the cache entry is marked ready and onDetached is sent.
     */
    @Override
    public final void run() {
        // A task canceled before it starts skips notifyChecking and all file work, so apkFile
        // stays null and listeners get onDetached without an earlier onAttached.
        if(canceled) {
            result = InstallResult.of(DecompressResult.CANCEL, new Exception("\u4e0a\u6765\u5c31\u53d6\u6d88\u4e86"));
        }else {
            notifyChecking();
            //优先使用下载缓存中的应用信息
            if(cacheData !=null) {
                if (appLabel == null) {
                    appLabel = cacheData.appName;
                }
                packageName = cacheData.packageName;
                versionCode = cacheData.versionCode;
            }

            xpkFile = new File(xpkPath);
            // String.replace swaps every ".xpk" in the file name, so game.xpk in a folder gives
            // game.apk in the same folder.
            apkFile = new File(xpkFile.getParentFile(), xpkFile.getName().replace(".xpk", ".apk"));

            // Each stage returns null to let the next one run; the first non-null InstallResult
            // skips the rest and is handled after the nested blocks.
            result = checkXpkFile();
            if (result == null) {//文件还ok，那就继续解析操作
                // Manifest parsing needs the ZipFile kept by checkXpkFile, so it can only follow a
                // successful check.
                result = readXpkInfo();
                if (result == null) {
                    long dataSize = xpkInfo.dataSize;
                    long apkSize = xpkInfo.apkSize;
                    // 50 MiB (52428800 bytes) is kept free on top of the package sizes. Example:
                    // an 80,000,000-byte APK with 900,000,000 bytes of data gives requiredSpace =
                    // 1,032,428,800 bytes.
                    reservedSpace = 52428800L;//首先得预留一个空间
                    requiredSpace = apkSize + dataSize + reservedSpace;

                    // The APK's own volume is checked against the APK size alone; the reserve and
                    // data size only enter the data volume check further down.
                    long availableApkSpace = StorageUtils.getAvailableBytes(apkFile.getParentFile());
                    //看下剩余空间是否足够解压这个APK
                    if (availableApkSpace < apkSize) {
                        // apk所在磁盘不够时，我们才去找其他磁盘是否足够
                        String storageRoot = StorageUtils.findStorageDir(context, "Download", apkSize);
                        // Another volume with room under a Download folder is looked for only when
                        // the APK's volume is too small; if none is found the task fails and the
                        // dialog shows the APK volume's free space.
                        if (storageRoot == null) {
                            Logger.warn("AppInstaller", "XpkInstallTask - checkSpace - no enough storage space for apk - " + getLogTag());
                            StatFactory.createMetricEvent()
                                    .record(packageName, versionCode, "4610", "no enough storage space for apk")
                                    .submit(context);
                            availableSpace = availableApkSpace;
                            result = InstallResult.of(DecompressResult.NO_ENOUGH_STORAGE_SPACE_FOR_APK, new Exception("\u7a7a\u95f4\u4e0d\u8db3\uff0c\u65e0\u6cd5\u89e3\u538bAPK"));
                        } else {
                            // The APK is redirected to <storageRoot>/Download with the same file
                            // name; writing, installing, cleanup and the pending-info entry all
                            // use this new path from here on.
                            File apkFileIfChange = new File(storageRoot + File.separator + "Download", apkFile.getName());
                            Logger.warn("AppInstaller", "XpkInstallTask - checkSpace - apk decompress location change form "
                                    + apkFile.getPath() + " to " + apkFileIfChange.getPath() + " - " + getLogTag());
                            // 当其他磁盘满足的时候,我们直接重定向apk的路径
                            apkFile = apkFileIfChange;
                        }
                    }

                    if (result == null) {
                        // 我们直接判断obb文件是否在所在磁盘足够了
                        File dataParentDir = new File(xpkInfo.dataPath);
                        long availableDataSpace = StorageUtils.getAvailableBytes(dataParentDir);
                        if (availableDataSpace < requiredSpace) {//如果obb的剩余空间不够了，那么我们就尝试进行挂载obb的方案
                            Logger.warn("AppInstaller", "XpkInstallTask - checkSpace - no enough storage space for data package - " + getLogTag());
                            StatFactory.createMetricEvent()
                                    .record(packageName, versionCode, "4611", "no enough storage space for data")
                                    .submit(context);

                            int mountResult = tryMount();//返回1表示挂载成功，-1表示挂载失败，2表示挂载功能未开启，0表示未挂载
                            // After a successful mount the free space is read again at the same
                            // path; if it is still below requiredSpace the task fails with that
                            // new figure, otherwise the check passes.
                            if (mountResult == 1) {
                                availableDataSpace = StorageUtils.getAvailableBytes(dataParentDir);
                                if(availableDataSpace >= requiredSpace) {
                                    Logger.debug("AppInstaller", "XpkInstallTask - checkSpace - after mounting space enough - " + getLogTag());
                                }else {
                                    Logger.warn("AppInstaller", "XpkInstallTask - checkSpace - after mount is not enough space - " + getLogTag());
                                    availableSpace = availableDataSpace;
                                    result = InstallResult.of(DecompressResult.NO_ENOUGH_STORAGE_SPACE_FOR_DATA_PACKAGE,
                                            new Exception("\u7a7a\u95f4\u4e0d\u8db3\uff0c\u65e0\u6cd5\u89e3\u538b\u6570\u636e\u5305"));
                                }
                            } else if (mountResult == -1) {
                                // A failed mount attempt gives MOUNT_DATA_DIR_FAILED, whose dialog
                                // carries the serialized task.
                                StatFactory.createMetricEvent()
                                        .record(packageName, versionCode, "4612", null)
                                        .submit(context);
                                result = InstallResult.of(DecompressResult.MOUNT_DATA_DIR_FAILED, new Exception("\u6302\u8f7d\u6570\u636e\u5305\u5931\u8d25"));
                            } else if (mountResult == 2) {
                                availableSpace = availableDataSpace;
                                if (AppInstallUtils.hasSuBinary()) {
                                    result = InstallResult.of(DecompressResult.REMIND_OPEN_DATA_DIR_MOUNT_BY_ROOTED, new Exception("\u63d0\u9192\u5f00\u542f\u6302\u8f7d\u529f\u80fd\uff08\u5df2ROOT\uff09"));
                                } else {
                                    result = InstallResult.of(DecompressResult.REMIND_OPEN_DATA_DIR_MOUNT_BY_NOT_ROOT, new Exception("\u63d0\u9192\u5f00\u542f\u6302\u8f7d\u529f\u80fd\uff08\u672aROOT\uff09"));
                                }
                            } else {
                                // 0 covers an old Android version, a path already mounted, or no
                                // other volume with room; each is reported as plain lack of space
                                // for the data package.
                                availableSpace = availableDataSpace;
                                result = InstallResult.of(DecompressResult.NO_ENOUGH_STORAGE_SPACE_FOR_DATA_PACKAGE, new Exception("\u7a7a\u95f4\u4e0d\u8db3\uff0c\u65e0\u6cd5\u89e3\u538b\u6570\u636e\u5305"));
                            }
                        }
                    }

                    if (result == null) {// 提前检查都通过了之后，再去拆包
                        // DECOMPRESSING is only reached after every check has passed, so a failed
                        // check goes straight from CHECKING to FINISHED.
                        notifyDecompressing();

                        totalBytes = apkSize + dataSize;//这里的总大小包含APK和obb

                        // The updater is given this task and posted on its own handler; it is
                        // canceled below only when both extraction stages succeed.
                        progressTask = new InstallProgressUpdater(context, this);
                        progressTask.handler.post(progressTask);

                        // 生成apk
                        result = decompressApk(xpkInfo, zipFile);

                        if (result == null) {// 解压APK成功,开始检查合法性
                            PackageManager packageManager = context.getPackageManager();
                            // Parses the APK file just written; a null result means it cannot be
                            // parsed and ends the task with PARSE_PACKAGE_FAILED before any data
                            // file is written.
                            PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_META_DATA);
                            if (packageArchiveInfo == null) {
                                StatFactory.createMetricEvent()
                                        .record(packageName, versionCode, "4616", null)
                                        .submit(context);
                                Logger.warn("AppInstaller", "XpkInstallTask - invalidationApk - parse package failed - " + getLogTag());
                                result = InstallResult.of(DecompressResult.PARSE_PACKAGE_FAILED, new Exception("parse package failed"));
                            } else {
                                //下面是确认一下这个包名和版本号等
                                ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
                                // From here on package name and versions come from the APK itself,
                                // overriding the cache and manifest values.
                                this.packageName = applicationInfo.packageName;
                                this.versionCode = packageArchiveInfo.versionCode;
                                this.versionName = packageArchiveInfo.versionName;

                                // getPackageArchiveInfo leaves the ApplicationInfo source paths
                                // unset, and loadLabel needs them to read the label from the APK's
                                // resources.
                                applicationInfo.sourceDir = apkFile.getPath();
                                applicationInfo.publicSourceDir = apkFile.getPath();
                                String apkAppName = applicationInfo.loadLabel(packageManager).toString();
                                if (appLabel == null) {
                                    appLabel = apkAppName;
                                }

                                Logger.debug("AppInstaller", "XpkInstallTask - invalidationApk - read apk info success - " + getLogTag());

                                // Only NOT_MATCH fails the task; when a signature cannot be read,
                                // or the result is unknown, the check just logs and the install
                                // goes on.
                                if (skipSignatureCheck) {
                                    Logger.debug("AppInstaller", "XpkInstallTask - invalidationApk - disable check signature - " + getLogTag());
                                } else {
                                    // 下载历史给出确定结论时，不再按已安装的包检查签名
                                    boolean checkedByHistory = false;
                                    // The first check uses the download cache's package name;
                                    // UNINSTALLED, MATCH and NOT_MATCH settle it, while a failed
                                    // history lookup or an unknown value falls through to the
                                    // package-based check below.
                                    if (cacheData != null) {
                                        AppInstallUtils.CheckSignatureResult checkSignatureResult = AppInstallUtils.checkSignature(context, cacheData.packageName, apkFile.getPath());

                                        if (checkSignatureResult == AppInstallUtils.CheckSignatureResult.UNINSTALLED) {
                                            Logger.debug("AppInstaller", "XpkInstallTask - invalidationApk - fromDownloadHistory - uninstalled don't need check signature - " + getLogTag());
                                            checkedByHistory = true;
                                        } else if (checkSignatureResult == AppInstallUtils.CheckSignatureResult.MATCH) {
                                            Logger.debug("AppInstaller", "XpkInstallTask - invalidationApk - fromDownloadHistory - signature match - " + getLogTag());
                                            checkedByHistory = true;
                                        } else if (checkSignatureResult == AppInstallUtils.CheckSignatureResult.NOT_MATCH) {
                                            Logger.warn("AppInstaller", "XpkInstallTask - invalidationApk - fromDownloadHistory - signature not match - " + getLogTag());
                                            StatFactory.createEventBuilderWithParam("xpk_function_ralated", "update_xpk_signature_conflict", "success").send(context);//签名冲突的数据
                                            StatFactory.createMetricEvent()
                                                    .record(packageName, versionCode, "4604", 200, null)
                                                    .submit(context);
                                            result = InstallResult.of(DecompressResult.SIGNATURE_NOT_MATCH, new Exception("signature not match"));
                                            checkedByHistory = true;
                                        } else if (checkSignatureResult == AppInstallUtils.CheckSignatureResult.GET_SIGNATURE_FAILED_FROM_DOWNLOAD_HISTORY) {
                                            Logger.warn("AppInstaller", "XpkInstallTask - invalidationApk - fromDownloadHistory - get signature failed from download history - " + getLogTag());
                                        } else {
                                            Logger.warn("AppInstaller", "XpkInstallTask - invalidationApk - fromDownloadHistory - check signature result unknown - " + getLogTag());
                                        }
                                    }

                                    // The second check compares the APK with the installed package
                                    // named by the APK's own package name.
                                    if (!checkedByHistory) {
                                        AppInstallUtils.CheckSignatureByPackageResult checkSignatureResult
                                                = AppInstallUtils.checkSignatureByPackage(context, apkFile.getPath(), packageName);

                                        if (checkSignatureResult == AppInstallUtils.CheckSignatureByPackageResult.UNINSTALLED) {
                                            Logger.debug("AppInstaller", "XpkInstallTask - invalidationApk - uninstalled don't need check signature - " + getLogTag());
                                        } else if (checkSignatureResult == AppInstallUtils.CheckSignatureByPackageResult.MATCH) {
                                            Logger.debug("AppInstaller", "XpkInstallTask - invalidationApk - signature match - " + getLogTag());
                                        } else if (checkSignatureResult == AppInstallUtils.CheckSignatureByPackageResult.NOT_MATCH) {
                                            Logger.warn("AppInstaller", "XpkInstallTask - invalidationApk - signature not match - " + getLogTag());
                                            StatFactory.createEventBuilderWithParam("xpk_function_ralated", "update_xpk_signature_conflict", "success").send(context);//签名冲突的数据
                                            StatFactory.createMetricEvent()
                                                    .record(packageName, versionCode, "4604", 200, null)
                                                    .submit(context);
                                            result = InstallResult.of(DecompressResult.SIGNATURE_NOT_MATCH, new Exception("signature not match"));
                                        } else if (checkSignatureResult == AppInstallUtils.CheckSignatureByPackageResult.GET_SIGNATURE_FAILED_FROM_INSTALLED_PACKAGE) {
                                            Logger.warn("AppInstaller", "XpkInstallTask - invalidationApk - get signature failed from installed package - " + getLogTag());
                                        } else if (checkSignatureResult == AppInstallUtils.CheckSignatureByPackageResult.GET_SIGNATURE_FAILED_FROM_NEW_PACKAGE) {
                                            Logger.warn("AppInstaller", "XpkInstallTask - invalidationApk - get signature failed from new package - " + getLogTag());
                                        } else {
                                            Logger.warn("AppInstaller", "XpkInstallTask - invalidationApk - check signature result unknown - " + getLogTag());
                                        }
                                    }
                                }
                            }
                        }

                        if (result == null) {
                            // Data files are written only after the APK passed parsing and the
                            // signature stage, so a rejected APK leaves no new data files from
                            // this run.
                            result = decompressDataPacket(xpkInfo, zipFile);

                            if (result == null) {
                                if (progressTask != null) {
                                    progressTask.cancel();
                                }
                                // Success carries no exception, so error stays null.
                                result = new InstallResult();
                                result.result = DecompressResult.SUCCESS;
                            }
                        }
                    }
                }
            }
        }

        // Success path: record stats, remember where the APK lives, then start the APK install.
        if (result.result == DecompressResult.SUCCESS) {
            // The archive size is appended to the log tag only if the archive still exists.
            File xpkFileTemp = new File(xpkPath);
            String appInfo;
            if (xpkFileTemp.exists()) {
                appInfo = getLogTag() + xpkFileTemp.length();
            } else {
                appInfo = getLogTag();
            }
            // This local fileMd5 hides the field; it is read from the download record, with "no
            // have" when none is stored.
            String fileMd5 = DownloadedRecordDao.getMd5OrDefault(context, packageName, versionCode, "no have");

            StatFactory.createEventBuilder("xpk_decompression_stat")
                    .put("DecompressSuccess", mounted ? "mount" : "normal")
                    .setLogFile(LogFile.XPK_INSTALL)
                    .put("appInfo", appInfo)
                    .put("md5Info", fileMd5)
                    .put("DecompressSuccess", mounted ? "mount" : "normal")
                    .submit(context);

            // 记录这个包在本地的地址
            BindManager bindManager = InstallManager.getInstance().bindManager;
            String apkPath = apkFile.getPath();
            // pendingInfo maps "package:versionCode" to the APK path, for example
            // com.example.game:42 to /sdcard/Download/game.apk; the map is created on first use,
            // and an entry is added only with a package name and a version code above 0.
            if (packageName != null && versionCode > 0 && apkPath != null) {
                if (bindManager.pendingInfo == null) {
                    bindManager.pendingInfo = new HashMap<>();
                }
                bindManager.pendingInfo.put(packageName + ":" + versionCode, apkPath);
            } else {
                // Bad identity values only print a stack trace; the install below still starts.
                new IllegalArgumentException("param error: packageName=" + packageName + "; versionCode=" + versionCode
                        + "; packagePath=" + apkPath).printStackTrace();
            }

            //在完成挂载和解压缩操作后,安装流程开始
            ApkInstallRequest apkInstall = InstallManager.getInstance().createApkInstall(apkFile.getPath());
            // The request is marked silent with a dialog and tagged with the cache entry and the
            // label gathered earlier.
            apkInstall.cache = cacheData;
            apkInstall.deleteAfterInstall = retainApk;
            apkInstall.silent = true;
            apkInstall.appName = appLabel;
            apkInstall.showDialog = true;
            apkInstall.install(context);
        } else if (result.result == DecompressResult.CANCEL) {
            Logger.warn("AppInstaller", "XpkInstallTask - run - canceled - " + getLogTag());

            // On cancel only the APK file is removed; data files already written by
            // decompressDataPacket stay in place.
            if (apkFile != null && apkFile.exists() && !apkFile.delete()) {
                Log.e("AppInstaller", "XpkInstallTask - processCancel - delete apk file failed: " + apkFile.getPath());
            }

            StatFactory.createEventBuilder("xpk_decompression_stat")
                    .put("DecompressCancel", mounted ? "mount" : "normal")
                    .setLogFile(LogFile.XPK_INSTALL)
                    .put("DecompressCancel", mounted ? "mount" : "normal")
                    .submit(context);
        } else {
            // Every failure removes the extracted APK before its dialog, whichever stage failed.
            if (apkFile != null && apkFile.exists() && !apkFile.delete()) {
                Log.e("AppInstaller", "XpkInstallTask - processFailed - delete apk file failed: " + apkFile.getPath());
            }

            DownloadedRecord downloadedRecord = null;
            // Each failure picks its own dialog; the zip-read failures share remindFailedByMd5,
            // which first checks whether the archive still matches its stored MD5.
            switch (result.result) {
                case FILE_NOT_FOUND:
                    // A cache entry with no matching download record is removed and
                    // PACKAGE_STATUS_CHANGED is broadcast.
                    if (cacheData != null) {
                        downloadedRecord = DownloadedRecordDao.findByPackageAndVersion(context, cacheData.packageName, cacheData.versionCode);
                        if (downloadedRecord == null) {
                            Logger.debug("AppInstaller", "XpkInstallTask - processFailed\uff08FILE_NOT_FOUND\uff09 - download app cache info and download history not match: " + getLogTag());

                            StatFactory.createMetricEvent()
                                    .record(packageName, versionCode, "4603", 200, null)
                                    .submit(context);
                            DownloadCache.removeCache(context, cacheData.packageName, cacheData.versionCode);
                            context.sendBroadcast(new Intent("com.syrimex.market.PACKAGE_STATUS_CHANGED"));
                        }
                    }
                    // Dialog choice falls from a redownload offer when a record exists, to a
                    // detail prompt when a package name is known, to a plain tip.
                    if (downloadedRecord != null) {
                        StatFactory.createEventBuilderWithParam("download_manager_click_redownload", "redownlaod_show", "redownlaod_show").send(context);
                        InstallDialogs.showNoPackageError(context, downloadedRecord.toAppInfo(), appLabel, Boolean.FALSE);
                        // This branch and the next call installCallbacks.await() after their
                        // dialog; the plain tip does not.
                        InstallManager.getInstance().installCallbacks.await();
                    } else if (!TextUtils.isEmpty(packageName)){
                        //没有数据记录，但是有包名，提示反馈问题
                        InstallDialogs.showNoPackageDetail(context, packageName, appLabel, Boolean.FALSE);
                        InstallManager.getInstance().installCallbacks.await();
                    } else{
                        //完全没有任何记录
                        InstallDialogs.showNoPackageTip(context, appLabel, Boolean.FALSE);
                    }
                    break;
                // Open, validity and manifest failures, like GET_APK_FROM_ZIP_FAILURE and
                // GET_DATA_PACKAGE_FROM_ZIP_FAILURE, go through the MD5 comparison.
                case CAN_NOT_OPEN_FILE:
                    remindFailedByMd5();
                    break;
                case INVALID_ZIP_FILE:
                    remindFailedByMd5();
                    break;
                case PARSE_MANIFEST_FAILURE:
                    remindFailedByMd5();
                    break;
                case CREATE_APK_SAVE_DIR_FAILURE:
                    InstallDialogs.showCreateFileError(context, appLabel);
                    break;
                case CREATE_APK_FILE_FAILURE:
                    InstallDialogs.showCreateFileErrorTip(context, appLabel);
                    break;
                case GET_APK_FROM_ZIP_FAILURE:
                    remindFailedByMd5();
                    break;
                case WRITE_APK_FAILURE:
                    InstallDialogs.showWriteFileError(context, appLabel);
                    break;
                case CREATE_DATA_PACKAGE_INNER_DIR_FAILURE:
                    InstallDialogs.showCreateFileError(context, appLabel);
                    break;
                case CREATE_DATA_PACKAGE_INNER_FILE_FAILURE:
                    InstallDialogs.showCreateFileErrorTip(context, appLabel);
                    break;
                case GET_DATA_PACKAGE_FROM_ZIP_FAILURE:
                    remindFailedByMd5();
                    break;
                case WRITE_DATA_PACKAGE_FAILURE:
                    InstallDialogs.showWriteFileError(context, appLabel);
                    break;
                // Both space failures use one dialog with requiredSpace, the 50 MiB reserve and
                // the free space captured by whichever check failed.
                case NO_ENOUGH_STORAGE_SPACE_FOR_APK:
                    InstallDialogs.showTimingDialog(context, appLabel, requiredSpace, reservedSpace, availableSpace);
                    break;
                case NO_ENOUGH_STORAGE_SPACE_FOR_DATA_PACKAGE:
                    InstallDialogs.showTimingDialog(context, appLabel, requiredSpace, reservedSpace, availableSpace);
                    break;
                case MOUNT_DATA_DIR_FAILED: {
                    // The dialog carries the task serialized by InstallStateSerializer; the label
                    // is wrapped in brackets only when known, else left empty.
                    String taskJson = InstallStateSerializer.toJsonXpkTask(this);
                    String labelText = appLabel != null ? "\u3010" + appLabel + "\u3011" : "";
                    ReinstallDialog dialog = new ReinstallDialog();
                    dialog.title = context.getString(R.string.title_dialogInstall_installError, InstallDialogs.getFileTypeLabel(false));
                    dialog.message = context.getString(R.string.message_dialogInstall_ObbMountError, labelText);
                    dialog.installStashInfo = taskJson;
                    dialog.show(context);
                    InstallManager.getInstance().installCallbacks.await();
                    break;
                }
                case REMIND_OPEN_DATA_DIR_MOUNT_BY_ROOTED: {
                    // The rooted reminder carries the serialized task; the non-root reminder in
                    // the next case is built without it.
                    String taskJson = InstallStateSerializer.toJsonXpkTask(this);
                    OpenDataDirMountRootedDialog dialog = new OpenDataDirMountRootedDialog();
                    dialog.packageSize = requiredSpace;
                    dialog.installStashInfo = taskJson;
                    dialog.appName = appLabel;
                    dialog.saveSize = reservedSpace;
                    dialog.remainingSize = availableSpace;
                    dialog.show(context);
                    InstallManager.getInstance().installCallbacks.await();
                    break;
                }
                case REMIND_OPEN_DATA_DIR_MOUNT_BY_NOT_ROOT: {
                    OpenDataDirMountNoRootDialog dialog = new OpenDataDirMountNoRootDialog();
                    dialog.packageSize = requiredSpace;
                    dialog.appName = appLabel;
                    dialog.saveSize = reservedSpace;
                    dialog.remainingSize = availableSpace;
                    dialog.show(context);
                    InstallManager.getInstance().installCallbacks.await();
                    break;
                }
                // Same record lookup and dialog fall-through as FILE_NOT_FOUND, but with its own
                // metric values and no installCallbacks.await() afterwards.
                case PARSE_PACKAGE_FAILED:
                    if (cacheData != null) {
                        downloadedRecord = DownloadedRecordDao.findByPackageAndVersion(context, cacheData.packageName, cacheData.versionCode);
                        if (downloadedRecord == null) {
                            Logger.debug("AppInstaller", "XpkInstallTask - processFailed\uff08PARSE_PACKAGE_FAILED\uff09 - download app cache info and download history not match: " + getLogTag());

                            StatFactory.createMetricEvent()
                                    .record(packageName, versionCode, "3211", 106, null)
                                    .submit(context);
                            DownloadCache.removeCache(context, cacheData.packageName, cacheData.versionCode);
                            context.sendBroadcast(new Intent("com.syrimex.market.PACKAGE_STATUS_CHANGED"));
                        }
                    }
                    if (downloadedRecord != null) {
                        InstallDialogs.showParseErrorRedownload(context, downloadedRecord.toAppInfo(), appLabel, false);
                    } else if (!TextUtils.isEmpty(packageName)){
                        //没有数据记录，但是有包名，提示反馈问题
                        InstallDialogs.showParseErrorDetail(context, packageName, appLabel, false);
                    } else{
                        //完全没有任何记录
                        InstallDialogs.showParseErrorDialog(context, appLabel, false);
                    }
                    break;

                case SIGNATURE_NOT_MATCH:
                    // The option dialog gets the package name and the serialized task.
                    InstallDialogs.showOptionDialog(context, appLabel, packageName, InstallStateSerializer.toJsonXpkTask(this));
                    InstallManager.getInstance().installCallbacks.await();
                    break;
                default:
                    break;
            }

            // The result's exception message becomes the failure code in the stats, or "unknown"
            // when the result has no exception.
            String errorCode = "unknown";
            if (result.error != null) {
                errorCode = result.error.getMessage();
            }

            String md5Info = "";
            // md5CheckResult is set only by remindFailedByMd5; for other failures the else branch
            // logs the two MD5 fields, which are also set only there.
            if (md5CheckResult != null) {
                md5Info = md5CheckResult.name();
            } else {
                md5Info = "REQUIRE_NO=" + cacheMd5 + " VS " + fileMd5;
            }

            StatFactory.createEventBuilder("xpk_decompress_fail")
                    .put("normal", errorCode)
                    .setLogFile(LogFile.XPK_INSTALL)
                    .put("appInfo", getLogTag())
                    .put("md5Info", md5Info)
                    .put("normal", errorCode)
                    .submit(context);
        }

        result.result.isCanRestore();

        notifyFinished();
    }

    /** 预检查阶段 */
    private InstallResult checkXpkFile() {
        //xpk文件不存在
        if (!xpkFile.exists()) {
            // The metric is recorded with no package name and version 0.
            Logger.warn("AppInstaller", "XpkInstallTask - invalidationXpk - package not found - " + getLogTag());
            StatFactory.createMetricEvent()
                    .record(null, 0, "4602", 200, "file not found:" + xpkFile.getPath())//源文件不存在的情况
                    .submit(context);
            return InstallResult.of(DecompressResult.FILE_NOT_FOUND, new Exception("XPK\u6587\u4ef6\u627e\u4e0d\u5230\u4e86"));
        } else {//文件存在，检查这个文件有没有被损坏

            // A failure to open with zip4j is CAN_NOT_OPEN_FILE; a file that opens but fails
            // isValidZipFile is INVALID_ZIP_FILE.
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(xpkFile);
            } catch (ZipException e) {
                e.printStackTrace();
                Logger.warn("AppInstaller", "XpkInstallTask - invalidationXpk - zip file open exception - " + getLogTag());
                StatFactory.createMetricEvent()
                        .record(packageName, versionCode, "4605", StackTraceUtil.stackTraceToString(e))
                        .submit(context);

                return InstallResult.of(DecompressResult.CAN_NOT_OPEN_FILE, new Exception("\u6253\u5f00XPK\u6587\u4ef6\u5931\u8d25\uff08" + e.getMessage() + "\uff09"));
            }

            // A charset failure is only printed; the validity check still runs.
            try {
                zipFile.setFileNameCharset("UTF-8");
            } catch (ZipException e) {
                e.printStackTrace();
            }
            if (!zipFile.isValidZipFile()) {// 判断xpk文件不是个正常的zip文件
                Logger.warn("AppInstaller", "XpkInstallTask - invalidationXpk - invalid zip fie - " + getLogTag());
                StatFactory.createMetricEvent()
                        .record(packageName, versionCode, "4606", "zip file is invalid:" + zipFile.getFile().getPath())
                        .submit(context);
                return InstallResult.of(DecompressResult.INVALID_ZIP_FILE, new Exception("ZIP\u9a8c\u8bc1\u672a\u901a\u8fc7"));
            }

            // The open ZipFile is stored only on success; readXpkInfo and both extraction steps
            // read from it.
            this.zipFile = zipFile;
            return null;
        }
    }

    /** 预检查阶段:读取xpk文件 */
    private InstallResult readXpkInfo() {
        XpkPackageInfo xpkInfo = null;
        // Any of the three exception types ends the task; a ZipException whose message mentions
        // "file does not exist" is reported as FILE_NOT_FOUND, every other failure as
        // PARSE_MANIFEST_FAILURE.
        try {
            xpkInfo = XpkPackageInfo.parse(context, zipFile);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Logger.warn("AppInstaller", "XpkInstallTask - readXpkInfo - xml parse exception - " + getLogTag());
            return InstallResult.of(DecompressResult.PARSE_MANIFEST_FAILURE, new Exception("\u89e3\u6790\u6e05\u5355\u6587\u4ef6\u5931\u8d25\uff08XmlPullParserException\uff1a" + e.getMessage() + "\uff09"));
        } catch (IOException e) {
            e.printStackTrace();
            Logger.warn("AppInstaller", "XpkInstallTask - readXpkInfo - io exception - " + getLogTag());
            return InstallResult.of(DecompressResult.PARSE_MANIFEST_FAILURE, new Exception("\u89e3\u6790\u6e05\u5355\u6587\u4ef6\u5931\u8d25\uff08IOException\uff1a" + e.getMessage() + "\uff09"));
        } catch (ZipException e) {
            e.printStackTrace();
            String errMsg = e.getMessage();
            DecompressResult decompressResult;
            if (errMsg != null && errMsg.contains("file does not exist")) {
                errMsg = "xpk file does not exist";
                Logger.warn("AppInstaller", "XpkInstallTask - readXpkInfo - file does not exist - " + getLogTag());
                decompressResult = DecompressResult.FILE_NOT_FOUND;
            } else {
                Logger.warn("AppInstaller", "XpkInstallTask - readXpkInfo - parse manifest file failed - " + getLogTag());
                decompressResult = DecompressResult.PARSE_MANIFEST_FAILURE;
            }
            return InstallResult.of(decompressResult, new Exception("\u89e3\u6790\u6e05\u5355\u6587\u4ef6\u5931\u8d25\uff08ZipException\uff1a" + errMsg + "\uff09"));
        }
        // A null parse result is treated like a malformed manifest.
        if (xpkInfo == null) {
            Logger.warn("AppInstaller", "XpkInstallTask - readXpkInfo - xpkInfo is null - " + getLogTag());
            return InstallResult.of(DecompressResult.PARSE_MANIFEST_FAILURE, new Exception("parse result is null"));
        } else {
            if (appLabel  == null) {
                this.appLabel = xpkInfo.label;
            }

            if (cacheData == null) {//获取不到这个下载信息，那就用xpk文件本身的包信息
                packageName = xpkInfo.packageName;
                versionName = xpkInfo.versionName;
                versionCode = xpkInfo.versionCode;
            }
            // Stored only on success, because run reads xpkInfo's sizes right after this returns
            // null.
            this.xpkInfo = xpkInfo;
            return null;
        }
    }

    /** 这里是解压缩xpk文件中的apk */
    private InstallResult decompressApk(XpkPackageInfo xpkInfo, ZipFile zipFile) {
        // Takes the first header whose name ends in ".apk", in the zip's header order; only when
        // there are no headers at all is "application.apk" asked for by name.
        try {
            // 解压APK
            InputStream apkInputStream = null;

            // 取zip中第一个.apk文件，zip中没有文件列表时取application.apk
            List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
            if (fileHeaderList == null || fileHeaderList.size() <= 0) {
                apkInputStream = zipFile.getInputStream(zipFile.getFileHeader("application.apk"));
            }else {
                for(FileHeader fileHeader : fileHeaderList) {
                    if(fileHeader != null && fileHeader.getFileName().endsWith(".apk")) {
                        apkInputStream = zipFile.getInputStream(fileHeader);
                        break;
                    }
                }
            }

            // A missing APK entry becomes a ZipException so it follows the zip-read failure path
            // and gives GET_APK_FROM_ZIP_FAILURE.
            if (apkInputStream == null) {
                throw new ZipException("no apk entry in zip file");
            }

            // The entry stream is closed whether the write succeeds, fails or is canceled; close
            // errors are only printed.
            try {
                writeToDestination(apkInputStream, apkFile);
                return null;
            }
            finally {
                if (apkInputStream != null) {
                    try {
                        apkInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileUtil.UnableCreateFileException e) {
            // File and folder creation failures both return CREATE_APK_FILE_FAILURE with the same
            // metric; only the exception text differs.
            e.printStackTrace();
            Logger.warn("AppInstaller", "XpkInstallTask - decompressApk - create file failure exception - " + getLogTag());
            StatFactory.createMetricEvent()
                    .record(xpkInfo.packageName, xpkInfo.versionCode, "4613", "create apk file failed:" + apkFile.getPath())
                    .submit(context);
            return InstallResult.of(DecompressResult.CREATE_APK_FILE_FAILURE, new Exception("\u89e3\u538bAPK\u65f6\u521b\u5efaAPK\u6587\u4ef6\u5931\u8d25"));
        } catch (FileUtil.UnableCreateDirException e) {
            e.printStackTrace();
            Logger.warn("AppInstaller", "XpkInstallTask - decompressApk - create dir failure exception - " + getLogTag());
            StatFactory.createMetricEvent()
                    .record(xpkInfo.packageName, xpkInfo.versionCode, "4613", "create apk file failed:" + apkFile.getPath())
                    .submit(context);
            return InstallResult.of(DecompressResult.CREATE_APK_FILE_FAILURE, new Exception("\u89e3\u538bAPK\u65f6\u521b\u5efaAPK\u6587\u4ef6\u5939\u5931\u8d25"));
        } catch (ZipException e) {// 这是zip4j操作出现的一些异常情况
            // zip4j errors give GET_APK_FROM_ZIP_FAILURE unless the message says the zip file does
            // not exist, which maps to FILE_NOT_FOUND.
            e.printStackTrace();
            StatFactory.createMetricEvent()
                    .record(xpkInfo.packageName, xpkInfo.versionCode, "4614", StackTraceUtil.stackTraceToString(e))
                    .submit(context);

            String errMsg = e.getMessage();
            DecompressResult decompressResult;
            if (errMsg != null && errMsg.contains("zip file does not exist")) {
                errMsg = "zip file does not exist";
                decompressResult = DecompressResult.FILE_NOT_FOUND;
                Logger.warn("AppInstaller", "XpkInstallTask - decompressApk - zip file does not exist - " + getLogTag());
            } else {
                Logger.warn("AppInstaller", "XpkInstallTask - decompressApk - get apk from zip failed - " + getLogTag());
                decompressResult = DecompressResult.GET_APK_FROM_ZIP_FAILURE;
            }
            return InstallResult.of(decompressResult, new Exception("\u89e3\u538bAPK\u65f6\u4eceZIP\u6587\u4ef6\u4e2d\u8bfb\u53d6APK\u6587\u4ef6\u5931\u8d25\uff08" + errMsg + "\uff09"));
        } catch (IOException e) {
            e.printStackTrace();

            StatFactory.createMetricEvent()
                    .record(xpkInfo.packageName, xpkInfo.versionCode, "4615", StackTraceUtil.stackTraceToString(e))
                    .submit(context);
            // Write errors always give WRITE_APK_FAILURE; the message checks only reword errMsg
            // and the log line.
            String errMsg = e.getMessage();
            DecompressResult decompressResult = DecompressResult.WRITE_APK_FAILURE;
            if (errMsg != null) {
                if (errMsg.contains("Permission denied")) {
                    errMsg = "access apk file Permission denied";
                    Logger.warn("AppInstaller", "XpkInstallTask - decompressApk - Permission denied - " + getLogTag());
                } else if (errMsg.contains("Read-only file system")) {
                    errMsg = "apk file Read-only file system";
                    Logger.warn("AppInstaller", "XpkInstallTask - decompressApk - apk file Read-only file system - " + getLogTag());
                } else {
                    Logger.warn("AppInstaller", "XpkInstallTask - decompressApk - write apk failed - " + getLogTag());
                }
            } else {
                Logger.warn("AppInstaller", "XpkInstallTask - decompressApk - write apk failed - " + getLogTag());
            }
            return InstallResult.of(decompressResult, new Exception("\u89e3\u538bAPK\u65f6\u5199\u5165\u6587\u4ef6\u5931\u8d25\uff08" + errMsg + "\uff09"));
        } catch (CanceledException e) {// 这是一个自定义的异常
            // Thrown by writeToDestination after the cancel flag stopped the copy.
            e.printStackTrace();
            Logger.warn("AppInstaller", "XpkInstallTask - decompressApk - canceled - " + getLogTag());
            return InstallResult.of(DecompressResult.CANCEL, new Exception("\u89e3\u538bAPK\u65f6\u53d1\u73b0\u5df2\u53d6\u6d88"));
        }
    }

    /**
     * Writes every ".obb" entry under the folder above xpkInfo.dataPath, keeping each entry's
     * relative name. Example: dataPath /storage/emulated/0/Android/obb/com.example.game gives
     * dataDir /storage/emulated/0/Android/obb, and entry com.example.game/main.obb lands at
     * .../Android/obb/com.example.game/main.obb. dataPath must contain a "/" for the substring to
     * work.
     */
    private InstallResult decompressDataPacket(XpkPackageInfo xpkInfo, ZipFile zipFile) {
        // 解压zip中所有的obb文件
        try {
            String dataDir = xpkInfo.dataPath.substring(0, xpkInfo.dataPath.lastIndexOf("/"));//去掉了最后一级
            File parentDir = new File(dataDir);
            // 目录不存在或不是目录时，先清掉再创建
            if(!parentDir.exists() || !parentDir.isDirectory()) {
                // Anything at that path that is not a folder is deleted before mkdirs; a failed
                // mkdirs is only logged and recorded, and extraction still goes on.
                FileUtil.deleteRecursively(parentDir);
                if (!parentDir.mkdirs()) {
                    Logger.warn("AppInstaller", "XpkInstallTask - decompressDataPacket - mkdirs failed - " + parentDir.getAbsolutePath() + " - " + getLogTag());
                    StatFactory.createMetricEvent()
                            .record(xpkInfo.packageName, xpkInfo.versionCode, "3114", 300, "create data dir failed:" + parentDir.getPath())
                            .submit(context);
                }
            }

            // 下面扫描这个zipFile中的obb文件，我们把他们直接写入到数据目录下
            List<?> headerList = zipFile.getFileHeaders();
            // Headers are walked in zip order; the ".obb" ending is matched case-sensitively, and
            // every other entry, the APK included, is skipped.
            for(Object object : headerList) {
                if(object != null && object instanceof FileHeader) {
                    FileHeader obbFileHeader = (FileHeader) object;
                    String fileName = obbFileHeader.getFileName();
                    if(fileName.endsWith(".obb")) {
                        InputStream dataInput = zipFile.getInputStream(obbFileHeader);
                        try {
                            // resolveEntryFile rejects any entry whose canonical path falls
                            // outside dataDir, such as ../x.obb; that ZipException stops
                            // extraction with GET_DATA_PACKAGE_FROM_ZIP_FAILURE, and files written
                            // before it stay.
                            writeToDestination(dataInput, resolveEntryFile(parentDir, new File(dataDir + "/" + fileName), fileName));
                        }finally {
                            if (dataInput != null) {
                                try {
                                    dataInput.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            return null;
        } catch (FileUtil.UnableCreateFileException e) {
            // Unlike decompressApk, file and folder creation failures map to separate results
            // here.
            e.printStackTrace();
            Logger.warn("AppInstaller", "XpkInstallTask - decompressDataPacket - cate file failed - " + getLogTag());
            StatFactory.createMetricEvent()
                    .record(xpkInfo.packageName, xpkInfo.versionCode, "4617", 100, "create data file failed")
                    .submit(context);
            return InstallResult.of(DecompressResult.CREATE_DATA_PACKAGE_INNER_FILE_FAILURE, new Exception("\u89e3\u538b\u6570\u636e\u5305\u65f6\u521b\u5efa\u6587\u4ef6\u5931\u8d25"));
        } catch (FileUtil.UnableCreateDirException e) {
            e.printStackTrace();
            Logger.warn("AppInstaller", "XpkInstallTask - decompressDataPacket - mkdirs failed - " + getLogTag());
            StatFactory.createMetricEvent()
                    .record(xpkInfo.packageName, xpkInfo.versionCode, "4617", 200, StackTraceUtil.stackTraceToString(e))
                    .submit(context);
            return InstallResult.of(DecompressResult.CREATE_DATA_PACKAGE_INNER_DIR_FAILURE, new Exception("\u89e3\u538b\u6570\u636e\u5305\u65f6\u521b\u5efa\u76ee\u5f55\u5931\u8d25"));
        } catch (ZipException e) {
            // zip4j errors default to GET_DATA_PACKAGE_FROM_ZIP_FAILURE; only "No such file or
            // directory" changes the result, to FILE_NOT_FOUND, while the other message checks
            // reword errMsg.
            e.printStackTrace();
            StatFactory.createMetricEvent()
                    .record(xpkInfo.packageName, xpkInfo.versionCode, "4617", 300, StackTraceUtil.stackTraceToString(e))
                    .submit(context);
            String errMsg = e.getMessage();
            DecompressResult decompressResult = DecompressResult.GET_DATA_PACKAGE_FROM_ZIP_FAILURE;
            if (errMsg != null) {
                if (errMsg.contains("No such file or directory")) {
                    errMsg = "not found xpk file";
                    decompressResult = DecompressResult.FILE_NOT_FOUND;
                    Logger.warn("AppInstaller", "XpkInstallTask - decompressDataPacket - not found xpk file - " + getLogTag());
                } else if (errMsg.contains("Permission denied")) {
                    errMsg = "access xpk file Permission denied";
                    Logger.warn("AppInstaller", "XpkInstallTask - decompressDataPacket - access xpk file Permission denied - " + getLogTag());
                } else if (errMsg.contains("invalid local header signature for file")) {
                    errMsg = "invalid local header signature for file";
                    Logger.warn("AppInstaller", "XpkInstallTask - decompressDataPacket - invalid local header signature for file - " + getLogTag());
                } else {
                    Logger.warn("AppInstaller", "XpkInstallTask - decompressDataPacket - get data package from zip failed - " + getLogTag());
                }
            } else {
                Logger.warn("AppInstaller", "XpkInstallTask - decompressDataPacket - get data package from zip failed - " + getLogTag());
            }
            return InstallResult.of(decompressResult, new Exception("\u89e3\u538b\u6570\u636e\u5305\u65f6\u4eceZIP\u6587\u4ef6\u4e2d\u8bfb\u53d6\u6570\u636e\u5305\u6587\u4ef6\u5931\u8d25\uff08" + errMsg + "\uff09"));
        } catch (IOException e) {
            e.printStackTrace();
            StatFactory.createMetricEvent()
                    .record(xpkInfo.packageName, xpkInfo.versionCode, "4617", 400, StackTraceUtil.stackTraceToString(e))
                    .submit(context);
            String errMsg = e.getMessage();
            DecompressResult decompressResult = DecompressResult.WRITE_DATA_PACKAGE_FAILURE;
            // Write errors always give WRITE_DATA_PACKAGE_FAILURE; "Read-only file system" only
            // changes the message.
            if (errMsg != null && errMsg.contains("Read-only file system")) {
                errMsg = "Read-only file system";
                Logger.warn("AppInstaller", "XpkInstallTask - decompressDataPacket - Read-only file system - " + getLogTag());
            } else {
                Logger.warn("AppInstaller", "XpkInstallTask - decompressDataPacket - write data package failed - " + getLogTag());
            }
            return InstallResult.of(decompressResult, new Exception("\u89e3\u538b\u6570\u636e\u5305\u65f6\u5199\u5165\u6587\u4ef6\u5931\u8d25\uff08" + errMsg + "\uff09"));
        } catch (CanceledException e) {
            e.printStackTrace();
            Logger.warn("AppInstaller", "XpkInstallTask - decompressDataPacket - canceled - " + getLogTag());
            // Cancel stops in the middle of the current file; files finished earlier stay on disk.
            return InstallResult.of(DecompressResult.CANCEL, new Exception("\u89e3\u538b\u6570\u636e\u5305\u65f6\u53d1\u73b0\u5df2\u53d6\u6d88"));
        }
    }

    /**
     * Copies the stream into destinationFile in 1 MiB (1048576-byte) chunks, adding each chunk to
     * copiedBytes. An existing file is deleted first, and a failed delete is only logged. canceled
     * is checked after each read, so a chunk read after cancel is dropped; the output is then
     * closed and CanceledException thrown, leaving a partial file.
     */
    private void writeToDestination(InputStream in, File destinationFile) throws FileUtil.UnableCreateFileException, IOException, CanceledException, FileUtil.UnableCreateDirException {
        if (destinationFile.exists() && destinationFile.isFile() && !destinationFile.delete()) {
            Log.e("AppInstaller", "XpkInstallTask - writeToDestination - delete file failed: " + destinationFile.getPath());
        }

        // ensureFileExists is the only call here declared to throw the two FileUtil creation
        // exceptions.
        FileUtil.ensureFileExists(destinationFile);

        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(destinationFile));
        byte[] bytes = new byte[1048576];
        try {
            int len;
            while (-1 != (len = in.read(bytes)) && !canceled) {
                out.write(bytes, 0, len);
                addProgress(len);
            }
            out.flush();
        } finally {
            // The finally block flushes and closes even when a write throws; its own errors are
            // only printed, so the original write error is the one that propagates.
            try {
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Checked after close, so the file handle is released before the cancel is reported.
        if (canceled) {
            throw new CanceledException();
        }
    }

    /**
     * Running total across the APK and every data file of this task; this class does not reset it.
     */
    private void addProgress(int len) {
        copiedBytes += len;
    }

    /**
     * Returns target unchanged when its canonical path lies under baseDir, else throws
     * ZipException. A separator is added to the base first so a sibling such as /x/obb2/a.obb does
     * not pass as inside /x/obb. Canonical paths resolve ".." and symbolic links, and
     * getCanonicalPath can itself throw IOException.
     */
    private static File resolveEntryFile(File baseDir, File target, String entryName) throws IOException, ZipException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new ZipException("entry is outside of the data directory: " + entryName);
        }
        return target;
    }

    /**
     * Checked exception that carries a cancel from writeToDestination to the two extraction
     * methods, which turn it into CANCEL.
     */
    static class CanceledException extends Exception {
        private static final long serialVersionUID = -5571182244581795549L;

        public CanceledException() {
            super("\u89e3\u538b\u5df2\u53d6\u6d88");
        }
    }

    /**
     * Hashes the archive, compares it with the MD5 stored for the current package and version, and
     * picks a dialog. A matching MD5 means the file is intact yet still failed: the first time the
     * detail dialog with the serialized task is shown, and from the second time on this task the
     * feedback dialog. Any other outcome falls to the record-based dialogs below.
     */
    private void remindFailedByMd5() {
        fileMd5 = Md5Utils.md5OfFile(new File(xpkPath));
        cacheMd5 = DownloadedRecordDao.getMd5OrDefault(context, packageName, versionCode, null);
        // A null or blank hash counts as a hashing failure even if an MD5 is stored.
        if(fileMd5 == null || "".equals(fileMd5.trim())) {// 计算文件MD5出错了
            md5CheckResult = Md5CheckResult.GENERATE_FAILURE;
        }else if(cacheMd5 == null || "".equals(cacheMd5.trim())) {// 本地还没有存MD5
            md5CheckResult = Md5CheckResult.NO_MD5;
        }else if(cacheMd5.equalsIgnoreCase(fileMd5)) {// MD5相同
            md5CheckResult = Md5CheckResult.PASS;
        }else {// MD5不同
            md5CheckResult = Md5CheckResult.NO_PASS;
        }

        //文件md5符合但还是失败了,换个提示,建议用户反馈
        if (md5CheckResult == Md5CheckResult.PASS) {
            md5PassCount++;
            if (md5PassCount >= 2) {
                InstallDialogs.showUnknownReasonFeedback(context, appLabel, versionName);
            } else {
                InstallDialogs.showUnknownReasonDetail(context, appLabel, InstallStateSerializer.toJsonXpkTask(this));
                InstallManager.getInstance().installCallbacks.await();
            }
            return;
        }
        // Same cache and record check as in run; it runs for NO_MD5, NO_PASS and GENERATE_FAILURE
        // alike.
        DownloadedRecord downloadedRecord = null;
        if (cacheData != null) {// 如果缓存保存信息
            downloadedRecord = DownloadedRecordDao.findByPackageAndVersion(context, cacheData.packageName, cacheData.versionCode);
            if (downloadedRecord == null) {// 如果缓存与下载历史信息不匹配
                Logger.debug("AppInstaller", "XpkInstallTask - remindFailedByMD5 - download app cache info and download history not match: " + getLogTag());

                StatFactory.createMetricEvent()
                        .record(packageName, versionCode, "4603", 300, null)
                        .submit(context);
                DownloadCache.removeCache(context, cacheData.packageName, cacheData.versionCode);
                context.sendBroadcast(new Intent("com.syrimex.market.PACKAGE_STATUS_CHANGED"));
            }
        }
        if (downloadedRecord != null) {
            InstallDialogs.showPackageErrorRedownload(context, downloadedRecord.toAppInfo(), appLabel);
        } else if (!TextUtils.isEmpty(packageName)) {
            InstallDialogs.showPackageErrorDetail(context, packageName, appLabel);
        } else {
            InstallDialogs.showPackageErrorFeedback(context, appLabel, versionName);
        }
    }

    /**
     * Steps go in order: Android version, existing mount, a volume with room, the feature switch,
     * then the mount itself; the first step that stops decides the return value.
     */
    private int tryMount() {
        // Below API 9 (GINGERBREAD) no mount is tried and 0 is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.debug("AppInstaller", "XpkInstallTask - tryMount - android version is lower than 9 - " + getLogTag());
            return 0;
        }

        String mountPath = xpkInfo.dataPath;// 使用数据文件路径作为挂载点

        final ObbDirMountManager manager = InstallManager.getInstance().settings;
        // The suffix is the mount point's last two segments, such as "/obb/<packageName>", so
        // another package's mount or the package's other data folder does not count.
        if (manager.isMounted(File.separator + new File(mountPath).getParentFile().getName() + File.separator
                + xpkInfo.packageName, mountPath)) {
            Logger.debug("AppInstaller", "XpkInstallTask - tryMount - mounted - " + getLogTag());
            return 0;
        } else {// 在其他存储卡上找地方挂载
            String suffix;

            // A data path containing "/data/" is backed by Android/data/<package> on the other
            // volume, anything else by Android/obb/<package>.
            if (xpkInfo.dataPath.contains("/data/")) {// 原使用data目录的应用
                suffix = "Android/data/" + xpkInfo.packageName;
            } else {
                suffix = "Android/obb/" + xpkInfo.packageName;
            }

            // Same total as requiredSpace in run: APK size, data size and the 50 MiB reserve.
            long needSpace = xpkInfo.apkSize + xpkInfo.dataSize;
            needSpace = needSpace + 52428800L;// 预留的空间

            String storageRoot = StorageUtils.findStorageDir(context, suffix, needSpace);
            if (storageRoot == null) {
                Logger.debug("AppInstaller", "XpkInstallTask - tryMount - there is no other available sdcard - " + getLogTag());
                return 0;
            }

            // The feature check comes after the volume search, so 2 means a usable volume exists
            // but the feature is off.
            if (!ObbDirMountManager.isDataPackageEnabled(context)) {
                Logger.debug("AppInstaller", "XpkInstallTask - tryMount - mount the packet function has not been open - " + getLogTag());
                return 2;
            } else {
                // Without root only a toast is shown; the mount is still attempted.
                if (!AppInstallUtils.isHaveRootPermission()) {
                    ToastUtils.showToast(context, context.getString(R.string.toast_xpkInstall_nendRoot));
                }

                String mountResource = storageRoot + File.separator + suffix;
                // Mounts <storageRoot>/<suffix> onto the data path; mounted is set before the
                // result is checked, so a failed attempt also counts as mounted in the stats.
                boolean result = manager.mount(context, packageName, mountResource, mountPath);
                mounted = true;
                StatFactory.createEventBuilder("xpk_decompression_stat")
                        .put("MountResult", result ? "success" : "failure")
                        .send(context);
                if (result) {// 判断挂载是否成功
                    return 1;
                } else {
                    return -1;
                }
            }
        }
    }

    @Override
    public final String toString() {
        // Space-separated path, status, total bytes and cache entry, for logging.
        return StringHelper.join(" ", xpkPath, status, totalBytes, cacheData);
    }

    /**
     * Assigns only on change; no listener is told from here, the notify methods do that.
     */
    private void setStatus(Status status) {
        if(this.status != status) {
            this.status = status;
        }
    }

    /**
     * Sets WAITING and marks the cache entry as installing, before run is called.
     */
    public final void enqueue() {
        setStatus(Status.WAITING);
        if (cacheData != null) {
            cacheData.markInstalling(context);
        }

        List<XpkInstallListener> listeners = InstallManager.getInstance().downloadSession.getXpkListeners(groupKey);
        if(listeners != null && !listeners.isEmpty()) {
            for(XpkInstallListener listener : listeners) {
            }
        }
    }

    /**
     * Called at the start of run unless already canceled: sets CHECKING, marks the cache entry,
     * then calls onAttached on the callback before the group listeners.
     */
    private void notifyChecking() {
        setStatus(Status.CHECKING);
        if (cacheData != null) {
            cacheData.markChecking(context);
        }

        if(callback != null) {
            callback.onAttached(this);
        }

        List<XpkInstallListener> listeners = InstallManager.getInstance().downloadSession.getXpkListeners(groupKey);
        if(listeners != null && !listeners.isEmpty()) {
            for(XpkInstallListener listener : listeners) {
                listener.onAttached(this);
            }
        }
    }

    /**
     * Sets DECOMPRESSING and puts the cache entry in the DECOMPRESSING package state.
     */
    private void notifyDecompressing() {
        setStatus(Status.DECOMPRESSING);
        if (cacheData != null) {
            cacheData.setState(context, PackageState.DECOMPRESSING);
        }

        List<XpkInstallListener> listeners = InstallManager.getInstance().downloadSession.getXpkListeners(groupKey);
        if(listeners != null && !listeners.isEmpty()) {
            for(XpkInstallListener listener : listeners) {
            }
        }
    }

    /**
     * Last call of run: sets FINISHED, marks the cache entry ready whatever the result, then calls
     * onDetached on the callback and on the group listeners.
     */
    private void notifyFinished() {
        setStatus(Status.FINISHED);

        if (cacheData != null) {
            cacheData.markReady(context);
        }

        if(callback != null) {
            callback.onDetached(this);
        }

        List<XpkInstallListener> listeners = InstallManager.getInstance().downloadSession.getXpkListeners(groupKey);
        if(listeners != null && !listeners.isEmpty()) {
            for(XpkInstallListener listener : listeners) {
                listener.onDetached(this);
            }
        }
    }

    /**
     * Fields not yet known print as null, for example the version name before the manifest or APK
     * has been read.
     */
    private String getLogTag() {
        return appLabel + ":" + packageName + ":" + versionName + ":" + versionCode + ":" + xpkPath;
    }

    /**
     * A non-null InstallResult means a stage stopped the task; error holds the exception whose
     * message becomes the failure code in the stats.
     */
    public static final class InstallResult {
        DecompressResult result;
        Throwable error;

        InstallResult() {
        }

        /**
         * A null result is rejected so run can always read result.result; a null error is allowed.
         */
        public static InstallResult of(DecompressResult result, Throwable error) {
            if (result == null) {
                throw new IllegalArgumentException("param result cannot be null");
            }

            InstallResult r = new InstallResult();
            r.error = error;
            r.result = result;
            return r;
        }

    }
}
