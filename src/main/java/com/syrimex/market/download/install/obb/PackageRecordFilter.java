/*
 * Matches the bind record file of a single package, so unmount deletes only that package's records
 * in each record directory and leaves other packages' records in place.
 */
package com.syrimex.market.download.install.obb;

import java.io.File;
import java.io.FilenameFilter;

final class PackageRecordFilter implements FilenameFilter {
    final ObbDirMountManager owner;
    final String packageName;

    PackageRecordFilter(final ObbDirMountManager owner, final String packageName) {
        this.owner = owner;
        this.packageName = packageName;
    }

    @Override
    public boolean accept(File dir, String filename) {
        // An exact test: the file name must be "<packageName>.bind_record".
        return filename.equals(packageName + ".bind_record");
    }
}
