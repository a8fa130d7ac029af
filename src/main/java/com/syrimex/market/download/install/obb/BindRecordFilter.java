/*
 * Accepts every file whose name ends with .bind_record, so repairByRecords reads the records of
 * all packages in a directory.
 */
package com.syrimex.market.download.install.obb;

import java.io.File;
import java.io.FilenameFilter;

final class BindRecordFilter implements FilenameFilter {
    final ObbDirMountManager obbDirMountManager;

    BindRecordFilter(ObbDirMountManager obbDirMountManager) {
        this.obbDirMountManager = obbDirMountManager;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.endsWith(".bind_record");
    }
}
