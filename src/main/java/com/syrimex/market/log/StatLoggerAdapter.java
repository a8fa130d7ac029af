/*
 * Passes the stat library's debug, info and warn messages to the app Logger with the same tag,
 * returning its int result; SelroVanDataStatInitializer.flush installs it.
 */
package com.syrimex.market.log;

import com.syrimex.market.util.Logger;

final class StatLoggerAdapter implements com.selrovan.stat.Logger.LogPrinter {

    @Override
    public final int debug(String tag, String message) {
        return Logger.debug(tag, message);
    }

    @Override
    public final int info(String tag, String message) {
        return Logger.info(tag, message);
    }

    @Override
    public final int warn(String tag, String message) {
        return Logger.warn(tag, message);
    }
}
