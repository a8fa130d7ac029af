package com.syrimex.market.notification;

public final class FileRecord {

    public String md5;

    public String url;

    public String path;

    public int timestamp;

    public String mimeType;

    public FileRecord() {
        // Milliseconds cast to int keep only the low 32 bits, so the value can be negative.
        timestamp = (int) System.currentTimeMillis();
    }
}
