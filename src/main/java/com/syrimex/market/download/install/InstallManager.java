/*
 * Process-wide holder of the install subsystem. One lazily created instance owns the bind manager,
 * OBB mount manager, task queue, listener manager and lock, and creates request objects bound to
 * itself.
 */
package com.syrimex.market.download.install;

import com.syrimex.market.download.install.obb.ObbDirMountManager;

public class InstallManager {
    private static volatile InstallManager instance;

    public static InstallManager getInstance() {
        // Double-checked locking: the volatile field makes a published instance visible to other
        // threads, and the inner check stops two threads from each creating one.
        if (instance == null) {
            synchronized (InstallManager.class) {
                if (instance == null) {
                    instance = new InstallManager();
                }
            }
        }
        return instance;
    }

    private InstallManager() {
    }

    public BindManager bindManager = new BindManager();
    public ObbDirMountManager settings = new ObbDirMountManager();
    public InstallTaskManager taskQueue = new InstallTaskManager();
    InstallListenerManager downloadSession = new InstallListenerManager();
    public InstallLock installCallbacks = new InstallLock();

    public final XpkInstallHelper createXpkInstall(String filePath) {
        return new XpkInstallHelper(this, filePath);
    }

    public final ApkInstallRequest createApkInstall(String filePath) {
        return new ApkInstallRequest(this, filePath);
    }

    public final PackageInstallRequest createPackageInstall(String packageName, int versionCode) {
        return new PackageInstallRequest(InstallManager.this, packageName, versionCode);
    }

}
