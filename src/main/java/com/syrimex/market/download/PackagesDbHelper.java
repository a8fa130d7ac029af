/*
 * Creates and upgrades the packages.db SQLite schema, now at version 20, which holds
 * downloaded-file records and local app records. onCreate and onUpgrade both hand off to one loop
 * that replays numbered migration steps. A fresh database is therefore built by running steps 8
 * through 20, just as an upgrade would run them. For each version, the downloaded-record change
 * runs first and then the local-table change.
 */
package com.syrimex.market.download;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

final class PackagesDbHelper extends SQLiteOpenHelper {

    PackagesDbHelper(Context context) {
        // This version number and the hard-coded 20 in onCreate need to change together, or new
        // databases would miss the newer steps.
        super(context, "packages.db", null, 20);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Treating a new database as version 0 pushes the loop to start at step 8, so creation and
        // upgrades share the same path.
        migrateVersions(db, 0, 20);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        migrateVersions(db, oldVersion, newVersion);
    }

    // Runs every schema step after oldVersion up to newVersion; anything older than 8 starts at step 8.
    private static void migrateVersions(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 8)
            oldVersion = 7;
        // The pre-increment makes the first step oldVersion + 1. Upgrading from 15 to 20 runs
        // steps 16 to 20, and creation runs steps 8 to 20.
        for (int version = oldVersion; ++version <= newVersion;) {
            try {
                // Both calls share one try, so if the record-table step throws, the local-table
                // step for that version is skipped.
                migrateToVersion(db, version);
                migrateLocalToVersion(db, version);
            } catch (Exception e) {
                // A failing step is logged and the later steps still run.
                e.printStackTrace();
            }
        }
    }

    /**
     * Only versions 9, 12, 15, 16 and 19 change table_downloaded_record; every other version
     * leaves it alone.
     */
    private static void migrateToVersion(SQLiteDatabase db, int version) {
        if (version == 9) {
            createDownloadedRecordTable(db);
        } else if (version == 12) {
            addColumn(db, "table_downloaded_record", "pub_key_hash", " TEXT ");
        } else if (version == 15) {
            recreateDownloadedRecordTable(db);
        } else if (version == 16) {
            addColumn(db, "table_downloaded_record", "md5", " TEXT ");
        } else if (version == 19) {
            addColumn(db, "table_downloaded_record", "download_url_host", " TEXT ");
            addColumn(db, "table_downloaded_record", "etag", " TEXT ");
        }
    }

    /**
     * Step 8 drops any old table_local so that step 9 creates it from scratch. Step 11 copies
     * ignored packages over before dropping the two legacy tables.
     */
    private static void migrateLocalToVersion(SQLiteDatabase db, int version) {
        if (version == 8) {
            dropTable(db, "table_local");
        } else if (version == 9) {
            createLocalTable(db);
        } else if (version == 10) {
            addColumn(db, "table_local", "update_icon_url", " TEXT ");
        } else if (version == 11) {
            // A failed copy is only printed, and the legacy tables are dropped anyway, which loses
            // their ignored entries.
            try {
                migrateIgnoredPackages(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dropTable(db, "table_local_app");
            dropTable(db, "ignoredtable");
        } else if (version == 13) {
            addColumn(db, "table_local", "ignore_update_forever", " INTEGER DEFAULT 0");
        } else if (version == 19) {
            addColumn(db, "table_local", "update_download_url_host", " TEXT ");
            addColumn(db, "table_local", "update_download_etag", " TEXT ");
        } else if (version == 20) {
            addColumn(db, "table_local", "update_time_server", " TEXT ");
        }
    }

    private static void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    private static void addColumn(SQLiteDatabase db, String tableName, String columnName,
            String type) {
        // ALTER TABLE throws if the column already exists. The exception goes up to
        // migrateVersions, which prints it and skips the rest of that version's step, such as the
        // second column at version 19.
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + type);
    }

    private static void createDownloadedRecordTable(SQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing table and its columns as they are.
        String sql = "CREATE TABLE IF NOT EXISTS table_downloaded_record ("
                + "_id INTEGER PRIMARY KEY, "
                + "title TEXT, "
                + "file_path TEXT, "
                + "download_url TEXT, "
                + "packageName TEXT, "
                + "version_name TEXT, "
                + "icon_url TEXT, "
                + "start_time LONG, "
                + "version_code INTEGER, "
                + "size INTEGER"
                + ")";
        db.execSQL(sql);
    }

    private static void createLocalTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS table_local ("
                + "_id INTEGER PRIMARY KEY, "
                + "update_app_id INTEGER, "
                + "app_name TEXT, "
                + "last_modified_time LONG, "
                + "package_name TEXT, "
                + "size INTEGER, "
                + "version_code INTEGER, "
                + "version_name TEXT, "
                + "current_md5 TEXT, "
                + "local_pubkey_hash TEXT, "
                + "update_size INTEGER, "
                + "update_version_name TEXT, "
                + "update_version_code INTEGER, "
                + "update_download_url TEXT, "
                + "update_description TEXT, "
                + "update_pubkey_hash TEXT, "
                + "increament_update_size INTEGER, "
                + "increment_update_send_crc INTEGER , "
                + "increment_update_new_apk_md5 TEXT, "
                + "increment_update_download_url TEXT, "
                + "skip_increment_update INTEGER, "
                + "is_ignored_update INTEGER, "
                + "is_update INTEGER, "
                + "auto_update INTEGER, "
                + "is_system_app INTEGER, "
                + "is_xpk INTEGER"
                + ")";
        db.execSQL(sql);
    }

    /**
     * The copy uses select * and matches columns by position. The new table therefore keeps the
     * old column order: the step-9 columns, then pub_key_hash from step 12, with size widened to
     * BIGINT.
     */
    private static void recreateDownloadedRecordTable(SQLiteDatabase db) {
        final String tableName = "table_downloaded_record";
        String tmpTableName = "_temp_" + tableName;
        db.execSQL("alter table " + tableName + " rename to " + tmpTableName);
        final String createTableSql = "create table if not exists " + tableName + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "title TEXT, "
                + "file_path TEXT, "
                + "download_url TEXT, "
                + "packageName TEXT, "
                + "version_name TEXT, "
                + "icon_url TEXT, "
                + "start_time LONG, "
                + "version_code INTEGER, "
                + "size BIGINT, "
                + "pub_key_hash TEXT" + ")";
        db.execSQL(createTableSql);
        final String insertToNewTable = "insert into " + tableName + " select * from "
                + tmpTableName;
        db.execSQL(insertToNewTable);
        // The temporary table is only dropped after the copy succeeds. If the insert throws, both
        // the new table and the temporary table remain.
        db.execSQL("drop table " + tmpTableName);
    }

    private static void migrateIgnoredPackages(SQLiteDatabase db) {
        // Only rows with flg = 1 are carried over, and rows with a null pkgname are skipped below.
        Cursor cursor = db.query("ignoredtable", new String[] { "pkgname" }, "flg = ?",
                new String[] { "1" }, null, null, null);
        ArrayList<String> ignorePkgNames = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
            do {
                String pkgname = cursor.getString(0);
                if (pkgname != null)
                    ignorePkgNames.add(pkgname);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // Each ignored package becomes a table_local row with version_code 0 and is_ignored_update
        // 1. Because the inserts share one transaction, an error rolls them all back.
        if (ignorePkgNames.size() > 0) {
            db.beginTransaction();
            try {
                String sql = "insert into table_local"
                        + "(package_name"
                        + ",version_code"
                        + ",is_ignored_update"
                        + ") values (?, ?, ?)";
                SQLiteStatement statement = db.compileStatement(sql);
                for (int i = 0; i < ignorePkgNames.size(); ++i) {
                    statement.bindString(1, ignorePkgNames.get(i));
                    statement.bindLong(2, 0);
                    statement.bindLong(3, 1);
                    statement.execute();
                }
                db.setTransactionSuccessful();
            } catch (IllegalStateException | SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

}
