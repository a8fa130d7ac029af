package com.syrimex.market.download;

public final class DownloadStats {

    public long totalBytes = 0;
    public long totalTime = 0;
    public int sampleCount = 0;
    public String[] firstNames = new String[2];

    public String url;
    public String packageName;
    public String versionName;
    public int retryCount;
    public String md5;
    public long fileSize;
    public String ownerId = null;

    /**
     * Once any costTime is zero or negative, totalTime sticks at -1: costs 100, 0, 50 give 100,
     * -1, -1. Only the first two names are kept.
     */
    public void accumulate(String name, long speed, long costTime) {
        totalBytes += speed;
        if (costTime > 0 && totalTime != -1) {
            totalTime += costTime;
        } else {
            totalTime = -1;
        }

        if (sampleCount < 2) {
            firstNames[sampleCount] = name;
        }

        sampleCount++;
    }
}
