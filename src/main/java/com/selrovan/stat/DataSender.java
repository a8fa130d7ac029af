/*
 * Compresses pending log files and delivers the compressed ones through the reporter, on a
 * background thread created on first use. send() queues message 1001 with an optional "log." file
 * name. The handler picks the raw log files no later than that name's timestamp, deflates each
 * one, saves the compressed copy and deletes the raw file. It then reads every compressed file and
 * passes it to the LogDeliverer, together with a start time kept in the default SharedPreferences
 * under that file's name. A file is removed only after it is saved or delivered successfully, or
 * when it cannot be read. All work runs on one looper thread, so queued sends run one at a time in
 * order.
 */
package com.selrovan.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.Deflater;

/**
 * 数据发送器
 */
final class DataSender {

    private Context context;

    /**
     * Volatile so the double-checked locking in send() sees a fully built handler; it stays null
     * until the first send.
     */
    volatile SendHandler sendHandler;

    private LogFileStore store;

    DataSender(Context context, LogFileStore store) {
        this.context = context;
        this.store = store;
    }

    /**
     * Deflates the whole input with default settings. deflate() is called with a 1 KB buffer until
     * it returns 0, which after finish() means all output has been produced. end() runs in finally
     * so the native deflater memory is released even if the loop throws.
     */
    static byte[] compress(byte[] input) {
        Deflater compresser = new Deflater();
        compresser.setInput(input);
        compresser.finish();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024];
            while (true) {
                int count = compresser.deflate(buf);
                if (count <= 0) break;
                baos.write(buf, 0, count);
            }
            return baos.toByteArray();
        } finally {
            compresser.end();
        }
    }

    /**
     * 发送数据
     * 
     * @param filePath
     *            日志文件名（log.开头），只处理不晚于它的日志文件；否则处理全部日志文件
     */
    public final void send(String filePath) {
        // Double-checked lazy creation, so each DataSender starts at most one HandlerThread; that
        // thread is never quit here.
        if (sendHandler == null) {
            synchronized (this) {
                if (sendHandler == null) {
                    HandlerThread handlerThread = new HandlerThread("DataSenderThread", Process.THREAD_PRIORITY_BACKGROUND);
                    handlerThread.start();
                    this.sendHandler = new SendHandler(handlerThread.getLooper(), context, store);
                }
            }
        }

        // 1001 is the only what value dispatchMessage acts on. A null or non-"log." filePath makes
        // it process every log file.
        sendHandler.obtainMessage(1001, filePath).sendToTarget();
    }


    static final class SendHandler extends Handler {

        private Context context;

        private LogFileStore store;

        SendHandler(Looper looper, Context context, LogFileStore store) {
            super(looper);
            this.context = context;
            this.store = store;
        }

        @Override
        public final void dispatchMessage(Message msg) {
            // Any callback or handleMessage runs first; the send work below then runs on the
            // handler thread.
            super.dispatchMessage(msg);


            if (msg.what == 1001) {
                String filePath = (String) msg.obj;

                if (StatManager.isDebug()) Logger.debug("DataStat", "DataSender. doSend start");

                // 1，找出要压缩的文件
                long maxTime = 0;
                if (filePath != null && filePath.startsWith("log.")) {
                    // For example, "log.1500" gives maxTime 1500. A suffix that is not a number
                    // throws NumberFormatException on the handler thread.
                    maxTime = Long.parseLong(filePath.substring(4));
                }

                // Stays null when no file matches, which is why it is null-checked before
                // compressing.
                ArrayList<String> files = null;
                for (String f : store.listFiles()) {
                    if (f != null && f.startsWith("log.")) {
                        // A maxTime of 0, from a null or non-log filePath or from a "log.0" name,
                        // selects all log files.
                        if (maxTime > 0) {
                            // 只压缩特定文件之前的文件
                            long time = Long.parseLong(f.substring(4).trim());
                            if (time > 0 && time <= maxTime) {
                                if (files == null) {
                                    files = new ArrayList<String>();
                                }
                                files.add(f);
                            }
                        } else {
                            if (files == null) {
                                files = new ArrayList<String>();
                            }
                            files.add(f);
                        }
                    }
                }


                // 2，对log.abc文件依次进行压缩
                if (files != null && !files.isEmpty()) {
                    for (String file : files) {

                        // 2.0，读取文件内容
                        byte[] rawData = null;
                        try {
                            rawData = store.readFile(file);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An unreadable raw file is deleted so it is not retried on every run,
                            // and its data is dropped.
                            store.deleteFile(file);
                            continue;
                        }

                        // 2.1，压缩文件内容
                        byte[] data = compress(rawData);

                        // 2.2，保存压缩之后的文件
                        boolean status = store.saveCompressed(data, file);

                        // 2.3，删除原数据文件
                        if (status) {
                            // The raw file is deleted only after the compressed copy is saved; if
                            // saving fails it stays and is compressed again on the next send.
                            if (store.deleteFile(file)) {
                                if (StatManager.isDebug()) Logger.debug("DataStat", "DataSender. Compress success. Delete data file success. " + file);
                            } else {
                                Logger.warn("DataStat", "DataSender. Compress success. Delete data file failed. " + file);
                            }
                        } else {
                            Logger.warn("DataStat", "DataSender. Compress failed. " + file);
                        }
                    }
                }


                // 3，发送压缩的数据
                ArrayList<String> cFiles = store.listCompressedFiles();
                // This covers compressed files left over from earlier failed deliveries, so they
                // are retried on every send.
                if (cFiles != null && !cFiles.isEmpty()) {
                    for (String file : cFiles) {

                        byte[] bytes = null;

                        // 3.0，读取压缩文件内容
                        try {
                            bytes = store.readFile(file);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An unreadable compressed file is removed through deleteFileAndRecord
                            // and skipped.
                            store.deleteFileAndRecord(file);
                            continue;
                        }

                        // 3.1，发送文件内容
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(store.context);
                        long startFetchTime = preferences.getLong(file, -1);
                        // A missing key reads as -1 and is passed as 0.
                        startFetchTime = startFetchTime == -1? 0 : startFetchTime;
                        // Delivery runs synchronously on this thread, and its boolean result
                        // decides whether the file is kept.
                        boolean sendStatus = StatManager.getReporter(context).deliver(context, bytes, startFetchTime);


                        // 3.2，删除压缩数据文件
                        if (sendStatus) {
                            // Deleted only after a successful delivery; a failed file stays for
                            // the next send.
                            if (store.deleteFileAndRecord(file)) {
                                if (StatManager.isDebug()) Logger.debug("DataStat", "DataSender. Report success. Delete data file success. " + file);
                            } else {
                                Logger.warn("DataStat", "DataSender. Report success. Delete data file failed. " + file);
                            }
                        } else {
                            Logger.warn("DataStat", "DataSender. Report failed. " + file);
                        }
                    }
                }

                if (StatManager.isDebug()) Logger.info("DataStat", "DataSender. doSend end");
            }
        }
    }
}
