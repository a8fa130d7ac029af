package com.syrimex.market.download;

public final class DownloadStats {

    public long currentBytes = 0;
    public long totalBytes = 0;
    public int count = 0;
    public String[] titles = new String[2];

    public String speedText;
    public String packageName;
    public String iconUrl;
    public int notifyId;
    public String extrasKey;
    public long firstShownTime;
    public String ownerId = null;

    /**
     * Once any totalBytes argument is zero or negative, the field sticks at -1: totals 100, 0, 50
     * give 100, -1, -1. Only the first two titles are kept.
     */
    public void accumulate(String title, long currentBytes, long totalBytes) {
        this.currentBytes += currentBytes;
        if (totalBytes > 0 && this.totalBytes != -1) {
            this.totalBytes += totalBytes;
        } else {
            this.totalBytes = -1;
        }

        if (count < 2) {
            titles[count] = title;
        }

        count++;
    }
}
