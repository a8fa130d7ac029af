/*
 * Names three log files, and getFile resolves each one to a File of that name inside the directory
 * that AppDirs.getLogDir returns for the context.
 */
package com.syrimex.market.log;

import android.content.Context;

import com.syrimex.market.AppDirs;

import java.io.File;

public enum LogFile {

    COMMON("smart_logger.txt"), XPK_INSTALL("xpk_install_log.txt"), XPK_RUNNING("xpk_running_log");

    private String fileName;

    LogFile(String fileName) {
        this.fileName = fileName;
    }

    public final File getFile(Context context) {
        return new File(AppDirs.getLogDir(context), fileName);
    }
}
