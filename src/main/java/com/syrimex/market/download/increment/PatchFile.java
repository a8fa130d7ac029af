/*
 * Carries what applyPatch needs from readPatchFile: the byte offset of the content gzip stream and
 * the parsed records, in patch order.
 */
package com.syrimex.market.download.increment;

import java.util.List;

/**
 * @ClassName: PatchFile
 * @Desc: 补丁文件描述
 */
public final class PatchFile {
    int valueSkipSize = 0;
    List<PatchRecord> records = null;

    public PatchFile(int skipSize, List<PatchRecord> records) {
        this.valueSkipSize = skipSize;
        this.records = records;
    }

    @Override
    public final String toString() {
        return "PatchFile [valueSkipSize=" + valueSkipSize + ", records=" + records + "]";
    }
}
