package com.syrimex.market.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The memory class of the device, from the heap the VM may use, and the buffer sizes that suit
 * it: default_transfer_buffer_size (bytes of the download and upload buffer pool) and
 * default_disk_request_buffer_size (megabytes of the request disk cache).
 */
public enum MemorySizeType {
    SMALL(4096, 5), NORMAL(8192, 10), LARGE(16384, 20);

    private final Map<String, String> config = new HashMap<>();

    MemorySizeType(int transferBufferSize, int diskRequestBufferSize) {
        config.put("default_transfer_buffer_size", String.valueOf(transferBufferSize));
        config.put("default_disk_request_buffer_size", String.valueOf(diskRequestBufferSize));
    }

    /**
     * Under 64 MB of heap is SMALL, under 256 MB NORMAL, else LARGE.
     */
    public static MemorySizeType getType(long maxMemoryBytes) {
        long megabytes = maxMemoryBytes / (1024 * 1024);
        if (megabytes < 64) {
            return SMALL;
        } else if (megabytes < 256) {
            return NORMAL;
        }
        return LARGE;
    }

    /**
     * The value for the key, or null for an unknown key.
     */
    public String getConfig(String key) {
        return config.get(key);
    }
}
