package com.syrimex.market.model;

/**
 * Text with a tag over a begin-to-end range held as longs.
 */
public final class TimedItem {

    public long begin;
    public long end;
    public String text;
    public String tag;
}
