/*
 * Holds an entry name with its offset and length, and orders instances by offset.
 */
package com.syrimex.market.download.increment;

public final class ZipHead implements Comparable {
    private String name;

    long offset;

    long length;

    /**
     * length is not set here and keeps its default of 0 until assigned.
     */
    public ZipHead(String name, long offset) {
        this.name = name;
        this.offset = offset;
    }

    @Override
    public final int compareTo(Object another) {
        ZipHead zipHeaderFile = (ZipHead) another;
        long result = offset - zipHeaderFile.offset;
        return (result > 0 ? 1 : (result == 0) ? 0 : -1);
    }

    @Override
    public final String toString() {
        return "ZipHead [name=" + name + ", offset=" + offset + ", length=" + length + "]";
    }

}
