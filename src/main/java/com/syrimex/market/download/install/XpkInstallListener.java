/*
 * Lets a listener track which XPK task is active: attach marks it and detach clears it.
 */
package com.syrimex.market.download.install;

interface XpkInstallListener {
    /**
     * 有任务开始解压或安装
     */
    void onAttached(XpkInstallTask task);

    /**
     * 任务解压或安装完成
     */
    void onDetached(XpkInstallTask task);
}
