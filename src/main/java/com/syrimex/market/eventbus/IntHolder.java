/*
 * Mutable box for one int, set by the constructor and changeable afterwards.
 */
package com.syrimex.market.eventbus;

public final class IntHolder {
    public int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
