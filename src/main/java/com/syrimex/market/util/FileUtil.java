/*
 * Static file helpers built on java.io and the Android context. They read a file or an asset into
 * memory, copy a file or write bytes to a destination, list, size, delete and clear cache
 * directories, and append text lines. Destination writers first delete any existing target, then
 * rely on ensureFileExists to create parent directories and an empty file, mapping its two checked
 * exceptions to a false result. Directory walks are iterative, using a stack for deletion and a
 * queue for sizing, so deep trees do not recurse. Most failures are printed and turned into null
 * or false rather than thrown.
 */
package com.syrimex.market.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.download.increment.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Stack;

public class FileUtil {

    static final String TAG = "FileUtil";

    /**
     * Returns null when the file is missing or reading fails, and also when the file is empty, so
     * callers cannot tell an empty file from an error.
     */
    public static byte[] readFileBytes(File file) {
        if (!file.exists()) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            int rc;
            byte buf[] = new byte[8192];
            // read returns -1 at end of stream; the loop also stops on a 0-byte read.
            while ((rc = inputStream.read(buf)) > 0) {
                stream.write(buf, 0, rc);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return stream.size() > 0 ? stream.toByteArray() : null;
    }

    /**
     * 拷贝文件
     *
     * @param srcFile  源文件
     * @param destFile 保存的文件
     * @return true: 拷贝成功；false：拷贝失败
     */
    public static boolean copyFile(File srcFile, File destFile) {
        if (srcFile == null) {
            System.out.print("copyFile: srcFile is null");
            return false;
        }
        if (destFile == null) {
            System.out.print("copyFile: destFile is null");
            return false;
        }
        if (!srcFile.exists()) {
            System.out.print("copyFile: srcFile no exists. " + srcFile.getPath());
            return false;
        }

        // A failed delete is only logged; the existing file then skips creation below and is
        // truncated when FileOutputStream opens it.
        if (destFile.exists() && !destFile.delete()) {
            System.out.print("copyFile: destFile delete failed. " + destFile.getPath());
        }

        if (!destFile.exists()) {
            try {
                // Creates missing parent directories and an empty file; either creation failure
                // ends the copy with false before any stream is opened.
                ensureFileExists(destFile);
            } catch (UnableCreateFileException e) {
                e.printStackTrace();
                if (AppInitializer.debugFlag) {
                    System.out.print("copyFile: create destFile failed. " + destFile.getPath());
                }
                return false;
            } catch (UnableCreateDirException e) {
                e.printStackTrace();
                if (AppInitializer.debugFlag) {
                    System.out.print("copyFile: create destFile dir failed. " + destFile.getPath());
                }
                return false;
            }
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(srcFile), 8192);
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile), 8192);

            int bytes;
            byte[] b = new byte[8192];
            while ((bytes = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, bytes);
            }
            // Flushing inside the try means a write error still returns false; the finally block
            // closes both streams whether or not the copy finished.
            outputStream.flush();
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }
        // Reached only after a caught I/O error, in which case the destination may hold a partial
        // copy.
        return false;
    }

    public static ArrayList<File> listFilesByExt(File directory, final String ext) {
        final ArrayList<File> list = new ArrayList<>();
        // The filter is used as a visitor: it adds matching regular files to list itself and
        // returns false. The array that listFiles builds therefore stays empty and is discarded.
        // Only direct children of directory are examined.
        FileFilter accepter = new FileFilter() {
            @Override
            public boolean accept(final File pathname) {
                if (pathname.isFile()) {
                    // With an empty ext every regular file is collected; otherwise the name is
                    // lower-cased before the suffix test, so ext must be lower case to match.
                    if (StringUtils.isEmpty(ext)) {
                        list.add(pathname);
                    } else if (pathname.getName().toLowerCase(Locale.getDefault()).endsWith(ext)) {
                        list.add(pathname);
                    }
                } else if (false && pathname.isDirectory()) {
                    try {
                        pathname.listFiles(this);
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage(), e);
                    }
                }
                return false;
            }
        };

        // A null directory, or one that cannot be listed, yields an empty list.
        if (directory != null) {
            directory.listFiles(accepter);
        }
        return list;
    }

    /**
     * 删除缓存文件（保留 sketch，外部缓存中的 apk 也保留）
     */
    public static void clearCache(Context context) {
        // File.delete removes only files and empty directories, so non-empty subdirectories of
        // either cache survive this pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            File dir = context.getExternalCacheDir();
            if (dir != null) {
                File cache[] = dir.listFiles();
                if (cache != null) {
                    for (File cacheFile : cache) {
                        if (!"sketch".equalsIgnoreCase(cacheFile.getName())
                                && !cacheFile.getName().endsWith(".apk")) {
                            cacheFile.delete();
                        }
                    }
                }
            }
        }
        File cache[] = context.getCacheDir().listFiles();
        if (cache != null) {
            for (File cacheFile : cache) {
                if (!"sketch".equalsIgnoreCase(cacheFile.getName())) {
                    cacheFile.delete();
                }
            }
        }
    }

    /**
     * Deletes a file recursively.
     *
     * @param fileOrDirectory the file or directory to delete
     * @return true if successful, false otherwise
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        // 如果此文件不存在，则返回
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return false;
        }

        // 如果此文件为文件，则直接删除并返回
        if (fileOrDirectory.isFile()) {
            return fileOrDirectory.delete();
        }

        // 获取子文件/目录
        File[] childrenFiles = fileOrDirectory.listFiles();

        // 没有子文件/目录
        if (childrenFiles == null || childrenFiles.length <= 0) {
            return fileOrDirectory.delete();
        }

        boolean result = true;

        // 遍历并删除所有文件
        Stack<File> childStack = new Stack<>();
        Stack<File> dirStack = new Stack<>();
        File childFile;
        // childStack holds paths still to visit, and dirStack holds every directory found, in
        // discovery order. Take a root containing a/b.txt and an empty c: the walk visits root,
        // then c and a, deleting b.txt on the way, and leaves dirStack as root, c, a (the order
        // depends on listFiles). Popping that deletes a and c before root, so every directory is
        // emptied before its own delete.
        childStack.add(fileOrDirectory);

        while (true) {
            try {
                // Stack.pop throws EmptyStackException once the stack is empty, which is how both
                // loops end.
                childFile = childStack.pop();
                if (childFile != null) {
                    if (!childFile.exists()) {
                        continue;
                    }

                    if (childFile.isFile()) {
                        // A failed delete clears result but the walk goes on, so as much as
                        // possible is removed.
                        result &= childFile.delete();
                    } else {
                        dirStack.push(childFile);
                        childrenFiles = childFile.listFiles();
                        if (childrenFiles != null && childrenFiles.length > 0) {
                            Collections.addAll(childStack, childrenFiles);
                        }
                    }
                } else {
                    break;
                }
            } catch (EmptyStackException e) {
                break;
            }
        }

        // 删除所有文件夹（包括此目录本身）
        while (true) {
            try {
                childFile = dirStack.pop();
                if (childFile != null) {
                    if (!childFile.exists()) {
                        continue;
                    }
                    result &= childFile.delete();
                } else {
                    break;
                }
            } catch (EmptyStackException e) {
                break;
            }
        }

        return result;
    }

    public static void deleteFile(String path) {
        // Null or empty paths are ignored, and the delete result is dropped.
        if (!TextUtils.isEmpty(path)) {
            deleteRecursively(new File(path));
        }
    }

    /**
     * Unlike clearCache this keeps nothing, but non-empty subdirectories still survive since
     * File.delete does not recurse.
     */
    public static void clearInternalCache(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir != null) {
            File cache[] = cacheDir.listFiles();
            if (cache != null) {
                for (File cacheFile : cache) {
                    cacheFile.delete();
                }
            }
        }
    }

    /**
     * The message carries the path that could not be created, plus the I/O cause when there is
     * one.
     */
    public static class UnableCreateFileException extends Exception {
        private static final long serialVersionUID = 1L;

        public UnableCreateFileException(String filePath) {
            super(filePath);
        }

        public UnableCreateFileException(String filePath, Throwable e) {
            super(filePath, e);
        }
    }

    public static class UnableCreateDirException extends Exception {
        private static final long serialVersionUID = 1L;

        public UnableCreateDirException(String filePath) {
            super(filePath);
        }
    }

    /**
     * Does nothing when the file exists. Otherwise creates missing parent directories, then an
     * empty file, and throws UnableCreateDirException or UnableCreateFileException with the path
     * when either is still absent afterwards.
     */
    public static void ensureFileExists(File file)
            throws UnableCreateFileException, UnableCreateDirException {
        if (file.exists()) {
            return;
        }

        // 获取父目录对象
        File parentDir = file.getParentFile();

        // 如果父目录没有，则创建
        if (!parentDir.exists()) {
            // The mkdirs result is not used; the existence check that follows also passes when
            // another thread created the directory in the meantime.
            parentDir.mkdirs();
            if (!parentDir.exists()) {
                throw new UnableCreateDirException(file.getPath());
            }
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            throw new UnableCreateFileException(file.getPath(), e);
        }

        // createNewFile returns false instead of throwing when the file already exists, so
        // existence is checked again here.
        if (!file.exists()) {
            throw new UnableCreateFileException(file.getPath());// 创建失败
        }
    }

    /**
     * The result keeps the dot and comes from the last one, so "a.tar.gz" gives ".gz"; a path with
     * no dot gives null.
     */
    public static String getFileExtension(String filePath) {
        if (filePath == null) {
            return null;
        }
        int lastDotIndex = filePath.lastIndexOf('.');
        if (lastDotIndex == -1) {
            return null;
        } else {
            return filePath.substring(lastDotIndex);
        }
    }

    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }

        if (dir.isFile()) {
            return dir.length();
        }

        // Breadth-first walk over a queue: only regular files add their length, and missing or
        // unlistable entries add nothing.
        Queue<File> queue = new LinkedList<>();
        queue.add(dir);
        File file;
        File[] childrenFiles;
        long size = 0;
        while (true) {
            file = queue.poll();
            if (file == null) {
                break;
            }
            if (!file.exists()) {
                continue;
            }
            if (file.isFile()) {
                size += file.length();
            } else {
                childrenFiles = file.listFiles();
                if (childrenFiles != null && childrenFiles.length > 0) {
                    Collections.addAll(queue, childrenFiles);
                }
            }
        }

        return size;
    }

    /**
     * Follows the same flow as copyFile, with a byte array as source. Null inputs return false, an
     * existing target is deleted, parents and the file are created, then the bytes are written in
     * 8 KB chunks. An empty array leaves an empty file and returns true.
     */
    public static boolean writeBytesToFile(byte[] bytes, File destFile) {
        if (bytes == null) {
            System.out.print("copyFile: data is null");
            return false;
        }
        if (destFile == null) {
            System.out.print("copyFile: destFile is null");
            return false;
        }
        if (destFile.exists() && !destFile.delete()) {
            System.out.print("copyFile: destFile delete failed. " + destFile.getPath());
        }

        if (!destFile.exists()) {
            try {
                ensureFileExists(destFile);
            } catch (UnableCreateFileException e) {
                e.printStackTrace();
                if (AppInitializer.debugFlag) {
                    System.out.print("copyFile: create destFile failed. " + destFile.getPath());
                }
                return false;
            } catch (UnableCreateDirException e) {
                e.printStackTrace();
                if (AppInitializer.debugFlag) {
                    System.out.print("copyFile: create destFile dir failed. " + destFile.getPath());
                }
                return false;
            }
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new ByteArrayInputStream(bytes);
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile), 8192);

            int bytesNum;
            byte[] b = new byte[8192];
            while ((bytesNum = inputStream.read(b)) != -1) {
                outputStream.write(b, 0, bytesNum);
            }
            outputStream.flush();
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }
        return false;
    }

    /**
     * Synchronized on the FileUtil class, so appends made through it from several threads do not
     * interleave. Creation failures are thrown, but write errors are only printed. Each call opens
     * the file in append mode, writes the line plus the platform line separator in the default
     * charset, and closes it.
     */
    public static synchronized void appendLine(String line, File file)
            throws UnableCreateFileException, UnableCreateDirException {
        ensureFileExists(file);

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file, true));
            writer.write(line);
            writer.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * 安全的方法，不会抛出异常
     */
    public static void appendLineSafely(String line, File file) {
        // Same as appendLine, but both creation exceptions are printed instead of thrown; write
        // errors are already caught inside appendLine.
        try {
            appendLine(line, file);
        } catch (UnableCreateFileException | UnableCreateDirException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a whole asset as text using the platform default charset, returning null when the
     * asset cannot be opened or a read fails.
     */
    public static String readAssetText(Context context, String fileName) {
        InputStream inputStream;
        try {
            inputStream = context.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        CharArrayWriter writer = new CharArrayWriter();
        char[] cbuf = new char[1024];
        try {
            while (true) {
                int read = reader.read(cbuf);
                if (read == -1) {
                    break;
                }
                writer.write(cbuf, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                reader.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // Dropping the writer marks the failure, so null is returned instead of partial text.
            writer = null;
        }

        // Reached on both paths, so the asset stream is closed whether or not reading succeeded.
        IoUtils.closeQuietly(inputStream);
        return writer != null ? writer.toString() : null;
    }

    /**
     * Only delegates to ensureFileExists, so an existing file is left as it is.
     */
    public static void createFile(File file) throws UnableCreateFileException, UnableCreateDirException {
        ensureFileExists(file);
    }
}
