/*
 * Rebuilds a new APK from an old APK plus a patch file, using one of two patch formats. applyPatch
 * reads a gzipped record list from the patch header and looks up old entries through
 * ApkEntryReader. It then writes the new file by alternating bytes from a second gzip stream in
 * the patch with entry data copied from the old APK. applyPatchSafely reads a 32-byte header, a
 * raw block of control triples and two gzip streams: it combines one stream with old-file bytes
 * and writes the other unchanged. The copy helpers reuse a buffer handed in by the caller.
 */
package com.syrimex.market.download.increment;

import android.os.FileUtils;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class PatchApplier {
    /**
     * Unlike applyPatchSafely, any read or write failure here propagates as an IOException after
     * all streams are closed.
     */
    public static void applyPatch(String oldApkPath, String newApkPath, String patchFilePath) throws IOException {
        RandomAccessFile oldApkAccessFile = null;
        DataInputStream patchFileInputStream = null;
        GZIPInputStream patchGZIPInputStream = null;
        FileOutputStream newApkOutputStream = null;
        try {
            File oldApkFile = new File(oldApkPath);
            oldApkAccessFile = new RandomAccessFile(oldApkFile, "r");

            // Entries are keyed by name, so every record marked as coming from the old file must
            // name an entry that exists in the old APK.
            Map<String, ZipEntryFile> oldApkMap = ApkEntryReader.readEntries(oldApkPath);
            PatchFile patchFile = readPatchFile(patchFilePath);

            // The patch is opened a second time because valueSkipSize is an offset from the start
            // of the file, past the header and description, to where the gzip stream of new bytes
            // begins.
            patchFileInputStream = new DataInputStream(new FileInputStream(patchFilePath));
            patchFileInputStream.skip(patchFile.valueSkipSize);

            patchGZIPInputStream = new GZIPInputStream(patchFileInputStream, 8192);
            byte[] buffer = new byte[8192];

            newApkOutputStream = new FileOutputStream(new File(newApkPath));
            // "0644" is parsed in base 8, giving 420: read-write for the owner and read-only for
            // everyone else.
            FileUtils.setPermissions(newApkPath, Integer.valueOf("0644", 8), -1, -1);
            // size is the position in the new file up to which output is already accounted for.
            int size = 0;
            for (PatchRecord record : patchFile.records) {
                // The gap before each record comes from the gzip stream; for example, with size 0
                // and record.start 100, 100 bytes are copied.
                copyGzipBytes(newApkOutputStream, patchGZIPInputStream, buffer, record.start - size);
                // For an old-file record with start 100 and end 300, size jumps to 300 because the
                // entry data fills that span. A record not taken from the old file only moves size
                // to its start, so its bytes arrive with the next gap copy.
                size = record.fromOldFile ? record.end : record.start;
                if (record.fromOldFile) {
                    ZipEntryFile entry = oldApkMap.get(record.name);
                    oldApkAccessFile.seek(entry.headEndOffset);
                    // Only the bytes between the end of the entry's local header and the end of
                    // its data are copied; their count is expected to equal end minus start.
                    copyFileBytes(newApkOutputStream, oldApkAccessFile, buffer, entry.valueEndOffset - entry.headEndOffset);
                }
            }

            // Whatever remains in the gzip stream after the last record forms the tail of the new
            // file.
            copyAllGzip(newApkOutputStream, patchGZIPInputStream, buffer);
        } finally {
            IoUtils.closeQuietly(newApkOutputStream);
            IoUtils.closeQuietly(oldApkAccessFile);
            IoUtils.closeQuietly((Closeable) patchFileInputStream);
            IoUtils.closeQuietly((Closeable) patchGZIPInputStream);
        }
    }

    private static PatchFile readPatchFile(String patchFilePath) throws IOException {
        DataInputStream input = null;
        GZIPInputStream patchGZIPInputStream = null;
        try {
            input = new DataInputStream(new FileInputStream(patchFilePath));
            // DataInputStream reads these two ints big-endian; the first is the uncompressed
            // length of the description text.
            int oldApkDescSize = input.readInt();
            int skipSize = input.readInt();
            if (oldApkDescSize < 0 || skipSize < 0) {
                throw new IOException("Invalid patch header");
            }
            byte[] bytes = new byte[oldApkDescSize];
            // The gzip stream for the description begins immediately after the 8-byte header.
            patchGZIPInputStream = new GZIPInputStream(input, 8192);
            IoUtils.readFully(patchGZIPInputStream, bytes, oldApkDescSize);
            // The bytes are decoded with the platform default charset.
            String oldApkDesc = new String(bytes);
            List<PatchRecord> records = PatchRecord.parseRecords(oldApkDesc);
            return new PatchFile(skipSize, records);
        } catch (IOException e) {
            // Only the message is kept in the rethrown exception.
            throw new IOException(e.getMessage());
        } finally {
            //抛出异常后要关闭流
            IoUtils.closeQuietly((Closeable) input);
            IoUtils.closeQuietly((Closeable) patchGZIPInputStream);
        }
    }

    /**
     * Copies exactly length bytes in buffer-sized chunks; for example, 20000 bytes with an
     * 8192-byte buffer go out as 8192, 8192 and 3616.
     */
    private static void copyGzipBytes(FileOutputStream output, GZIPInputStream gzipInputStream, byte[] buffer, int length) throws IOException {
        int temp = 0;
        int count;
        do {
            count = length - temp;
            if (count >= buffer.length) {
                count = buffer.length;
            }
            temp += count;

            IoUtils.readFully(gzipInputStream, buffer, count);
            output.write(buffer, 0, count);
        } while (temp < length);
    }

    /**
     * Uses the same chunking as copyGzipBytes. The cast to int is applied only when the remainder
     * is smaller than the buffer.
     */
    private static void copyFileBytes(FileOutputStream output, RandomAccessFile raf, byte[] buffer, long length) throws IOException {
        int tmp = 0;
        int count;
        do {
            long remaining = length - tmp;
            if (remaining >= buffer.length) {
                count = buffer.length;
            } else {
                count = (int) remaining;
            }
            tmp += count;
            raf.read(buffer, 0, count);
            output.write(buffer, 0, count);
        } while (tmp < length);
    }

    /**
     * Copies until the gzip stream reports end of data.
     */
    private static void copyAllGzip(FileOutputStream output, GZIPInputStream gzipInputStream, byte[] buffer) throws IOException {
        int nRead = 0;
        while ((nRead = gzipInputStream.read(buffer)) != -1) {
            output.write(buffer, 0, nRead);
        }
    }


    /**
     * Rebuilds the new APK from the old APK and a block patch file; errors are ignored.
     */
    public static void applyPatchSafely(String apkPath, String newApkPath, String patchFilePath) {
        File oldApkFile = PatchUtils.newFile(apkPath);
        File newApkFile = PatchUtils.newFile(newApkPath);
        File patchFile = PatchUtils.newFile(patchFilePath);
        DataInputStream input = null;
        RandomAccessFile raf = null;
        FileOutputStream output = null;
        GZIPInputStream controlGzipInputStream = null;
        GZIPInputStream diffGzipInputStream = null;

        try {
            input = new DataInputStream(new FileInputStream(patchFile));
            // The header is four longs, 32 bytes in all. The first value is read and discarded,
            // and the later offsets add 32 to skip the header.
            input.readLong();
            long controlLen = input.readLong();
            long diffLen = input.readLong();
            long patchLen = patchFile.length();
            // Each triple holds three 4-byte ints, so the control length must be a multiple of 12.
            // The control block and diff block must both fit in the file after the header.
            if (controlLen < 0 || diffLen < 0 || controlLen % 12 != 0
                    || controlLen > patchLen - 32 || diffLen > patchLen - 32 - controlLen) {
                throw new IOException("Invalid patch header");
            }
            //新文件的总大小
            int newApkLen = (int) input.readLong();
            //old 数组长度
            int oldApkLen = (int) oldApkFile.length();

            // The control block is stored uncompressed, directly after the header.
            byte[] buffer = new byte[(int) controlLen];
            input.readFully(buffer);

            // controlLen / 4 ints are decoded; for example, 24 bytes give 6 ints, which form two
            // triples.
            int[] control = new int[(int) controlLen / 4];
            // control values are stored in groups of three
            for (int i = 0, j = 0; i < controlLen; ) {
                control[j++] = ByteUtils.readBigEndianInt(buffer[i++], buffer[i++], buffer[i++], buffer[i++]);
                control[j++] = ByteUtils.readBigEndianInt(buffer[i++], buffer[i++], buffer[i++], buffer[i++]);
                control[j++] = ByteUtils.readBigEndianInt(buffer[i++], buffer[i++], buffer[i++], buffer[i++]);
            }

            // The stream at 32 + controlLen supplies bytes combined with old-file bytes. The
            // stream after the diff block supplies bytes written unchanged.
            controlGzipInputStream = PatchUtils.openGzipAt(patchFile, 32 + controlLen);
            diffGzipInputStream = PatchUtils.openGzipAt(patchFile, 32 + controlLen + diffLen);
            raf = new RandomAccessFile(oldApkFile, "r");
            output = new FileOutputStream(newApkFile);
            FileUtils.setPermissions(newApkFile.getAbsolutePath(), Integer.valueOf("0644", 8), -1, -1);

            int nowNewLen = 0;
            byte[] inBuffer = new byte[4096];
            byte[] oldBuffer = new byte[4096];
            int count = 0, oldpos = 0;
            // Each pass consumes one triple; the loop ends once newApkLen bytes are counted or the
            // triples run out.
            for (int i = 0; nowNewLen < newApkLen; i++) {
                int index = i * 3;
                // The loop stops early on an incomplete triple or a negative first or second
                // value.
                if (index + 2 >= control.length || control[index] < 0 || control[index + 1] < 0) {
                    break;
                }
                if (nowNewLen + control[index] > newApkLen) {
                    //中间控制的字段出错了
                    break;
                }
                nowNewLen += control[index];
                int length = control[index];
                int done = 0;
                do {
                    count = length - done;
                    if (count >= inBuffer.length) {
                        count = inBuffer.length;
                    }
                    done += count;
                    IoUtils.readFully(controlGzipInputStream, inBuffer, count);
                    // The seek happens on every chunk because oldpos moves between triples and may
                    // go backward.
                    raf.seek(oldpos);
                    IoUtils.readFully(raf, oldBuffer, count);
                    PatchUtils.addBlockInPlace(inBuffer, oldBuffer, oldpos, oldApkLen);
                    output.write(inBuffer, 0, count);
                    oldpos += count;
                } while (done < length);

                // index now points at the second value of the triple, and index + 1 at the third.
                index++;

                length = control[index];
                done = 0;
                do {
                    count = length - done;
                    if (count >= inBuffer.length) {
                        count = inBuffer.length;
                    }
                    done += count;
                    IoUtils.readFully(diffGzipInputStream, inBuffer, count);
                    output.write(inBuffer, 0, count);
                } while (done < length);

                nowNewLen += control[index];
                // The third value's sign is not checked. For example, the triple (100, 20, -10)
                // starting at oldpos 0 writes 100 combined bytes and 20 plain bytes, then leaves
                // oldpos at 100 - 10 = 90.
                oldpos += control[index + 1];

            }
        } catch (Exception e) {
            // failures are ignored
        } finally {
            IoUtils.closeQuietly((Closeable) controlGzipInputStream);
            IoUtils.closeQuietly((Closeable) diffGzipInputStream);
            IoUtils.closeQuietly((Closeable) input);
            IoUtils.closeQuietly(raf);
            IoUtils.closeQuietly(output);
        }
    }

}
