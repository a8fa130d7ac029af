package com.syrimex.market.util;

/**
 * A callback taking a variable list of values and answering with a code.
 */
public interface Invoker {
    int invoke(Object... params);
}
