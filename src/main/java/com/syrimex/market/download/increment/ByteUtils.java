/*
 * Converts raw bytes to unsigned integers: little-endian 16- and 32-bit reads for ZIP fields, plus
 * one big-endian 32-bit read.
 */
package com.syrimex.market.download.increment;

import java.io.EOFException;

public final class ByteUtils {
    
    public static int readUnsignedShort(byte first, byte second) {
        // Little-endian, so bytes 0x34 then 0x12 give 0x1234 = 4660; the result is always 0 to
        // 65535.
        int ret = ByteUtils.unsignedByte(first) + 
                ByteUtils.unsignedByte(second) * 256;
        return ret;
    }
    
    public static long readUnsignedInt(byte first, byte second, 
                byte third, byte fourth) {
        // The top byte is widened to long before shifting so values from 2^31 up stay positive;
        // four 0xFF bytes give 4294967295.
        long result = ByteUtils.unsignedByte(first)
                + (ByteUtils.unsignedByte(second) << 8)
                + (ByteUtils.unsignedByte(third) << 16)
                + ((long) ByteUtils.unsignedByte(fourth) << 24);
        return result;
    }
    
    public static int readBigEndianInt(byte b0, byte b1, byte b2, byte b3) 
            throws EOFException {
        int i0 = unsignedByte(b0);
        int i1 = unsignedByte(b1);
        int i2 = unsignedByte(b2);
        int i3 = unsignedByte(b3);
        
        if((i0 | i1 | i2 | i3) < 0) {
            throw new EOFException();
        }
        return (i0 << 24) + (i1 << 16) + (i2 << 8) + (i3 << 0);
    }

    private static int unsignedByte(byte b) {
        return b < 0 ? b + 256 : b;
    }
}
