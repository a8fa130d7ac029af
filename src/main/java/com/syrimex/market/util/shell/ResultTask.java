/*
 * Adapts a four-argument Invoker call (Long, Integer, Boolean, String) to a typed onResult,
 * returning -1 when the arguments have any other count or types.
 */
package com.syrimex.market.util.shell;

import com.syrimex.market.util.Invoker;

public abstract class ResultTask implements Invoker {

    @Override
    public final int invoke(Object... params) {
        if (!(params.length == 4 && params[0] instanceof Long && params[1] instanceof Integer && params[2] instanceof Boolean && params[3] instanceof String)) {
            return -1;
        }

        Long cmdId = (Long) params[0];
        Integer lineId = (Integer) params[1];
        boolean result = (Boolean) params[2];
        String output = (String) params[3];

        // True maps to 0 and false to 1; ShellManager lets a batch continue only on 0.
        if (onResult(cmdId, lineId, result, output)) {
            return 0;
        } else {
            return 1;
        }
    }

    public abstract boolean onResult(long cmdId, int lineId, boolean result, String output);
}
