/*
 * Lists the stages of an app package, from initial through download, check, install and update,
 * plus a set of deprecated update-download stages. Each predicate method groups an install stage
 * with its deprecated update twin, so callers can test a stage without checking both constants.
 */
package com.syrimex.market.model;

public enum PackageState {
    INITIAL,
    INSTALL_DOWNLOAD_QUEUEING,
    INSTALL_DOWNLOAD_PAUSED,
    INSTALL_DOWNLOADING,
    INSTALL_DOWNLOAD_FAILED,
    INSTALL_DOWNLOAD_SUCCESS,
    INSTALL_DOWNLOAD_CHECKING,
    INSTALL_DOWNLOAD_READY,
    INSTALL_DOWNLOAD_INSTALLING,
    INSTALL_DOWNLOAD_INSTALLING_REAL,
    /**
     * INSTALL_DOWNLOAD_WAIT_INSTALL, UPDATE, INCREMENT_UPDATE and WIFI_WAITING have no predicate
     * below, so they must be compared directly.
     */
    INSTALL_DOWNLOAD_WAIT_INSTALL,
    DECOMPRESSING,
    INSTALLED,
    UPDATE,
    INCREMENT_UPDATE,
    WIFI_WAITING,

    /**
     * 以下为不需要的状态
     */
    @Deprecated
    UPDATE_DOWNLOAD_QUEUEING,
    @Deprecated
    UPDATE_DOWNLOAD_PAUSED,
    @Deprecated
    UPDATE_DOWNLOADING,
    @Deprecated
    UPDATE_DOWNLOAD_FAILED,
    @Deprecated
    UPDATE_DOWNLOAD_SUCCESS,
    @Deprecated
    UPDATE_DOWNLOAD_CHECKING,
    @Deprecated
    UPDATE_DOWNLOAD_READY;

    public final boolean isInitial() {
        return INITIAL == this;
    }

    /**
     * Each download predicate is true for the INSTALL_ constant and for the matching deprecated
     * UPDATE_ constant; for example, UPDATE_DOWNLOADING.isDownloading() returns true.
     */
    public final boolean isDownloadQueueing() {
        return INSTALL_DOWNLOAD_QUEUEING == this || UPDATE_DOWNLOAD_QUEUEING == this;
    }

    public final boolean isDownloadPaused() {
        return INSTALL_DOWNLOAD_PAUSED == this || UPDATE_DOWNLOAD_PAUSED == this;
    }

    public final boolean isDownloading() {
        return INSTALL_DOWNLOADING == this || UPDATE_DOWNLOADING == this;
    }

    public final boolean isDownloadFailed() {
        return INSTALL_DOWNLOAD_FAILED == this || UPDATE_DOWNLOAD_FAILED == this;
    }

    public final boolean isDownloadSuccess() {
        return INSTALL_DOWNLOAD_SUCCESS == this || UPDATE_DOWNLOAD_SUCCESS == this;
    }

    public final boolean isDownloadReady() {
        return INSTALL_DOWNLOAD_READY == this || UPDATE_DOWNLOAD_READY == this;
    }

    public final boolean isChecking() {
        return INSTALL_DOWNLOAD_CHECKING == this || UPDATE_DOWNLOAD_CHECKING == this;
    }

    /**
     * isWaitingInstall is true for INSTALL_DOWNLOAD_INSTALLING, not for
     * INSTALL_DOWNLOAD_WAIT_INSTALL, while INSTALL_DOWNLOAD_INSTALLING_REAL is reported by
     * isSilentInstalling instead.
     */
    public final boolean isWaitingInstall() {
        return INSTALL_DOWNLOAD_INSTALLING == this;
    }

    public final boolean isSilentInstalling() {
        return INSTALL_DOWNLOAD_INSTALLING_REAL == this;
    }

    public final boolean isInstalled() {
        return INSTALLED == this;
    }

    public final boolean isDecompressing() {
        return DECOMPRESSING == this;
    }
}
