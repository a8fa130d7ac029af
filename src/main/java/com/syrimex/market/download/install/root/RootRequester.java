/*
 * Asks the shell for root by submitting su followed by id to ShellManager, and folds the
 * per-command results into one boolean for RootCallback. A null callback is allowed; the request
 * then runs with its result only logged.
 */
package com.syrimex.market.download.install.root;

import com.syrimex.market.util.Logger;
import com.syrimex.market.util.shell.ResultTask;
import com.syrimex.market.util.shell.ShellManager;

import java.util.Locale;

/**
 * Root权限请求器
 */
public final class RootRequester {

    RootCallback callback;

    public RootRequester(RootCallback callback) {
        this.callback = callback;
    }

    /**
     * root权限的请求结果回调
     */
    public interface RootCallback {
        /**
         * 结果回调
         *
         * @param success true表示已经获得root权限，false表示未获得root权限
         */
        void onResult(boolean success);
    }

    /**
     * 请求ROOT权限
     */
    public final void requestRoot() {
        ShellManager.getInstance().submit("su\nid\n", 60000, new ResultTask() {
            @Override
            public final boolean onResult(long seq, int id, boolean success, String message) {
                Logger.debug("AppInstaller", "ObtainRootPermission - seq=" + seq + ", id=" + id + ", success=" + success + "; ret=" + message);
                // Any other outcome, a failed su or the id result, ends the request.
                if (id == 0 && success) {
                    // su命令执行成功，等待id命令的结果
                    return true;
                }
                if (callback != null) {
                    // Root counts only when the id command (index 1) succeeded and its lower-cased
                    // output contains gid=0, so a failed su reports false.
                    boolean haveRoot = id == 1 && success && message.toLowerCase(Locale.getDefault()).contains("gid=0");
                    callback.onResult(haveRoot);
                }
                return false;
            }
        });
    }
}
