/*
 * Patch helpers: open a gzip stream partway into a file, add one byte block into another, and
 * build a File.
 */
package com.syrimex.market.download.increment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class PatchUtils {
    
    /*package*/ static GZIPInputStream openGzipAt(File file, long offset) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            in.skip(offset);
            return new GZIPInputStream(in, 8192);
        } catch (IOException e) {
            in.close();
            throw e;
        }
    }
    
    /**
     * Adds b[i] into a[i] with byte wraparound for i from max(0, -offset), stopping before both
     * len - offset and 4096. Offset 2 with len 10 covers i from 0 to 7.
     */
    static void addBlockInPlace(byte[] a,
            byte[] b, int offset, int len) {
        for(int i = 0 - offset; i < len - offset; i++) {
            if(i < 0) {
                continue;
            }

            if(i >= 4096) {
                break;
            }

            a[i] += b[i];
        }
    }
    
    static File newFile(String name) {
        return new File(name);
    }
}
