/*
 * Keeps stat log text in app-private files, along with the compressed copies made from them.
 * writeLog appends to the current "log.<number>" file until a write would reach 8 KB, then reports
 * that file through LogFullListener and starts a new file named by the current time.
 * saveCompressed stores bytes as "compress.<number>" and numbers each new name in the default
 * SharedPreferences. deleteFileAndRecord removes both the file and that record. currentFileName is
 * cached in memory, so the disk scan for the newest log only runs while the cache is empty.
 */
package com.selrovan.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

final class LogFileStore {

    private static String[] emptyFileList = new String[0];

    private LogFullListener fullListener;

    private int maxFileSize = 8 * 1024; // 8k
    private String currentFileName = "";
    Context context;

    LogFileStore(Context context, LogFullListener fullListener) {
        this.context = context;
        this.fullListener = fullListener;
    }

    /**
     * Reads the whole file into memory in 8 KB chunks until read reports the end. A missing file
     * throws from openFileInput, and close failures are only printed.
     */
    final byte[] readFile(String fileName) throws IOException {
        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(context.openFileInput(fileName));
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int length;
            byte[] buffer = new byte[8 * 1024];
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            return os.toByteArray();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 追加一行
    final void writeLog(String log) {
        // The bytes use the platform default charset. No line separator is added here, so the
        // caller's string must carry it.
        byte[] logBytes = log.getBytes();
        BufferedOutputStream bos = null;
        try {
            String fileName;
            if (currentFileName.length() > 0) {
                fileName = currentFileName;
            } else {
                // 找到最新的文件名
                long maxIndex = 0;
                for (String name : listFiles()) {
                    if (name.startsWith("log.")) {
                        // A name that starts with "log." but has a non-numeric rest makes
                        // parseLong throw, and the catch below then drops this write.
                        long index = Long.parseLong(name.substring("log.".length()).trim());
                        if (index > maxIndex) {
                            maxIndex = index;
                        }
                    }
                }
                if (maxIndex > 0) {
                    fileName = "log." + maxIndex;
                } else {
                    fileName = "log." + System.currentTimeMillis();
                }
                currentFileName = fileName;
            }

            // Example: log.1000 holds 8000 bytes and the line is 300 bytes. 8300 is not below
            // 8192, so onLogFull("log.1000") fires and the line goes to a new log.<now>. A name
            // whose file does not exist yet is also replaced by a fresh timestamp name.
            boolean append = false;
            File file = context.getFileStreamPath(fileName);
            if (file.exists()) {
                if (file.length() + logBytes.length < maxFileSize) {
                    append = true;
                } else {
                    fullListener.onLogFull(fileName);
                }
            }
            if (!append) {
                currentFileName = "log." + System.currentTimeMillis();
                fileName = currentFileName;
            }
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_APPEND);
            bos = new BufferedOutputStream(fos, 1024);
            bos.write(logBytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 以指定 name 保存压缩数据
    final boolean saveCompressed(byte[] compressBytes, String fileName) {
        BufferedOutputStream bos = null;
        boolean result = false;
        try {
            // replace swaps every "log." occurrence, so "log.1000" becomes "compress.1000".
            // MODE_PRIVATE overwrites any earlier file of that name.
            fileName = fileName.replace("log.", "compress.");
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            bos = new BufferedOutputStream(fos, 1024);
            bos.write(compressBytes);
            bos.close();
            bos = null;

            // 记录压缩文件信息
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // Only a name not seen before gets a number. The "index" counter starts at 1 and grows
            // by one per new name, so re-saving the same file keeps its number.
            long time = sp.getLong(fileName, -1);
            if (time == -1) {
                long index = sp.getLong("index", -1);
                index = index >= 0 ? index + 1 : 1;
                sp.edit().putLong("index", index).putLong(fileName, index).apply();
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.flush();
                    bos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    final boolean deleteFile(String name) {
        File file = context.getFileStreamPath(name);
        // Returns true when the file is gone afterwards, including when it never existed.
        return !file.exists() || file.delete();
    }

    final boolean deleteFileAndRecord(String fileName) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(fileName).apply();
        return deleteFile(fileName);
    }

    final ArrayList<String> listCompressedFiles() {
        String[] fileNames = listFiles();
        ArrayList<String> names = null;
        for (String name : fileNames) {
            if (name.startsWith("compress.")) {
                if (names == null) {
                    names = new ArrayList<>();
                }
                names.add(name);
            }
        }
        // Returns null, not an empty list, when no compressed file exists.
        return names;
    }

    final String[] listFiles() {
        try {
            return context.fileList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return emptyFileList;
    }

    public interface LogFullListener {
        void onLogFull(String fileName);
    }

}
