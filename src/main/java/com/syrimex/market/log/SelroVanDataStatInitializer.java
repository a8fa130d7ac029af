/*
 * Gives the stat library a new LogUploader on each getReporter call, and on flush sends the
 * library's log output to the app Logger.
 */
package com.syrimex.market.log;

import com.selrovan.stat.LogDeliverer;
import com.selrovan.stat.ReporterProvider;

public class SelroVanDataStatInitializer implements ReporterProvider {

    @Override
    public final LogDeliverer getReporter() {
        return new LogUploader();
    }

    @Override
    public final void flush() {
        com.selrovan.stat.Logger.setPrinter(new StatLoggerAdapter());
    }
}
