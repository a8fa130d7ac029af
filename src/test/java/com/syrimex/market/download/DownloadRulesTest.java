/*
 * Robolectric tests for the download table's statuses and lookups, the XPK manifest parser, the
 * reaction to the system's package added and removed broadcasts, the migration of an old
 * auto-retry mark, and the local app sync against the package manager. Every test gets a fresh
 * Application, so setUp clears the download manager's static instance and the state registry's
 * receiver before anything runs. The helpers build AppInfo values, read a row's status and count
 * local app rows. syncLocalApps blocks on initLocalApps' callback through
 * DownloadJobTest.idleUntil, so each check sees a finished sync.
 */
package com.syrimex.market.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.syrimex.market.download.install.XpkPackageInfo;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.mainui.DownloadStateRegistry;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.widget.DownloadButton;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;

/** The rules the download table and the XPK installer rest on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test has a new Application; the download manager would keep the first test's.
        ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
        // Drops the registry's receiver so a test that calls start(context) begins without the one
        // the previous test registered.
        ReflectionHelpers.setField(DownloadStateRegistry.getInstance(), "receiver", null);
    }

    /**
     * These tests fill AppInfo the way the download code reads it: category holds the Android
     * package, categoryId the version code, and packageName a display label. For example,
     * app("com.example.now", 3) gives category "com.example.now", categoryId 3 and packageName
     * "Name of com.example.now".
     */
    private static AppInfo app(String pkg, int versionCode) {
        AppInfo app = new AppInfo();
        app.packageName = "Name of " + pkg;
        app.category = pkg;
        app.categoryId = versionCode;
        return app;
    }

    /**
     * Reads only the status column of the row at the uri. The row must exist, because getInt on an
     * empty cursor throws.
     */
    private int status(Uri uri) {
        Cursor c = context.getContentResolver().query(uri, new String[]{"status"}, null, null, null);
        c.moveToFirst();
        int status = c.getInt(0);
        c.close();
        return status;
    }

    /** A list's download button logs the click under the app's Android package, not its name. */
    @Test
    public void theDownloadButtonsClickLogNamesTheAppsPackage() {
        AppInfo app = app("com.example.notes", 2);
        // The test checks only the logged click, not whether anything answers at this address.
        app.apkUrl = "http://127.0.0.1:1/notes.apk";
        DownloadButton button = new DownloadButton(context);
        button.setApp(app);
        button.performClick();
        String logged = "";
        // Drains every service intent the click started and keeps only those whose data carries
        // logId 110, joined into one string. The assertion then passes if any of them names the
        // package.
        for (Intent started; (started = shadowOf((Application) context).getNextStartedService()) != null; ) {
            String data = String.valueOf(started.getStringExtra("PARAM_REQUIRED_STRING_DATA"));
            logged += data.contains("\"logId\":110") ? data : "";
        }
        assertTrue(logged, logged.contains("\"packageName\":\"com.example.notes\""));
    }

    @Test
    public void onlyWifiSubscribedTasksWaitOthersArePending() {
        AppInfo now = app("com.example.now", 3);
        AppInfo later = app("com.example.later", 4);
        later.wifiSubscribe = true;

        Uri nowUri = DownloadQuery.insertDownload(context, now, "http://127.0.0.1:1/now.apk");
        Uri laterUri = DownloadQuery.insertDownload(context, later, "http://127.0.0.1:1/later.apk");

        // The immediate task and the Wi-Fi-subscribed one are stored with different status codes,
        // and only the latter is listed as Wi-Fi subscribed.
        assertEquals(190, status(nowUri));
        assertEquals(197, status(laterUri));
        assertEquals(1, DownloadQuery.getWifiSubscribedTasks(context).size());
        assertEquals("com.example.later", DownloadQuery.getWifiSubscribedTasks(context).get(0).toAppInfo().category);
        // The task is found by "package;version", the key the completion step looks it up with.
        assertEquals(status(nowUri), DownloadQuery.getTaskByPackage(context, "com.example.now", 3).status);
        // The lookup keys on the version too, so the same package at version 4 finds no task.
        assertNull(DownloadQuery.getTaskByPackage(context, "com.example.now", 4));
    }

    @Test
    public void xpkManifestGivesPackageVersionSizesAndDataFolder() throws Exception {
        File file = new File(context.getCacheDir(), "game.xpk");
        ZipFile zip = new ZipFile(file);
        ZipParameters parameters = new ZipParameters();
        parameters.setFileNameInZip("manifest.xml");
        // Lets zip4j take the entry's bytes from the in-memory stream below, named by
        // setFileNameInZip, instead of from a file on disk.
        parameters.setSourceExternalStream(true);
        String manifest = "<?xml version=\"1.0\" encoding=\"utf-8\"?><xpk><data name=\"com.x.game\" size=\"1200\">"
                + "<directory>true</directory><destination>/sdcard/Android/obb/com.x.game</destination></data>"
                + "<apkinfo size=\"3400\"><label>X Game</label><versionName>1.2</versionName>"
                + "<versionCode>7</versionCode><package>com.x.game</package></apkinfo></xpk>";
        zip.addStream(new ByteArrayInputStream(manifest.getBytes("utf-8")), parameters);

        XpkPackageInfo info = XpkPackageInfo.parse(context, file);

        assertEquals("com.x.game", info.packageName);
        assertEquals("X Game", info.label);
        assertEquals(7, info.versionCode);
        assertEquals("1.2", info.versionName);
        assertEquals(3400, info.apkSize);
        assertEquals(1200, info.dataSize);
        assertEquals("/sdcard/Android/obb/com.x.game", info.dataPath);
        // savePath is the xpk file's own path, not the data destination given in the manifest.
        assertEquals(file.getPath(), info.savePath);
    }

    @Test
    public void anInstalledPackageEndsItsUnfinishedDownloadAndARemovedOneIsForgotten() throws Exception {
        AppInfo app = app("com.example.now", 3);
        Uri row = DownloadQuery.insertDownload(context, app, "http://127.0.0.1:1/now.apk");
        // Marks the package as downloading in the cache. setUri then ties that cache entry to the
        // row inserted above, which the assertions later expect to be deleted once the broadcast
        // is handled.
        DownloadCache.saveCache(context, app.category, app.packageName, 3, null, PackageState.INSTALL_DOWNLOADING,
                DownloadCache.PackageInfoType.download);
        DownloadCache.loadCache(context, app.category, 3).setUri(context, row);
        // The app listens for the system's package broadcasts once a page follows downloads.
        DownloadStateRegistry.getInstance().start(context);

        // The same package arrives from elsewhere while its download runs; with the installed
        // packages kept (auto delete off) the download is cancelled, else only its state is dropped.
        PrefsHelper.putBoolean(context, null, "checkbox_install_complete_auto_delete", false);
        PackageInfo installed = new PackageInfo();
        installed.packageName = app.category;
        installed.versionCode = 3;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = app.category;
        // The sourceDir points at the test app's own code path, so the installed package refers to
        // a file that exists.
        installed.applicationInfo.sourceDir = context.getPackageCodePath();
        shadowOf(context.getPackageManager()).installPackage(installed);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.category)));
        // The receiver's task cancels the download first and records the installed package last.
        DownloadJobTest.idleUntil(() -> LocalAppObservers.isRecorded(context, app.category), "the installed package recorded");

        Cursor rows = context.getContentResolver().query(row, null, null, null, null);
        assertEquals(0, rows.getCount());
        rows.close();
        // With the download gone and the package recorded, the manager reports the app as
        // installed rather than downloading.
        assertEquals(PackageState.INSTALLED, DownloadManager2.getInstance(context).getPackageState(app));

        shadowOf(context.getPackageManager()).removePackage(app.category);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + app.category)));
        DownloadJobTest.idleUntil(() -> !LocalAppObservers.isRecorded(context, app.category), "the removed package forgotten");
        // After the removal the app falls back to its initial state, with no download and no
        // installed record.
        assertEquals(PackageState.INITIAL, DownloadManager2.getInstance(context).getPackageState(app));
    }

    /** An auto-retry mark that an older version kept among the download records still counts after the upgrade. */
    @Test
    public void anOlderVersionsAutoRetryMarkStillCountsAfterTheUpgrade() {
        // Resetting the flag makes getAutoRetryCount run the migration again. The migration finds
        // the mark stored in the "download_app_infos" preferences under
        // "PREFIX_AUTO_RETRY_COUNT-<package>-<version>", so com.example.now at version 3 reads 1.
        ReflectionHelpers.setStaticField(DownloadCache.class, "migrated", false);
        PrefsHelper.putInt(context, "download_app_infos", "PREFIX_AUTO_RETRY_COUNT-com.example.now-3", 1);
        assertEquals(1, DownloadCache.getAutoRetryCount(context, "com.example.now", 3));
    }

    /**
     * Counts the local app rows whose category equals pkg. A count above 1 would mean the sync
     * stored the package twice.
     */
    private int rowsOf(String pkg) {
        int count = 0;
        for (LocalAppInfo row : LocalAppDao.getAllLocalApps(context)) {
            count += pkg.equals(row.toAppItem().category) ? 1 : 0;
        }
        return count;
    }

    private void syncLocalApps() throws Exception {
        // A one-element array, because the callback lambda can't assign a local variable.
        // idleUntil polls it until initLocalApps reports its end.
        boolean[] done = new boolean[1];
        DownloadManager2.initLocalApps(context, () -> done[0] = true);
        DownloadJobTest.idleUntil(() -> done[0], "the local app sync's end");
    }

    @Test
    public void theLocalAppSyncKeepsOneRowPerInstalledPackageAndForgetsARemovedOne() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.kept";
        installed.versionCode = 3;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.applicationInfo.nonLocalizedLabel = "Kept App";
        installed.applicationInfo.sourceDir = context.getPackageCodePath();
        installed.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(context.getPackageManager()).installPackage(installed);

        // Two syncs in a row must still leave a single row. likeCount carries the installed
        // version code, 3 here.
        syncLocalApps();
        syncLocalApps();
        assertEquals(1, rowsOf("com.example.kept"));
        assertEquals(3, LocalAppDao.findLocalApp(context, "com.example.kept").toAppItem().likeCount);

        // Replaced by a new version while the market was closed: the sync stores its apk's size and keeps it a system app.
        File apk = new File(context.getCacheDir(), "kept-4.apk");
        // 721 bytes of zeros, so the stored sizeBytes can only have come from the new apk's file
        // length.
        java.nio.file.Files.write(apk.toPath(), new byte[721]);
        installed.versionCode = 4;
        installed.applicationInfo.sourceDir = apk.getPath();
        // The system flag set above stays on the replaced package, and the sync must keep
        // reporting the app as installed.
        shadowOf(context.getPackageManager()).installPackage(installed);
        syncLocalApps();
        AppInfo replaced = LocalAppDao.findLocalApp(context, "com.example.kept").toAppItem();
        assertEquals(4, replaced.likeCount);
        assertEquals(721, replaced.sizeBytes);
        assertTrue(replaced.installed);

        shadowOf(context.getPackageManager()).removePackage("com.example.kept");
        // After the package's removal, the sync deletes its row and its installed record.
        syncLocalApps();
        assertEquals(0, rowsOf("com.example.kept"));
        assertFalse(LocalAppObservers.isRecorded(context, "com.example.kept"));
    }
}
