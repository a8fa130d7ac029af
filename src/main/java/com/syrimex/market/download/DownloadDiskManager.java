/*
 * Keeps a process-wide, sorted list of storage roots usable for downloads and picks one to save
 * into. scanDisks turns the directories from StorageUtils into MountedDisk entries, falling back
 * to the app's files directory when none are reported. Each entry is classified by type and
 * pointed at a download directory that exists or can be created. listDisks and getPreferredDisk
 * rescan on request or when the list is empty; the preferred disk is the one matching the saved
 * path, else the first in sort order. allocateSaveDir checks that disk for access and for room for
 * the file plus a reserve, and throws GenerateSaveFileError with a code when either check fails.
 */
package com.syrimex.market.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.syrimex.market.AppDirs;
import com.syrimex.market.util.StorageStats;
import com.syrimex.market.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 安装文件目录管理工具，兼容多分区
 */
public final class DownloadDiskManager {
    /**
     * Created eagerly; its disk list is scanned and read only inside the synchronized static
     * methods, and allocateSaveDir reaches it through getPreferredDisk.
     */
    private static DownloadDiskManager instance = new DownloadDiskManager();

    private List<MountedDisk> disks;

    private DownloadDiskManager() {
        disks = new ArrayList<>();
    }

    /**
     * 检查路径是否有效
     *
     * @return true 有效，false 无效
     */
    public static boolean isWritableDir(String path) {
        // Returns true when the probe entry exists after the create attempts, and deletes it
        // before returning; an existing probe that cannot be deleted gives false.
        File shouldNotBeExistsTmpFile = new File(path, ".test.app.china.temp");
        if (shouldNotBeExistsTmpFile.exists()) {
            if (!shouldNotBeExistsTmpFile.delete()) {
                return false;
            }
        }
        shouldNotBeExistsTmpFile.mkdirs();
        try {
            shouldNotBeExistsTmpFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        boolean isPathValid = shouldNotBeExistsTmpFile.exists();
        shouldNotBeExistsTmpFile.delete();
        return isPathValid;
    }

    /**
     * 列举所有可用的硬盘
     *
     * @return a list of MountedDisk Objects
     */
    public static synchronized List<MountedDisk> listDisks(Context context, boolean needRefresh) {
        // Returns a new list holding the same MountedDisk objects, so callers can reorder or trim
        // it without touching the cached list.
        if (needRefresh || instance.disks.isEmpty()) {
            try {
                instance.scanDisks(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>(instance.disks);
    }

    /**
     * 获取首选硬盘
     *
     * @return null or an MountedDisk Object
     */
    public static synchronized MountedDisk getPreferredDisk(Context context, boolean needRefresh) {
        if (needRefresh || instance.disks.isEmpty()) {
            try {
                instance.scanDisks(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (instance.disks.isEmpty()) {
            return null;
        }

        // The saved path is matched ignoring case; a path not found in the current scan falls back
        // to the first disk after sorting.
        SharedPreferences sp = context.getSharedPreferences("mount_location", Context.MODE_PRIVATE);
        String preferredPath = sp.getString("KEY_PREFERRED_DISK_PATH", null);

        if (preferredPath != null) {
            for (MountedDisk d : instance.disks) {
                if (preferredPath.equalsIgnoreCase(d.path)) {
                    return d;
                }
            }
        }

        return instance.disks.get(0);
    }

    /**
     * 设置首选硬盘
     */
    public static void setPreferredDisk(Context context, MountedDisk disk) {
        SharedPreferences sp = context.getSharedPreferences("mount_location", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("KEY_PREFERRED_DISK_PATH", disk.path);
        editor.apply();
    }

    static File allocateSaveDir(Context context, long fileSize) throws Helpers.GenerateSaveFileError {
        // Refresh is true, so every allocation rescans and works on new MountedDisk objects.
        MountedDisk savePointDisk = DownloadDiskManager.getPreferredDisk(context, true);
        boolean savePointMounted = false;
        if (savePointDisk != null) {
            File root = new File(savePointDisk.path);
            if (!root.exists()) {
                root.mkdirs();
            }
            if (root.exists() && root.canRead() && root.canWrite()) {
                savePointMounted = true;
            }
        }

        if (!savePointMounted) {
            throw new Helpers.GenerateSaveFileError(499, "external media not mounted");
        }

        File primaryStorageFile = null;
        // Example: a 50,000,000-byte file on APP_FILES_IN_SYSTEM needs 50,000,000 + 20,971,520 =
        // 70,971,520 free bytes; on other types the reserve is 10,485,760.
        long availbytes = fileSize + savePointDisk.getReservedSpace();

        if (savePointDisk.getFreeSpace(true) < availbytes) {
            // Only the app-private disk tries to free space, asking releaseSpace for the current
            // shortfall until it returns false or enough is free.
            if (savePointDisk.type == DiskType.APP_FILES_IN_SYSTEM) {
                while (Helpers.releaseSpace(context, availbytes - savePointDisk.getFreeSpace(true))) {
                    if (savePointDisk.getFreeSpace(true) >= availbytes) {
                        break;
                    }
                }
            }
            // Checked again because releaseSpace may stop before the shortfall is covered.
            if (savePointDisk.getFreeSpace(true) < availbytes) {
                throw new Helpers.GenerateSaveFileError(498, "insufficient space on external media");
            }
        }
        primaryStorageFile = new File(savePointDisk.path);

        // The root was already created above; this creates it again only if it has disappeared
        // since, and fails with code 492 if that fails.
        if (!primaryStorageFile.exists() && !primaryStorageFile.mkdirs()) {
            // make a new directory
            throw new Helpers.GenerateSaveFileError(492,
                    "unable to create external downloads directory " + primaryStorageFile.getPath());
        }

        return primaryStorageFile;
    }

    /**
     * 扫描硬盘
     */
    private void scanDisks(Context context) {
        // Cleared first, so a scan that throws partway leaves only the disks added so far; both
        // callers catch the exception.
        disks.clear();

        String externalStorageDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String privateStoragePath = context.getFilesDir().getAbsolutePath();
        final boolean externalStorageRedirectedToEmulated = Environment.isExternalStorageEmulated();
        List<String> sdCardDirList = new ArrayList<>();
        String[] sdCardDirs = StorageUtils.getStorageDirs(context);
        if (sdCardDirs != null) {
            Collections.addAll(sdCardDirList, sdCardDirs);
        }
        // 没有任何挂载点时使用应用私有目录
        if (sdCardDirList.isEmpty()) {
            sdCardDirList.add(privateStoragePath);
        }

        for (String rootPathName : sdCardDirList) {
            File rootPathFile = new File(rootPathName);
            if (!rootPathFile.exists()) {
                Log.e("DownloadDiskManager", "sdcard dir not exists. " + rootPathName);
                continue;
            }

            DiskType diskType;

            // The external storage directory counts as internal only when it is emulated; other
            // paths are checked against the app files dir, then for an "/emulated/" segment.
            if (rootPathName.equals(externalStorageDirPath) && externalStorageRedirectedToEmulated) {
                diskType = DiskType.INTERNAL_SDCARD;
            } else if (rootPathName.equals(privateStoragePath)) {
                diskType = DiskType.APP_FILES_IN_SYSTEM;
            } else {
                //说明取出来的路径是设备自身的存储路径，而并非外接SD卡路径
                if (rootPathName.contains(File.separator + "emulated" + File.separator)) {
                    diskType = DiskType.INTERNAL_SDCARD;
                } else {
                    diskType = DiskType.EXTERNAL_SDCARD;
                }
            }

            // AppDirs maps the root to the download directory for that disk type.
            rootPathName = AppDirs.getDownloadPath(context, diskType, rootPathFile.getAbsolutePath());

            String path = null;
            // Tries the path, then path1 through path9, e.g. "/x/dl" failing leads to "/x/dl1"; if
            // all ten can't be created, the root is skipped.
            for (int i = 0; i < 10; i++) {
                String realRootPathName = rootPathName;
                if (i > 0) {
                    realRootPathName = rootPathName + String.valueOf(i);
                }
                File rootDir = new File(realRootPathName);
                if (rootDir.exists() || rootDir.mkdirs()) {
                    path = rootDir.getPath();
                    break;
                }
            }
            if (path != null) {
                MountedDisk disk = new MountedDisk(path, diskType);
                disks.add(disk);
            }
        }

        // Sorts by type seq, then by path; every DiskType has seq 0, so the order comes from the
        // paths alone.
        Collections.sort(disks, new Comparator() {
            @Override
            public final int compare(Object disk1, Object disk2) {
                MountedDisk d1 = (MountedDisk) disk1;
                MountedDisk d2 = (MountedDisk) disk2;
                // 按type的seq从小到大排序
                int typeCompare = d1.type.getSeq() - d2.type.getSeq();
                if (typeCompare == 0) {
                    // type相同再按路径排序
                    return d1.path.compareTo(d2.path);
                }
                return typeCompare;
            }
        });
    }

    /**
     * Each type carries a display label, a destination number and a sort seq.
     */
    public enum DiskType {
        INTERNAL_SDCARD("手 机", 100, 0),
        EXTERNAL_SDCARD("SD卡", 200, 0),
        APP_FILES_IN_SYSTEM("系 统", 300, 0);

        private final String name;
        private final int destination;
        private final int seq;

        DiskType(String name, int modeNumber, int seq) {
            this.name = name;
            this.destination = modeNumber;
            this.seq = seq;
        }

        public final int getSeq() {
            return seq;
        }

        public final String getName() {
            return this.name;
        }

        public final int getDestination() {
            return this.destination;
        }
    }

    /**
     * Holds free and total byte counts read at construction and refreshed only by
     * getFreeSpace(true).
     */
    public static final class MountedDisk {
        public DiskType type;
        public String path;

        public long totalBytes;
        private long freeBytes;

        MountedDisk(String path, DiskType type) {
            this.path = path;
            this.type = type;
            refreshStats();
        }

        public final long getFreeSpace(boolean refresh) { // 获取剩余容量
            if (refresh) {
                refreshStats();
            }
            return freeBytes;
        }

        public final long getReservedSpace() {
            // The app-private system directory keeps a larger reserve than the other disk types.
            return type == DiskType.APP_FILES_IN_SYSTEM ? 20971520L : 10485760L;
        }

        /**
         * Creates the root if it is absent; if that fails, both counts become 0, so
         * allocateSaveDir sees no free space.
         */
        private void refreshStats() {
            File root = new File(path);
            if (!root.exists()) {
                if (!root.mkdirs()) {
                    totalBytes = 0;
                    freeBytes = 0;
                    return;
                }
            }
            StorageStats stats = new StorageStats(path);
            totalBytes = stats.getTotalBytes();
            freeBytes = stats.getAvailableBytes();
        }
    }
}
