/*
 * Mutable pair made of an index and a selected flag, both public.
 */
package com.syrimex.market.eventbus;

public final class SelectionState {

    public int index;

    public boolean selected;

}
