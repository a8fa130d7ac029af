/*
 * Static logging facade that forwards debug, info and warn calls to one replaceable LogPrinter,
 * which by default is android.util.Log through AndroidLogger. Each call returns whatever the
 * current printer returns.
 */
package com.selrovan.stat;

import android.util.Log;

public final class Logger {
    private static LogPrinter printer = new AndroidLogger();

    static final class AndroidLogger implements LogPrinter {

        @Override
        public final int debug(String tag, String message) {
            return Log.d(tag, message);
        }

        @Override
        public final int info(String tag, String message) {
            return Log.i(tag, message);
        }

        @Override
        public final int warn(String tag, String message) {
            return Log.w(tag, message);
        }
    }

    /**
     * 自定义日志输出器
     */
    public static void setPrinter(LogPrinter printer) {
        // Replaces the printer for every later call in the process. Passing null makes the next
        // debug, info or warn call throw NullPointerException.
        Logger.printer = printer;
    }

    public static int debug(String tag, String message) {
        return printer.debug(tag, message);
    }

    public static int info(String tag, String message) {
        return printer.info(tag, message);
    }

    public static int warn(String tag, String message) {
        return printer.warn(tag, message);
    }

    public interface LogPrinter {
        int debug(String tag, String message);
        int info(String tag, String message);
        int warn(String tag, String message);
    }
}
