package com.syrimex.market.download;

/**
 * Switches of the download engine. The test switches are set from the developer options and live
 * only as long as the process.
 */
public final class DownloadConfig {
    public static boolean verboseLog;
    public static boolean verboseLogging;
    public static boolean debugLog;
    public static boolean logToFile;
    public static boolean logHttp;

    /** 下载测试模式: every response counts as 503 (service unavailable). */
    public static boolean testMode;
    /** 抛495错误: each request stops with status 495. */
    public static boolean throwError;
    /** 停止下载 */
    public static boolean stopDownload;

    private DownloadConfig() {
    }
}
