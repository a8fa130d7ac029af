/*
 * Tracks which packages are waiting for a system package-added broadcast during install. bind
 * registers a PackageAddedReceiver, created once and reused, and records the package as binding.
 * unbind removes the package, lowers the count, clears pendingPackage when it matches and stamps
 * the unbind time.
 */
package com.syrimex.market.download.install;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.syrimex.market.download.install.autoinstall.PackageAddedReceiver;
import com.syrimex.market.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 安装过程的绑定管理器
 */
public final class BindManager {

    /**
     * 正在绑定中的状态关系表，[packageName, msg]
     */
    public Map<String, String> bindStates = new HashMap<>();
    /**
     * 解除绑定的时间表，[packageName, 解绑时间]
     */
    public Map<String, Long> unbindTimes = new HashMap<>();
    /**
     * 正在绑定的数量
     */
    public int bindingCount;
    public String unbindTarget;
    public Map<String, String> pendingInfo;

    public String statusMessage;
    /**
     * 用户去开启自动安装服务前暂存的安装任务(序列化后的 JSON)
     */
    public String installStashInfo;
    /**
     * 解绑对应包名时会被清空
     */
    public String pendingPackage;

    /**
     * 安装监听器，监听系统应用安装广播
     */
    public PackageAddedReceiver packageReceiver;

    BindManager() {
    }

    /**
     * 绑定安装监听
     * @param context context
     * @param packageName 待安装包名
     */
    public final void bind(Context context, String packageName) {
        // A null package name makes bind do nothing, including no receiver registration.
        if (packageName != null) {
            if (packageReceiver == null) {
                packageReceiver = new PackageAddedReceiver();
            }
            // 注册广播
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            try {
                // Any registration exception is swallowed, so the package is still marked as
                // binding afterwards.
                context.registerReceiver(packageReceiver, filter);
            } catch (Exception e) {
            }

            // Binding the same package again overwrites its state without raising the count.
            if (bindStates.put(packageName, "binding") == null) {
                bindingCount += 1;
            }
            Logger.debug("AppInstaller", "BindManager - bind - The binding 【" + packageName + "】");
        }
    }

    /**
     * 解绑安装监听
     * @param packageName 待安装包名
     */
    public final void unbind(String packageName) {
        // Unknown or null names are ignored, so an unbind without an earlier bind records no time;
        // the count is floored at zero.
        if (packageName != null && bindStates.containsKey(packageName)) {
            bindStates.remove(packageName);
            if (bindingCount > 0) {
                bindingCount--;
            }
            if (packageName.equals(pendingPackage)) {
                pendingPackage = null;
            }
            // The System.currentTimeMillis timestamp replaces any earlier entry for the same
            // package.
            unbindTimes.put(packageName, System.currentTimeMillis());
            Logger.debug("AppInstaller", "BindManager - unbind - Has cancelled the binding 【" + packageName + "】");
        }
    }

}
