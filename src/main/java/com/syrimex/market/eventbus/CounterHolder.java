/*
 * Mutable holder for one public int counter that starts at zero.
 */
package com.syrimex.market.eventbus;

public final class CounterHolder {
    public int count;
}
