/*
 * Bind-mounts a package's source directory over its obb or data directory through a root shell,
 * records each mount in a JSON file, and later reconciles those records against live df output.
 * mount, unmount and isMounted block the caller on a CountDownLatch until their chained shell
 * callbacks have run. repair is asynchronous: df's result drives repairByRecords, which fills one
 * queue with BindRecord items to mount and String mount points to unmount. That queue is handed to
 * RepairStartCallback and RepairHandler. mountOnStart runs repair once per manager instance and
 * shares the data package switch preference with the two static accessors at the end.
 */
package com.syrimex.market.download.install.obb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.syrimex.market.AppDirs;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.download.increment.IoUtils;
import com.syrimex.market.download.install.AppInstallUtils;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.util.FileUtil;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.StorageUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.util.shell.ResultTask;
import com.syrimex.market.util.shell.ShellManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;

/**
 * obb、data 目录挂载管理器
 */
public final class ObbDirMountManager {
    /**
     * These paths are relative to a storage root. removeObbDir joins each storage path, this value
     * and the package name, e.g. /storage/x/Android/obb/com.a. repair and isMounted build the same
     * roots inline from the primary external storage.
     */
    private static final String obbRelativePath = "Android" + File.separator + "obb";
    private static final String dataRelativePath = "Android" + File.separator + "data";

    /**
     * mountOnStart sets this after submitting its first repair, so later calls on the same
     * instance skip the automatic repair. Nothing in this class sets it back to false.
     */
    private boolean autoMounted;

    /**
     * 挂载 obb、data 目录
     *
     * @param context               {@link Context}
     * @param packageName           包名
     * @param mountSourceDirPath    挂载源目录路径
     * @param mountDestinationPath  挂载到目标路径
     * @return 挂载是否成功，true：成功，false：失败
     */
    public final boolean mount(Context context, String packageName, String mountSourceDirPath, String mountDestinationPath) {
        // Counts two callbacks, one from su and one from the bind mount. await returns only after
        // both have run, and the df check below decides the result, not the mount command's own
        // success flag.
        final CountDownLatch latch = new CountDownLatch(2);

        final String command = "su";
        Logger.debug("AppInstaller", "ObbDirMountManager - mount - execute command: " + command);
        // The bind mount is submitted from inside su's callback, so it is queued only once su has
        // answered.
        ShellManager.getInstance().submit(command, 30 * 1000, new ResultTask() {
            @Override
            public boolean onResult(long seq, int id, boolean success, String ret) {
                Logger.debug("AppInstaller", "ObbDirMountManager - mount - su command execute result：se1=" + seq + ", id=" + id + ", success=" + success + ", ret=" + ret);
                latch.countDown();

                // Both paths are single-quoted so spaces or quotes in them stay one shell argument
                // each.
                String command = "mount -o bind " + shellQuote(mountSourceDirPath) + " " + shellQuote(mountDestinationPath);
                Logger.debug("AppInstaller", "ObbDirMountManager - mount - execute command: " + command);
                ShellManager.getInstance().submit(command, 30 * 1000, new ResultTask() {
                    @Override
                    public boolean onResult(long seq, int id, boolean success, String ret) {
                        Logger.debug("AppInstaller", "ObbDirMountManager - mount - mount command execute result：se1=" + seq + ", id=" + id + ", success=" + success + ", ret=" + ret);
                        latch.countDown();
                        return false;
                    }
                });

                return false;
            }
        });

        try {
            // On interrupt the trace is printed and the method goes on to the df check anyway
            // instead of returning early.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // mountDir is null here, so only a df mount point exactly equal to mountDestinationPath
        // counts as mounted.
        boolean success = isMounted(null, mountDestinationPath);
        if (success) {
            Logger.info("AppInstaller", "ObbDirMountManager - mount - validation mount result: success");
        } else {
            Log.e("AppInstaller", "ObbDirMountManager - mount - validation mount result: failed");
        }

        // 添加绑定记录
        addRecord(context, packageName, mountSourceDirPath, mountDestinationPath);

        // The record was written whether or not validation passed, and addRecord's result was
        // dropped. A failed mount therefore still leaves a record that repairByRecords will try to
        // mount again.
        return success;
    }

    /**
     * 解除 obb、data 目录挂载
     *
     * @param context     上下文 {@link Context}
     * @param packageName 包名
     * @return 解除是否成功，true：成功，false：失败
     */
    @SuppressLint("SdCardPath")
    public final boolean unmount(Context context, String packageName) {
        // 删除绑定记录
        List<File> recordDirs = AppDirs.getBindRecordDirs(context);
        // Matches every record whose file name is "<packageName>.bind_record", across all
        // record dirs. Records are deleted before any directory is touched.
        PackageRecordFilter filter = new PackageRecordFilter(this, packageName);
        // A null listFiles result, as for a missing or unreadable directory, is skipped. A failed
        // delete is only logged and does not stop the unmount.
        for (File recordDir : recordDirs) {
            File[] bindRecords = recordDir.listFiles(filter);
            if (bindRecords != null && bindRecords.length > 0) {
                for (File bindRecord : bindRecords) {
                    if (!bindRecord.delete()) {
                        Log.e("AppInstaller", "ObbDirMountManager - removeRecord - remove bind record file failed：" + bindRecord.getPath());
                    }
                }
            }
        }

        // First tries a plain recursive delete under the hard-coded /sdcard obb path. If that
        // works, removeObbDir clears the obb and data dirs on every storage, but its result is
        // ignored and true is returned.
        if (FileUtil.deleteRecursively(new File("/sdcard/Android/obb/" + packageName))) {
            // 删除应用的 obb、data 目录
            removeObbDir(context, packageName);
            return true;
        } else {
            // 不能直接删除就尝试 umount
            final String mountPath = "/sdcard/Android/obb/" + packageName;
            // The one-slot array lets the anonymous callback hand its outcome to the waiting
            // thread, since captured locals must be effectively final.
            final boolean[] result = new boolean[1];
            // Two countdowns come from su and umount. removeObbDir runs inside the umount callback
            // before the second countdown, so result[0] is set before await returns.
            final CountDownLatch latch = new CountDownLatch(2);

            final String command = "su";
            Logger.debug("AppInstaller", "ObbDirMountManager - umount - execute command: " + command);
            ShellManager.getInstance().submit(command, 30 * 1000, new ResultTask() {
                @Override
                public boolean onResult(long seq, int id, boolean success, String ret) {
                    Logger.debug("AppInstaller", "ObbDirMountManager - umount - su command execute result：se1=" + seq + ", id=" + id + ", success=" + success + ", ret=" + ret);
                    latch.countDown();

                    // The umount result is only logged. Cleanup runs whether or not umount
                    // succeeded, and the cleanup's success alone becomes the return value.
                    String command = "umount " + shellQuote(mountPath);
                    Logger.debug("AppInstaller", "ObbDirMountManager - umount - execute command: " + command);
                    ShellManager.getInstance().submit(command, 30 * 1000, new ResultTask() {
                        @Override
                        public boolean onResult(long seq, int id, boolean success, String ret) {
                            Logger.debug("AppInstaller", "ObbDirMountManager - umount - umount command execute result：se1=" + seq + ", id=" + id + ", success=" + success + ", ret=" + ret);
                            result[0] = removeObbDir(context, packageName);
                            latch.countDown();
                            return false;
                        }
                    });

                    return false;
                }
            });

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Stays false if the wait was interrupted before the umount callback stored its value.
            return result[0];
        }
    }

    /**
     * 记录绑定路径
     *
     * @param context              {@link Context}
     * @param packageName          包名
     * @param mountSourceDirPath   挂载源目录路径
     * @param mountDestinationPath 挂载到目标路径
     */
    private static boolean addRecord(Context context, String packageName, String mountSourceDirPath, String mountDestinationPath) {
        // This is a single directory for writing, unlike the list that unmount and repairByRecords
        // read. A missing directory is not created, so the record is not written and false is
        // returned.
        File recordDir = AppDirs.getBindRecordDir(context);
        if (recordDir == null || !recordDir.exists()) {
            Log.e("AppInstaller", "ObbDirMountManager - addRecord - bind record dir is null or exists - " + recordDir);
            return false;
        }

        BindRecord bindRecord = new BindRecord();
        bindRecord.appId = packageName;
        bindRecord.mountSourceDir = mountSourceDirPath;
        bindRecord.mountPointDir = mountDestinationPath;
        // Gson writes the three fields, e.g.
        // {"appId":"com.a","mountSourceDir":"/src","mountPointDir":"/dst"}, which is the shape
        // BindRecord.decode reads back.
        String bindRecordJson = new Gson().toJson(bindRecord);

        // There is one file per package, so mounting the same package again replaces its earlier
        // record instead of adding a second one.
        File mountRecordFile = new File(recordDir, packageName + ".bind_record");

        try {
            // An existing file is kept and truncated by the stream below; only a missing file is
            // created here.
            if (!mountRecordFile.exists() && !mountRecordFile.createNewFile()) {
                Log.e("AppInstaller", "ObbDirMountManager - addRecord - create bind record file failed：" + mountRecordFile.getPath());
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("AppInstaller", "ObbDirMountManager - addRecord - create bind record file failed：" + mountRecordFile.getPath());
            return false;
        }

        FileOutputStream outputStream;
        try {
            // append=false drops any earlier content, so the file holds exactly one JSON object.
            outputStream = new FileOutputStream(mountRecordFile, false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("AppInstaller", "ObbDirMountManager - addRecord - open bind record file failed：" + mountRecordFile.getPath());
            return false;
        }

        try {
            // getBytes uses the platform default charset.
            outputStream.write(bindRecordJson.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("AppInstaller", "ObbDirMountManager - addRecord - write data failed：" + mountRecordFile.getPath());
            return false;
        } finally {
            // Closed in finally so the stream is released after both a successful and a failed
            // write.
            IoUtils.closeQuietly(outputStream);
        }

        return true;
    }

    /**
     * 删除应用在各存储上的 obb、data 目录
     *
     * @param context     {@link Context}
     * @param packageName 包名
     * @return 全部删除成功返回 true；否则，返回 false
     */
    private static boolean removeObbDir(Context context, String packageName) {
        // Collects two candidates per storage path, the obb and the data directory of the package.
        // A null or empty storagePaths leaves the list empty, and the method then returns true.
        List<File> listFiles = new LinkedList<>();
        String[] storagePaths = StorageUtils.getStoragePaths(context);
        if (storagePaths != null && storagePaths.length > 0) {
            for (String storagePath : storagePaths) {
                listFiles.add(new File(storagePath + File.separator + obbRelativePath + File.separator + packageName));
                listFiles.add(new File(storagePath + File.separator + dataRelativePath + File.separator + packageName));
            }
        }

        // Starts as true, and only a failed delete clears it. A missing directory counts as
        // success, and the loop continues after a failure, so every candidate is tried.
        boolean result = true;
        for (File listFile : listFiles) {
            if (listFile.exists()) {
                if (FileUtil.deleteRecursively(listFile)) {
                    Logger.debug("AppInstaller", "ObbDirMountManager - removeObbDir - data dir removed：" + listFile.getPath());
                } else {
                    Log.e("AppInstaller", "ObbDirMountManager - removeObbDir - data dir remove failed：" + listFile.getPath());
                    result = false;
                }
            } else {
                Logger.debug("AppInstaller", "ObbDirMountManager - removeObbDir - data dir not exists：" + listFile.getPath());
            }
        }

        return result;
    }

    /**
     * 一键修复
     */
    public final void repair(final Context context, final RepairDoneListener callback) {
        // Returns at once; all work happens in df's callback, and completion is reported later
        // through callback, which may be null.
        ShellManager.getInstance().submit("df", 30 * 1000, new ResultTask() {
            @Override
            public boolean onResult(long seq, int id, boolean success, String ret) {
                // df output is parsed only while primary external storage is mounted, because the
                // obb and data roots are built from its path.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    final String obbRootDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator + "obb";
                    final String dataRootDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator + "data";
                    String[] lines = ret.split("\n");

                    List<String> mountedDirs = null;
                    for (String line : lines) {
                        // Only lines starting with the obb or data root are used, and the first
                        // space ends the mount point. E.g. "/storage/emulated/0/Android/obb/com.a
                        // 1.0G ..." yields /storage/emulated/0/Android/obb/com.a.
                        if (line.startsWith(obbRootDir) || line.startsWith(dataRootDir)) {
                            int spaceIndex = line.indexOf(" ");
                            if (spaceIndex >= 0) {
                                String mountDir = line.substring(0, spaceIndex + 1).trim();

                                if (mountDir.contains(" (deleted)")) {
                                    Log.e("AppInstaller", "ObbDirMountManager - oneKeyRepair - mount dir not exists：" + mountDir);

                                    spaceIndex = mountDir.indexOf(" (deleted)");
                                    if (spaceIndex >= 0) {
                                        mountDir = mountDir.substring(0, spaceIndex + 1).trim();
                                    } else {
                                        continue;
                                    }
                                }

                                // Empty names and the obb and data roots themselves are rejected
                                // (case-insensitively), so only per-package mount points are kept.
                                if (!"".equals(mountDir.trim()) && !mountDir.equalsIgnoreCase(obbRootDir) && !mountDir.equalsIgnoreCase(dataRootDir)) {
                                    // The list is created lazily and stays null when nothing
                                    // matches. repairByRecords then treats every installed record
                                    // as needing a mount and queues no unmounts.
                                    if (mountedDirs == null) {
                                        mountedDirs = new LinkedList<>();
                                    }
                                    mountedDirs.add(mountDir);

                                    Log.e("AppInstaller", "ObbDirMountManager - oneKeyRepair - find a mount dir：" + mountDir);
                                } else {
                                    Log.e("AppInstaller", "ObbDirMountManager - oneKeyRepair - invalid mount dir：" + mountDir);
                                }
                            }
                        }
                    }

                    repairByRecords(context, mountedDirs, callback);
                } else {
                    // 外部存储未挂载时没有已挂载目录，按绑定记录全部重新挂载
                    repairByRecords(context, null, callback);
                }

                return false;
            }
        });
    }

    /**
     * 对照绑定记录与已挂载目录，执行需要的 mount / umount
     *
     * @param context     {@link Context}
     * @param mountedDirs 已挂载的目录，可为 null
     * @param callback    修复完成监听器
     */
    private void repairByRecords(Context context, List<String> mountedDirs, RepairDoneListener callback) {
        // 从绑定记录中读取相关信息
        List<File> recordDirs = AppDirs.getBindRecordDirs(context);
        // Records are gathered from every record directory. Files that BindRecord.decode cannot
        // open, read or parse yield null and are skipped.
        List<BindRecord> bindRecords = new ArrayList<>();
        BindRecordFilter filter = new BindRecordFilter(this);
        Gson gson = new Gson();
        for (File recordDir : recordDirs) {
            File[] bindRecordFiles = recordDir.listFiles(filter);
            if (bindRecordFiles != null && bindRecordFiles.length > 0) {
                for (File bindRecordFile : bindRecordFiles) {
                    BindRecord bindRecord = BindRecord.decode(bindRecordFile, gson);
                    if (bindRecord != null) {
                        bindRecords.add(bindRecord);
                    }
                }
            }
        }

        // Read once and used both to skip records of uninstalled apps, which stay on disk
        // untouched, and to pick mount points to undo.
        List<String> installedPackageNames = getInstalledPackageNames(context);

        // 存放待 mount 的记录和待 umount 的目录
        Queue<Object> pendingExecuteCmds = null;
        for (BindRecord bindRecord : bindRecords) {
            if (!installedPackageNames.contains(bindRecord.appId)) {
                Logger.warn("AppInstaller", "ObbDirMountManager - repair - uninstalled：" + bindRecord.toString());
                continue;
            }

            boolean needMount = true;
            if (mountedDirs != null) {
                // df may name the storage root otherwise than the record, so a record counts as
                // mounted if some df mount point equals its mount point or ends with its last two
                // segments, such as "/obb/<appId>".
                String mountTail = File.separator + new File(bindRecord.mountPointDir).getParentFile().getName()
                        + File.separator + bindRecord.appId;
                // With mountPointDir /sdcard/Android/obb/com.a the tail is /obb/com.a. A df entry
                // /storage/emulated/0/Android/obb/com.a therefore matches even though its root
                // differs.
                for (String mountDir : mountedDirs) {
                    if (mountDir.equals(bindRecord.mountPointDir) || mountDir.endsWith(mountTail)) {
                        needMount = false;
                        break;
                    }
                }
            }

            // Records are queued before any unmount target, so all mounts are issued first.
            if (needMount) {
                if (pendingExecuteCmds == null) {
                    pendingExecuteCmds = new LinkedList<>();
                }
                Logger.warn("AppInstaller", "ObbDirMountManager - repair - need mount：" + bindRecord.toString());
                pendingExecuteCmds.add(bindRecord);
            } else {
                Logger.debug("AppInstaller", "ObbDirMountManager - repair - mounted：" + bindRecord.toString());
            }
        }

        // The last path segment of each df mount point is taken as a package name, e.g.
        // /storage/emulated/0/Android/data/com.b gives com.b. If that package is not installed,
        // the mount point is queued as a String for umount.
        if (mountedDirs != null) {
            for (String mountedDir : mountedDirs) {
                int packageNameIndex = mountedDir.lastIndexOf(File.separator);
                if (packageNameIndex >= 0) {
                    String packageName = mountedDir.substring(packageNameIndex + 1, mountedDir.length()).trim();
                    if (!installedPackageNames.contains(packageName)) {
                        if (pendingExecuteCmds == null) {
                            pendingExecuteCmds = new LinkedList<>();
                        }
                        Logger.warn("AppInstaller", "ObbDirMountManager - repair - uninstalled need umount：" + mountedDir);
                        pendingExecuteCmds.add(mountedDir);
                    } else {
                        Logger.debug("AppInstaller", "ObbDirMountManager - repair - install：" + mountedDir);
                    }
                } else {
                    Logger.warn("AppInstaller", "ObbDirMountManager - repair - interception packageName failed：" + mountedDir);
                }
            }
        }

        // The queue is non-null only after an item was added, so executeRepairCmd always starts
        // with at least one item. Otherwise the listener, if any, is told right away.
        if (pendingExecuteCmds != null) {
            executeRepairCmd(pendingExecuteCmds, callback);
        } else if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so it cannot end
     * the quoting. E.g. a'b becomes 'a'\''b', and null becomes 'null' through String.valueOf.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /**
     * Flag 0 asks for basic package info only; just the package names are kept.
     */
    private static List<String> getInstalledPackageNames(Context context) {
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        List<String> installedPackageNames = new LinkedList<>();
        for (PackageInfo packageInfo : packageInfoList) {
            installedPackageNames.add(packageInfo.packageName);
        }
        return installedPackageNames;
    }

    /**
     * 执行一键修复命令
     *
     * @param pendingExecuteCmds 待执行的命令
     * @param callback           修复完成监听器
     */
    private void executeRepairCmd(Queue<Object> pendingExecuteCmds, RepairDoneListener callback) {
        // The queue is drained only after su answers. RepairStartCallback issues the first command
        // and passes the same queue to RepairHandler for the rest.
        final String command = "su";
        Logger.debug("AppInstaller", "ObbDirMountManager - executeRepairCmd - execute command: " + command);

        ShellManager.getInstance().submit(command, 30 * 1000, new RepairStartCallback(this, pendingExecuteCmds, callback));
    }

    /**
     * 指定目录是否已挂载
     *
     * @param mountDir     挂载目录需要匹配的结尾，可为 null
     * @param mountedPoint 必须挂载到的目录
     * @return true：已挂载，false：未挂载
     */
    public final boolean isMounted(final String mountDir, final String mountedPoint) {
        // Blocks the caller until df's callback has run once; the array carries the result out of
        // that callback.
        final boolean[] result = new boolean[1];
        final CountDownLatch latch = new CountDownLatch(1);
        // 耗时操作
        ShellManager.getInstance().submit("df", 30 * 1000, new ResultTask() {
            @Override
            public boolean onResult(long seq, int id, boolean success, String ret) {
                // Unlike repair, this neither checks the external storage state nor skips the obb
                // and data roots, so a root itself can match mountedPoint.
                final String obbRootDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator + "obb";
                final String dataRootDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator + "data";
                String[] lines = ret.split("\n");
                for (String line : lines) {
                    if (line.startsWith(obbRootDir) || line.startsWith(dataRootDir)) {
                        int spaceIndex = line.indexOf(" ");
                        if (spaceIndex >= 0) {
                            String dir = line.substring(0, spaceIndex + 1).trim();

                            if (dir.contains(" (deleted)")) {
                                Log.e("AppInstaller", "ObbDirMountManager - isMounted - mount dir not exists：" + dir);

                                spaceIndex = dir.indexOf(" (deleted)");
                                if (spaceIndex > -2) {
                                    dir = dir.substring(0, spaceIndex + 1).trim();
                                } else {
                                    continue;
                                }
                            }

                            // An exact match on mountedPoint counts, and so does a suffix match on
                            // mountDir when it is given; the first hit stops the scan. E.g.
                            // mountDir /obb/com.a matches /storage/emulated/0/Android/obb/com.a.
                            if (dir.equals(mountedPoint) || (mountDir != null && dir.endsWith(mountDir))) {
                                result[0] = true;
                                break;
                            }
                        }
                    }
                }
                // Counted down after the scan in every case, so the caller is released even when
                // nothing matched.
                latch.countDown();
                return false;
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result[0];
    }

    /**
     * 设备是否支持挂载 OBB
     *
     * @return true：支持，false：不支持
     */
    public static boolean isSupported(Context context, boolean isRoot) {
        // Needs at least two storage paths, and with isRoot the su binary must also be present.
        String[] storagePaths = StorageUtils.getStoragePaths(context);
        boolean supported = storagePaths != null && storagePaths.length > 1;
        if (isRoot) {
            supported = supported && AppInstallUtils.hasSuBinary();
        }
        return supported;
    }

    // <editor-fold defaultstate="collapsed" desc="公开静态方法">

    /**
     * 程序启动时执行一次自动修复挂载
     *
     * @param context {@link Context}
     */
    public static void mountOnStart(Context context) {
        // Uses the manager held by InstallManager's singleton, so autoMounted is shared by every
        // caller of that instance.
        InstallManager installManager = InstallManager.getInstance();
        ObbDirMountManager obbDirMountManager = installManager.settings;

        if (AppInstallUtils.hasSuBinary()) {
            // autoMounted is set as soon as repair is submitted, not when it finishes, so a second
            // call during the repair still skips it. The listener is null, so nothing is told when
            // it ends.
            if (!obbDirMountManager.autoMounted && isSupported(context, true)) {
                obbDirMountManager.repair(context, null);
                obbDirMountManager.autoMounted = true;
            }
        } else {
            // 如果数据包开关已打开，但是没有获取 root 权限，把开关重新关闭
            boolean isOpened = PrefsHelper.getBoolean2(context, null, "menu_dataPackage_switch", false);
            if (isOpened) {
                ToastUtils.showToast(context, R.string.toast_main_root_failure);
                PrefsHelper.putBoolean(context, null, "menu_dataPackage_switch", false);
            }
        }
    }

    /**
     * 获取数据包开启状态
     */
    public static boolean isDataPackageEnabled(Context context) {
        // Returns false when the switch was never set. mountOnStart clears this switch when no su
        // binary exists.
        return PrefsHelper.getBoolean2(context, null, "menu_dataPackage_switch", false);
    }

    /**
     * 设置数据包开启状态
     */
    public static void setDataPackageEnabled(Context context, boolean isOn) {
        PrefsHelper.putBoolean(context, null, "menu_dataPackage_switch", isOn);
    }
    // </editor-fold>
}
