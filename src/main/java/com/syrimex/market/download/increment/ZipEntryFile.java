/*
 * Locates one entry inside the old APK by byte offsets. applyPatch seeks to headEndOffset and
 * copies up to valueEndOffset, which is the entry's data without its local header.
 */
package com.syrimex.market.download.increment;

import java.io.Serializable;

/**
 * @Desc:apk文件中实体文件的描述
 */
public final class ZipEntryFile implements Serializable, Comparable {
    private static final long serialVersionUID = -3117001008405806995L;
    /**
     * 文件名
     */
    String name;

    /**
     * 头开始位置
     */
    long headStartOffset;

    /**
     * 头结束位置
     */
    long headEndOffset;

    /**
     * 实体结束位置
     */
    long valueEndOffset;

    @Override
    public final int compareTo(Object another) {
        ZipEntryFile anotherZipFile = (ZipEntryFile) another;
        long result = headStartOffset - anotherZipFile.headStartOffset;
        return (result > 0 ? 1 : (result == 0) ? 0 : -1);
    }

    @Override
    public final String toString() {
        return "ZipEntryFile ["
                + "name="
                + name
                + ", headStartOffset="
                + headStartOffset
                + ", headEndOffset="
                + headEndOffset
                + ", valueEndOffset="
                + valueEndOffset
                + "]";
    }

}
