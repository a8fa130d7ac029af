/*
 * Appends log lines to the LogFileStore: a WriteHandler on a given looper takes message 1101
 * carrying a String and writes it with a trailing newline.
 */
package com.selrovan.stat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 数据写入器
 */
final class DataWriter {

    LogFileStore store;

    WriteHandler writeHandler;

    DataWriter(LogFileStore store) {
        this.store = store;
    }

    static final class WriteHandler extends Handler {

        private LogFileStore store;

        WriteHandler(Looper looper, LogFileStore store) {
            super(looper);
            this.store = store;
        }

        @Override
        public final void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            if (msg.what == 1101) {
                String data = (String) msg.obj;
                if (StatManager.isDebug()) Logger.debug("DataStat", "DataWriter. doWrite. " + data);
                // The added newline keeps each message on its own line.
                store.writeLog(data + "\n");
            }
        }
    }
}
