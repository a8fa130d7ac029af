/*
 * Plain notification record; its id defaults to the low 32 bits of the current millisecond time,
 * so it can be negative.
 */
package com.syrimex.market.notification;

public final class FileRecord {

    public String ticker;

    public String title;

    public String content;

    public int notifyId;

    public String mimeType;

    public FileRecord() {
        notifyId = (int) System.currentTimeMillis();
    }
}
