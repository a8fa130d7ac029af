package com.syrimex.market.download.install;

/**
 * The one object that every InstallLock waits and notifies on.
 */
final class InstallSignalHolder {
    private static final InstallSignalHolder instance = new InstallSignalHolder();

    private InstallSignalHolder() {
    }

    static InstallSignalHolder getInstance() {
        return instance;
    }
}
