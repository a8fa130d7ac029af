/*
 * Computes MD5 digests of files and strings and renders them as lowercase hex.
 */
package com.syrimex.market.download.increment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {
    
    /**
     * Treats its argument as a file path, not as text to hash.
     */
    public static String md5OfString(String filePath) {
        return md5OfFile(new File(filePath));
    }
    
    /**
     * Any failure, such as a missing file, prints the stack trace and returns null instead of
     * throwing.
     */
    public static String md5OfFile(File file) {
        String hexString = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            hexString = digestFile(file, messageDigest);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return hexString;
    }
    
    /**
     * Streams the file in 8 KiB chunks and closes it even when reading fails.
     */
    private static String digestFile(File file, MessageDigest digest) 
            throws IOException {
        int read;
        byte[] buffer = new byte[8 * 1024];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            while((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            IoUtils.closeQuietly(in);
        }
        
        return toHex(digest.digest());
    }
    
    public static String md5Hex(String message) {
        MessageDigest md;
        md = newMd5Digest();
        
        // The string's bytes use the platform default charset.
        md.update(message.getBytes());
        byte[] digest = md.digest();
        
        char[] str = new char[digest.length * 2];
        int k = 0;
        for (byte byte0 : digest) {
            // >>> binds tighter than &, so the sign-extended high bits are masked off. Byte 0xA5
            // (-91) gives (0xFFFFFFA5 >>> 4) & 0xf = 10, 'a', then 5, '5'.
            str[k++] = HEX_CHARS[byte0 >>> 4 & 0xf];
            str[k++] = HEX_CHARS[byte0 & 0xf];
        }
        
        return new String(str);
    }
    
    private static final char[] HEX_CHARS = {
        '0', '1', '2', '3', '4', '5',
        '6', '7', '8', '9', 'a', 'b',
        'c', 'd', 'e', 'f'
    };
    
    static String toHex(byte[] data) {
        return toHex(data, data.length);
    }
    
    private static String toHex(byte[] data, int len) {
        StringBuffer buffer = new StringBuffer(len * 2);
        for(int i = 0; i < len; i++) {
            appendHexByte(data[i + 0], buffer);
        }
        return buffer.toString();
    }
    
    private static void appendHexByte(byte b, StringBuffer buf) {
        // Masking with 0xf0 before the shift keeps negative bytes in the index range 0 to 15.
        char c1 = HEX_CHARS[(b & 0xf0) >> 4];
        char c2 = HEX_CHARS[b & 0xf];
        buf.append(c1);
        buf.append(c2);
    }
    
    /**
     * Each call returns a new instance, so callers never share digest state.
     */
    static MessageDigest newMd5Digest() {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch(NoSuchAlgorithmException ex) {
            // Java实现应当包含MD5
            // 不可能的异常
            throw new RuntimeException(ex);
        }
        return md;
    }
}
