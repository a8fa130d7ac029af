/*
 * Describes one span of the new file. parseRecords builds records from text fields joined by
 * "^v^", and toString writes them out in the same five-field order.
 */
package com.syrimex.market.download.increment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Desc:patch文件的记录
 */
public final class PatchRecord implements Serializable, Comparable {
    private static final long serialVersionUID = -2884309009900925451L;
    /**
     * 文件名
     */
    String name;

    /**
     * 补丁包中的开始位置
     */
    int start;

    /**
     * 补丁包中的结束位置
     */
    int end;

    /**
     * 是否从旧文件复制
     */
    boolean fromOldFile;

    /**
     * 排序
     */
    private int order;

    @Override
    public final int compareTo(Object another) {
        PatchRecord ohterPatchRecord = (PatchRecord) another;
        if (ohterPatchRecord == null) {
            return 1;
        }
        return order - ohterPatchRecord.order;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(name).append("^v^");
        builder.append(start).append("^v^");
        builder.append(order).append("^v^");
        builder.append(end).append("^v^");
        // A flag of 0 marks a record copied from the old file, matching the test in parseRecords.
        builder.append(fromOldFile ? 0 : 1).append("^v^");
        return builder.toString();
    }

    /**
     * The pattern escapes ^ so "^v^" is matched literally. String.split drops the trailing empty
     * field, so "a^v^0^v^1^v^500^v^0^v^" gives five tokens and one old-file record. The method
     * returns null when the token count is not a multiple of five and throws NumberFormatException
     * on a non-numeric field.
     */
    public static List<PatchRecord> parseRecords(String string) {
        String[] strings = string.split("\\^v\\^");
        if ((strings.length % 5) != 0) {
            return null;
        }
        List<PatchRecord> recordLinkedList = new ArrayList<PatchRecord>(strings.length / 5);

        int index = 0;
        PatchRecord record = null;

        while (index < strings.length) {
            record = new PatchRecord();
            record.name = strings[index++];
            record.start = Integer.valueOf(strings[index++]);
            record.order = Integer.valueOf(strings[index++]);
            record.end = Integer.valueOf(strings[index++]);
            record.fromOldFile = (Integer.valueOf(strings[index++]) == 0);
            recordLinkedList.add(record);
        }
        return recordLinkedList;
    }
}
