/*
 * Parses an APK as a ZIP archive without inflating anything. It finds the end-of-central-directory
 * record by scanning backward from the file end, then reads every central directory record to
 * learn each entry's name and local header offset. Each entry's byte length is the gap to the next
 * entry's offset, or for the last entry the gap to the central directory start. The public methods
 * then walk the file once from byte zero with a buffered stream, visiting local headers in offset
 * order, and either MD5 each entry's stored bytes or record each entry's offsets. Because the walk
 * never seeks, the first entry must start at offset zero.
 */
package com.syrimex.market.download.increment;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ApkEntryReader {
    
    /**
     * Four-byte markers that matchesSignature compares with the first four bytes of a record; a
     * mismatch where one is expected is reported as an unknown format.
     */
    private static byte[] EOCD_SIGNATURE = {0x50, 0x4B, 0x05, 0x06};
    private static byte[] LOCAL_HEADER_SIGNATURE = {0x50, 0x4B, 0x03, 0x04};
    private static byte[] CENTRAL_DIR_SIGNATURE = {0x50, 0x4B, 0x01, 0x02};
    
    /**
     * Maps each entry name to the lowercase hex MD5 of the raw stored bytes after its local
     * header, up to the next local header, using a fresh digest per call.
     */
    public static Map<String, String> computeEntryMd5s(String srcFilePath) throws IOException {
        return computeEntryDigests(srcFilePath, Md5Utils.newMd5Digest());
    }
    
    @SuppressWarnings("resource")
    private static Map<String, String> computeEntryDigests(String srcFilePath,
            MessageDigest digest) throws IOException {
        
        int read;
        
        // Sized for the fixed 30-byte part of a local header; the name and extra field follow it
        // and are read separately.
        byte[] headerBuffer = new byte[30];
        byte[] valueBuffer = new byte[BUFFER_SIZE];
        byte[] nameBuffer = new byte[SMALL_BUFFER_SIZE];
        Map<String, String> entryDigests = new HashMap<String, String>();
        
        RandomAccessFile srcFile = null;
        BufferedInputStream srcInput = null;
        
        try {
            // 读取中央目录记录（CDR）
            srcFile = new RandomAccessFile(srcFilePath, "r");
            List<ZipHead> entries = readCentralDirectory(srcFile);
            
            // 按照在Zip包中的offset排序
            Collections.sort(entries);
            
            // 循环读取每个入口文件的digest
            srcInput = new BufferedInputStream(
                    new FileInputStream(srcFilePath));
            // The stream is never repositioned, so each iteration must consume exactly
            // entry.length bytes, or the next header read lands off a signature and throws.
            for(ZipHead entry : entries) {
                if(srcInput.read(headerBuffer) == -1
                        || !isLocalHeaderSignature(headerBuffer[0], headerBuffer[1],
                                headerBuffer[2], headerBuffer[3])) {
                    throw new IOException("Unknown apk file format.");
                }
                
                int fileNameLen = readNameLength(headerBuffer);
                int fileExtraLen = readExtraLength(headerBuffer);
                String fileName = readEntryName(srcInput, fileNameLen, nameBuffer);
                skipStreamBytes(srcInput, fileExtraLen, valueBuffer);
                
                // Body length is the entry's gap minus the header parts already consumed; a gap of
                // 1000 with a 20-byte name and no extra field gives 950.
                long len = entry.length - (30 + fileNameLen + fileExtraLen);
                long finished = 0;
                int r;
                // Reads the body in chunks of at most BUFFER_SIZE and stops after the first chunk
                // shorter than that. A 20000-byte body reads 8192, 8192 and 3616 bytes; one of
                // exactly 16384 bytes ends with a zero-length read.
                do {
                    long left = len - finished;
                    r = left > BUFFER_SIZE ? BUFFER_SIZE : (int) left;
                    
                    read = srcInput.read(valueBuffer, 0, r);
                    // Any count other than r is treated as a truncated body.
                    if(read != r) {
                        throw new IOException("Unknown apk file format.");
                    }
                    finished += read;
                    
                    digest.update(valueBuffer, 0, r);
                } while(r == BUFFER_SIZE);
                
                // digest() also resets the MessageDigest, so the next entry starts from an empty
                // state; a name seen twice keeps only the later digest.
                entryDigests.put(fileName, Md5Utils.toHex(digest.digest()));
            }
            
            return entryDigests;
        } finally {
            IoUtils.closeQuietly(srcInput);
            IoUtils.closeQuietly(srcFile);
        }
    }
    
    /**
     * Maps each entry name to its offsets. headStartOffset is the local header, headEndOffset is
     * just past its name and extra field, and valueEndOffset is the next entry's offset or the
     * central directory start. Offset 0, length 1000 and a 20-byte name give 0, 50 and 1000.
     */
    public static Map<String, ZipEntryFile> readEntries(String srcFilePath)
            throws IOException {
        
        byte[] headerBuffer = new byte[30];
        byte[] valueBuffer = new byte[SMALL_BUFFER_SIZE];
        byte[] bodyBuffer = new byte[BUFFER_SIZE];
        Map<String, ZipEntryFile> entries = 
                new HashMap<String, ZipEntryFile>();
        
        RandomAccessFile srcFile = null;
        BufferedInputStream srcInput = null;
        
        try {
            // 读取中央目录记录（CDR）
            srcFile = new RandomAccessFile(srcFilePath, "r");
            List<ZipHead> zipEntries = readCentralDirectory(srcFile);
            
            // 按照在Zip包中的offset排序
            Collections.sort(zipEntries);
            
            // 循环读取每个入口文件的偏移量
            srcInput = new BufferedInputStream(
                    new FileInputStream(srcFilePath));
            for(ZipHead zipEntry : zipEntries) {
                if(srcInput.read(headerBuffer) == -1
                        || !isLocalHeaderSignature(headerBuffer[0], headerBuffer[1],
                                headerBuffer[2], headerBuffer[3])) {
                    throw new IOException("Unknown apk file format.");
                }
                
                int fileNameLen = readNameLength(headerBuffer);
                int fileExtraLen = readExtraLength(headerBuffer);
                String fileName = readEntryName(srcInput, fileNameLen, valueBuffer);
                
                ZipEntryFile entry = new ZipEntryFile();
                entry.headStartOffset = zipEntry.offset;
                entry.name = fileName;
                entry.headEndOffset = zipEntry.offset + (30 + fileNameLen + fileExtraLen);
                entry.valueEndOffset = entry.headEndOffset + (zipEntry.length - (30 + fileNameLen + fileExtraLen));
                // Skips the extra field and the body in one call; the count reduces to length - 30
                // - nameLen, leaving the stream at the next local header.
                skipStreamBytes(srcInput, fileExtraLen + zipEntry.length - (30 + fileNameLen + fileExtraLen), bodyBuffer);
                
                entries.put(fileName, entry);
            }
            
            return entries;
        } finally {
            IoUtils.closeQuietly(srcFile);
            IoUtils.closeQuietly(srcInput);
        }
    }
    
    /**
     * Advances one read call per byte and does nothing for counts of zero or less; it is used only
     * for the short extra and comment fields of central directory records.
     */
    private static final void skipBytes(RandomAccessFile in, long count) throws IOException {
        while(count > 0) {
            in.read();
            count--;
        }
    }
    
    /**
     * Discards countt bytes through bodyBuffer in chunks no larger than the buffer; 20000 bytes
     * with an 8192-byte buffer take 8192, 8192 and 3616. The do-while runs once even for 0,
     * issuing a zero-length read.
     */
    private static void skipStreamBytes(BufferedInputStream srcInput, long countt,
            byte[] bodyBuffer) throws IOException {
        int skipped = 0;
        int skip;
        do {
            long diff = countt - skipped;
            if(diff < bodyBuffer.length) {
                skip = (int) diff;
            } else {
                skip = bodyBuffer.length;
            }
            
            skipped += skip;
            srcInput.read(bodyBuffer, 0, skip);
        } while(skipped < countt);
    }
    
    // 读取入口文件文件名
    private static String readEntryName(BufferedInputStream input, int nameLen, byte[] nameBuffer) throws IOException {
        String fileName;
        // Names longer than SMALL_BUFFER_SIZE get an exact-size array, and shorter ones reuse the
        // caller's buffer. Bytes decode with the platform default charset.
        if(nameLen > SMALL_BUFFER_SIZE) {
            byte[] newBuffer = new byte[nameLen];
            input.read(newBuffer);
            fileName = new String(newBuffer);
        } else {
            input.read(nameBuffer, 0, nameLen);
            fileName = new String(nameBuffer, 0, nameLen);
        }
        return fileName;
    }
    
    // 读取中央目录数据
    private static List<ZipHead> readCentralDirectory(
            RandomAccessFile file) throws IOException {
        byte[] fourBytes = new byte[4];
        byte[] recordBuffer = new byte[46];
        byte[] nameBuffer = new byte[SMALL_BUFFER_SIZE];
        List<ZipHead> zipEntries = new ArrayList<ZipHead>();
        
        long startOfCdr = findEndOfCentralDir(file);
        // The returned value is the position of the end record's signature. Sixteen bytes into
        // that record sits the little-endian offset where the central directory starts, which also
        // bounds the last entry.
        file.seek(startOfCdr + 16); // 跳过若干字节，找到cdr start offset
        file.read(fourBytes);
        
        // 中央目录记录offset
        long offset = ByteUtils.readUnsignedInt(fourBytes[0], fourBytes[1],
                fourBytes[2], fourBytes[3]);
        
        file.seek(offset);
        boolean endFound = false;
        // Each pass reads a 46-byte fixed record, then its variable name, extra and comment
        // fields, leaving the file pointer on the next signature. The loop ends at the end-record
        // signature; any other signature, or EOF first, is rejected.
        while(file.read(recordBuffer) != -1) {
            if(matchesSignature(recordBuffer[0], recordBuffer[1],
                    recordBuffer[2], recordBuffer[3], CENTRAL_DIR_SIGNATURE)) {
                // 读取文件名占的字节数、文件扩展区占的字节数、文件注释占的字节数
                // 以及本地文件头在Zip包中的offset
                int fileNameLen = ByteUtils.readUnsignedShort(recordBuffer[28], recordBuffer[29]);
                int fileExtraLen = ByteUtils.readUnsignedShort(recordBuffer[30], recordBuffer[31]);
                int fileCommentLen = ByteUtils.readUnsignedShort(recordBuffer[32], recordBuffer[33]);
                long offsetInCdr = ByteUtils.readUnsignedInt(
                        recordBuffer[42], recordBuffer[43], 
                        recordBuffer[44], recordBuffer[45]);
                
                String fileName;
                if(fileNameLen > SMALL_BUFFER_SIZE) {
                    byte[] newBuffer = new byte[fileNameLen];
                    file.read(newBuffer);
                    fileName = new String(newBuffer);
                } else {
                    file.read(nameBuffer, 0, fileNameLen); // 读取文件名
                    fileName = new String(nameBuffer, 0, fileNameLen);
                }
                skipBytes(file, fileExtraLen + fileCommentLen);
                
                zipEntries.add(new ZipHead(fileName, offsetInCdr));
            } else if(isEndOfCentralDirSignature(recordBuffer[0], recordBuffer[1],
                    recordBuffer[2], recordBuffer[3])) {
                endFound = true;
                break;
            } else {
                throw new IOException("Unknown apk file format.");
            }
        }
        
        // No records, or no end record reached, counts as an unknown format.
        if(!endFound || zipEntries.isEmpty()) {
            throw new IOException("Unknown apk file format.");
        }
        
        // Lengths come from offset gaps: offsets 0, 100 and 250 with the central directory at 400
        // give 100, 150 and 150. They are non-negative only if the sort orders by offset.
        Collections.sort(zipEntries);
        ZipHead last = zipEntries.get(zipEntries.size() - 1);
        last.length = offset - last.offset;
        
        ZipHead previous = null;
        for(ZipHead entry : zipEntries) {
            if(previous != null) {
                previous.length = entry.offset - previous.offset;
            }
            previous = entry;
        }
        
        return zipEntries;
    }
    
    // 判断4字节是不是EOCD标志
    private static boolean isEndOfCentralDirSignature(byte b0, byte b1, byte b2, byte b3) {
        return matchesSignature(b0, b1, b2, b3, EOCD_SIGNATURE);
    }
    
    // 从文件末尾向前分块查找EOCD标志，返回其在文件中的位置
    private static long findEndOfCentralDir(RandomAccessFile file) throws IOException {
        // Despite its name this holds 22 bytes: the front of the window just scanned, carried into
        // the next, earlier window so a signature straddling two windows is still found.
        byte[] fourBytes = new byte[22];
        byte[] buffer = new byte[128];
        
        int read;
        int times = 1;
        long offset, reserved;
        while(true) {
            // For a 1000-byte file the first window starts at 1000 - 128 + 21 = 893 and reads the
            // last 107 bytes. Later windows read 106 bytes starting at 787, then 681, and so on,
            // each followed by the carried bytes. Once times * 128 exceeds the length, the search
            // fails, so files under 128 bytes are always rejected.
            if(file.length() < times * buffer.length) {
                throw new IOException("Unknonw APK file end format or to small apk file.");
            }
            
            reserved = times * buffer.length;
            offset = file.length() - reserved + (times * fourBytes.length - 1);
            file.seek(offset);
            if(times == 1) {
                read = file.read(buffer);
            } else {
                read = file.read(buffer, 0, buffer.length - fourBytes.length);
                System.arraycopy(fourBytes, 0, buffer, read, fourBytes.length); // apend last chars.
            }
            times++;
            
            // Scans from high to low so the match nearest the file end wins. In later windows,
            // starting at read + 3 lets a signature begin in the new bytes and end in the carried
            // ones. The returned value is the signature's absolute file position.
            for(int i = times == 2 ? read : read + 3; i >= 4; i--) {
                if(isEndOfCentralDirSignature(buffer[i - 4], buffer[i - 3], 
                        buffer[i - 2], buffer[i - 1])) {
                    return offset + i - 4;
                }
            }
            
            // A window of 22 bytes or fewer cannot supply the next carry, so the search gives up.
            if(read > fourBytes.length) {
                System.arraycopy(buffer, 0, fourBytes, 0, fourBytes.length);
            } else {
                throw new IOException("Unknown API file end format.");
            }
        }
    }
    
    // 根据zip文件格式获取文件名字长度
    private static int readNameLength(byte[] headerBuffer) {
        // Bytes 26 and 28 of the local header hold the little-endian name and extra lengths.
        return ByteUtils.readUnsignedShort(headerBuffer[26], headerBuffer[27]);
    }

    // 根据zip文件格式获取扩展区长度
    private static int readExtraLength(byte[] headerBuffer) {
        return ByteUtils.readUnsignedShort(headerBuffer[28], headerBuffer[29]);
    }
    
    // 判断4字节是不是本地文件头标志
    private static boolean isLocalHeaderSignature(byte b0, byte b1, byte b2, byte b3) {
        return matchesSignature(b0, b1, b2, b3, LOCAL_HEADER_SIGNATURE);
    }
    
    // 判断4字节是不是目标标志
    private static boolean matchesSignature(byte b0, byte b1, byte b2, byte b3, byte[] sig) {
        return b0 == sig[0] && b1 == sig[1] && b2 == sig[2] && b3 == sig[3];
    }
    
    /**
     * BUFFER_SIZE is the chunk size for body reads and skips. SMALL_BUFFER_SIZE is the reusable
     * name-buffer size, beyond which names get their own array.
     */
    private static int BUFFER_SIZE = 8 * 1024;
    private static int SMALL_BUFFER_SIZE = 128;
}
