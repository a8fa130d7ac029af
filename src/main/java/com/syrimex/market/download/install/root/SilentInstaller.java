/*
 * Installs an APK without user interaction by running pm install through ShellManager with root.
 * installSilently checks the file, builds an id-plus-pm-install command with a library-path
 * prefix, submits it with an InstallTask, and stores the APK path under the returned sequence
 * number. InstallTask first looks for gid=0 in the id output; without it, it submits a second
 * command that starts with su and repeats id and the install, at most once. The pm install output
 * is then reported to the Invoker, and the notification and statistics are updated.
 */
package com.syrimex.market.download.install.root;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.notification.NotificationHelper;
import com.syrimex.market.util.Invoker;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.PackageUtil;
import com.syrimex.market.util.RomManager;
import com.syrimex.market.util.ShellUtils;
import com.syrimex.market.util.shell.ResultTask;
import com.syrimex.market.util.shell.ShellManager;

import java.io.File;

/**
 * 静默安装器
 */
public final class SilentInstaller {

    /**
     * 安装回调result取值
     */
    public static final String[] resultMessages = new String[]{
            "安装成功",
            "示例商店未获得root权限",
            "",
            "",
            ""
    };

    /**
     * Cached across calls; computed from os.arch on first use.
     */
    private static String libraryPath = null;

    /**
     * 静默安装应用
     *
     * @param context     用于获取包信息
     * @param apkPath     要安装的APK文件路径
     * @param installCall 安装结果回调
     * @return 是否已提交安装命令
     */
    public static boolean installSilently(Context context, String apkPath, Invoker installCall) {
        // Returns false without submitting for a null or empty path or for a missing, empty or
        // unreadable file; true only means the command was submitted.
        if (apkPath == null || apkPath.length() == 0) {
            return false;
        }
        File apkFile = new File(apkPath);
        if (apkFile.length() <= 0 || !apkFile.exists() || !apkFile.isFile() || !apkFile.canRead()) {
            return false;
        }

        // MIUI系统上先设置 debug.adb.default_USER_ALL 属性
        if (RomManager.getInstance().romType == RomManager.RomType.MIUI) {
            try {
                ShellUtils.execute("setprop debug.adb.default_USER_ALL false", true);
            } catch (Exception e) {
                // ignored
            }
        }
        // 为pm命令指定系统库路径
        if (libraryPath == null) {
            // Example: os.arch aarch64 contains 64, giving
            // LD_LIBRARY_PATH=/vendor/lib64:/system/lib64 followed by a space; an arch without 64
            // uses /vendor/lib and /system/lib.
            boolean use64bit = System.getProperty("os.arch", "").contains("64");
            libraryPath = "LD_LIBRARY_PATH=/vendor/lib" +
                    (use64bit ? "64" : "") +
                    ":/system/lib" +
                    (use64bit ? "64" : "") +
                    " ";
        }

        // 路径放在单引号中，避免被shell解释
        String installCmd = libraryPath
                + "pm install -r " + "'" + apkPath.replace("'", "'\\''") + "'"
                + "\n";
        // 先执行id命令查看是否有root权限，再执行安装命令
        String cmd = "id\n".concat(installCmd);
        // A path such as a'b is quoted as 'a'\''b': the quote is closed, an escaped quote is added
        // and the quote is reopened. cmd then runs id first and the install line second.
        Logger.debug("AppInstaller", "SilentInstall - installHide - execute cmd: ".concat(cmd));

        // 将回调任务提交给ShellManager，然后输入命令执行之
        LongSparseArray<String> resultHolder = new LongSparseArray<>();
        // submit returns the sequence number that InstallTask later receives in onResult; storing
        // the path under it is how the task finds apkPath.
        resultHolder.put(ShellManager.getInstance()
                .submit(cmd, 120000, new InstallTask(context, resultHolder, installCall, installCmd)), apkPath);
        return true;
    }

    /**
     * 负责安装APK文件的任务。分为两个步骤：首先查看ROOT权限，然后执行安装。
     */
    static final class InstallTask extends ResultTask {

        private final Context context;

        /**
         * 用于传递安装路径参数的结果变量，键为安装命令唯一序列号，值为安装路径。
         */
        private final LongSparseArray<String> resultHolder;

        /**
         * 是否跳过安装记录，固定为false
         */
        private final boolean skipRecord;

        /**
         * 最终的安装结果回调
         */
        private final Invoker listener;

        /**
         * 确认有root权限后的额外回调，始终为null
         */
        private final Invoker extraListener = null;

        /**
         * 安装命令
         */
        private final String cmd;

        /**
         * 要安装的文件路径
         */
        String apkPath;

        /**
         * 安装通知的标识
         */
        int taskId;

        /**
         * 是否已经请求过ROOT权限
         */
        volatile boolean rootPrompted;

        private InstallTask(Context context, LongSparseArray<String> resultHolder, Invoker listener, String cmd) {
            this.context = context;
            this.resultHolder = resultHolder;
            this.skipRecord = false;
            this.listener = listener;
            this.cmd = cmd;
            // Starts false; volatile so that a write made in one shell callback is visible to a
            // read in another.
            this.rootPrompted = false;
        }

        @Override
        public final boolean onResult(long seq, int id, boolean success, String message) {
            Logger.debug("AppInstaller", "SilentInstall - InstallCallback（1）: seq=" + seq + ", id=" + id + ", " +
                    success + ", ret=" + message);
            // Looks the path up by sequence number; an unknown sequence ends the task with false.
            apkPath = resultHolder.get(seq);
            if (apkPath == null) {
                return false;
            }
            // This is the id that reportRootDenied and handleInstallResult cancel.
            taskId = new File(apkPath).hashCode() + 30000011;
            // Command indexes for the first submission: 0 is id and 1 is pm install.
            if (id == 0) {
                // id命令的结果：判断是否有Root权限
                return handleGidResult(seq, success, message);
            } else if (id == 1) {
                // pm install命令的结果
                return handleInstallResult(success, message);
            }
            return false;
        }

        final boolean handleGidResult(long seq, boolean success, String message) {
            AppInfo detailInfo = PackageUtil.getApkInfo(context, new File(apkPath));
            String category = "";
            if (detailInfo != null) {
                category = detailInfo.packageName;
            }
            // Root is detected by gid=0 in the lower-cased id output; this branch returns true,
            // the same answer RootRequester gives while it still awaits a later command's result.
            if (success && message.toLowerCase().contains("gid=0")) {
                // 只有在有Root权限的情况下才显示状态栏通知
                if (!skipRecord) {
                    // Records the package name, which keeps its initial value when the APK cannot
                    // be parsed, and shows the root-installing notification keyed by the file's
                    // hash code.
                    AppInitializer.channelList.add(category);
                    int taskId = new File(apkPath).hashCode();
                    NotificationHelper.getInstance(context).showRootInstallingNotification(taskId, apkPath);
                }
                if (extraListener != null) {
                    extraListener.invoke(seq);
                }
                return true;
            } else if (!rootPrompted) {
                // 未获得root权限，先通过su请求后重新执行安装命令
                String realCmd = "su \nid \n" + cmd;
                // The second command has indexes 0 for su, 1 for id and 2 for pm install. Its
                // sequence is not in resultHolder, so this inner task relies on the apkPath and
                // taskId fields already set by the outer onResult.
                ShellManager.getInstance().submit(realCmd, 240000, new ResultTask() {
                    @Override
                    public final boolean onResult(long seq, int id, boolean success, String message) {
                        Logger.debug("AppInstaller", "SilentInstall - InstallCallback（2）: seq=" + seq + ", id=" + id +
                                ", " + success + ", ret=" + message);
                        if (id == 0) {
                            // su命令的结果
                            if (!success) {
                                // A failed su reports denial at once, without waiting for id.
                                reportRootDenied();
                                return false;
                            }
                            return true;
                        } else if (id == 1) {
                            // id命令的结果
                            return handleGidResult(seq, success, message);
                        } else if (id == 2) {
                            // pm install命令的结果
                            return handleInstallResult(success, message);
                        }
                        return false;
                    }
                });
                // Set after submitting, so that an id without gid=0 from the su run reports denial
                // instead of submitting again.
                rootPrompted = true;
            } else {
                // 已请求过root权限仍未获得
                reportRootDenied();
            }
            return false;
        }

        /**
         * 报告root权限请求被拒绝
         */
        final void reportRootDenied() {
            listener.invoke(false, resultMessages[1]);
            // 通知管理器移除通知消息
            NotificationHelper.getInstance(context).cancelNotification(taskId);
        }

        /**
         * 报告安装结果并移除通知消息
         */
        final boolean handleInstallResult(boolean success, String message) {
            // Success needs both the shell success flag and "success" in the lower-cased pm
            // output; anything else reports failure with resultMessages[3].
            if (success && message.toLowerCase().contains("success")) {
                listener.invoke(true, resultMessages[0]);
                // 安装能力统计
                StatFactory.createEventBuilderWithParam("root_relations", "root_relations_type",
                        "root_install_suc").send(context);
            } else {
                listener.invoke(false, resultMessages[3]);
                // 安装能力统计
                StatFactory.createEventBuilderWithParam("root_relations", "root_relations_type",
                        "root_install_error").send(context);
            }
            NotificationHelper.getInstance(context).cancelNotification(taskId);
            // Returns false in every case, since the install is the last command handled.
            return false;
        }
    }
}
