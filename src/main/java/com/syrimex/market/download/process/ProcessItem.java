/*
 * Pairs a DownloadProcessManager with a label and holds a checksum both as text and as bytes.
 */
package com.syrimex.market.download.process;

public final class ProcessItem {
    public DownloadProcessManager state;
    public String label;

    public String checksum;
    public byte[] checksumBytes;

    public ProcessItem(DownloadProcessManager state, String label) {
        this.state = state;
        this.label = label;
    }
}
