package com.syrimex.market.feature.xpk;

import com.syrimex.market.model.AppInfo;

import java.util.List;

/**
 * Host of the backup pages (AppBackupActivity): holds the installed apps that can be backed up and
 * the backup files found on storage, their selection, and the actions on them.
 */
public interface BackupController {
    /** Installed apps that can be backed up; null when none. */
    List<AppInfo> getHaveBackupApps();

    /** Backup files found in the backup directory; null when none. */
    List<AppInfo> getCanBackupApps();

    int getSelectedHaveBackupCount();

    int getSelectedCanBackupCount();

    void onCanBackupItemSelected();

    void onHaveBackupItemSelected();

    void toggleAllHaveBackup();

    void backupSelected();

    void installSelected();

    void deleteSelected();

    /** 0 none selected, 1 all selected, 2 some selected. */
    int getSelectAllState();
}
