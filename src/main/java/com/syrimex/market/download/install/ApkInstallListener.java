/*
 * Callback contract that is notified when an APK install task starts and again when it finishes.
 */
package com.syrimex.market.download.install;

/**
 * apk文件安装的监听
 */
interface ApkInstallListener {

    void onInstallStarted(ApkInstallTask task);

    void onInstallFinished(ApkInstallTask task);

}
