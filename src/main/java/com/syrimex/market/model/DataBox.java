/*
 * Generic wrapper that carries one payload together with its page index and page count.
 */
package com.syrimex.market.model;

public final class DataBox<DATA> {
    public int pageIndex;
    public int pageCount;
    public DATA data;

    public DataBox(DATA data)  {
        this.data = data;
    }
}
