/*
 * Adapts the two-argument Invoker call (Boolean, String) to onStatus, passing on only the Boolean;
 * any other argument count or types return -1.
 */
package com.syrimex.market.util.shell;

import com.syrimex.market.util.Invoker;

public abstract class CodeTask implements Invoker {

    @Override
    public final int invoke(Object... params) {
        if (!(params.length == 2 && params[0] instanceof Boolean && params[1] instanceof String)) {
            return -1;
        }

        return onStatus((Boolean) params[0]);
    }

    protected abstract int onStatus(boolean status);
}
