/*
 * Stream helpers used by the MD5 and APK readers: close without throwing, read a whole stream into
 * a String, and fill a buffer exactly.
 */
package com.syrimex.market.download.increment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class IoUtils {
    
    /**
     * A null argument is ignored, and OutputStreams are flushed before closing. Flush and close
     * failures are printed, not thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if(closeable == null) {
            return;
        }
        
        if(closeable instanceof OutputStream) {
            try {
                ((OutputStream) closeable).flush();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        
        try {
            closeable.close();
        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public static String readToString(InputStream in) throws IOException {
        int read;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while((read = in.read(buf)) != -1) {
            buffer.write(buf, 0, read);
        }
        
        // Decodes with the platform default charset.
        return new String(buffer.toByteArray());
    }
 
    /**
     * Loops because read may return fewer bytes than asked. Reaching end of stream before len
     * bytes throws, so true is the only value returned, and a len of 0 returns at once.
     */
    public static boolean readFully(InputStream in, byte[] buffer, int len) throws IOException {
        int read;
        int finished = 0;
        while(finished < len) {
            read = in.read(buffer, 0 + finished, len - finished);
            if(read < 0) {
                throw new IOException("Unknows file format.");
            }
            finished += read;
        }
        
        return true;
    }
    
    /**
     * Same contract as the InputStream version, for a RandomAccessFile.
     */
    public static boolean readFully(RandomAccessFile in,
            byte[] buffer, int len) throws IOException {
        int read;
        int finished = 0;
        while(finished < len) {
            read = in.read(buffer, 0 + finished, len - finished);
            if(read < 0) {
                throw new IOException("Unknows file format.");
            }
            finished += read;
        }
        
        return true;
    }
}
