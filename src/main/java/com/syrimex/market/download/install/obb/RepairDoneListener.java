package com.syrimex.market.download.install.obb;

/**
 * 修复完成监听器
 */
public interface RepairDoneListener {
    /**
     * 修复完成回调
     */
    void onDone();
}
