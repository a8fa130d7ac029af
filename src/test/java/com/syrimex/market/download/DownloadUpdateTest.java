package com.syrimex.market.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.content.Intent;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppUpdateActivity;
import com.syrimex.market.activity.AppUpdateIgnoreActivity;
import com.syrimex.market.activity.ScreenViews;
import com.syrimex.market.activity.AutoUpdateManageActivity;
import com.syrimex.market.dialog.ActivityDialog;
import com.syrimex.market.dialog.WarningBaseActivity;
import com.syrimex.market.download.increment.IncrementUpdateManager;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.download.install.dialog.OpenDataDirMountRootedDialog;
import com.syrimex.market.download.install.dialog.ReinstallDialog;
import com.syrimex.market.download.increment.Md5Utils;
import com.syrimex.market.download.increment.PatchApplier;
import com.syrimex.market.download.increment.PatchItem;
import com.syrimex.market.jump.JumpProcessReceiver;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.service.DumpService;
import com.syrimex.market.service.IncrementUpdateService;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.util.AutoUpdateUtil;
import com.syrimex.market.util.NetworkUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Updates of an installed app from the server stand-in: the download button's update, the update
 * check and its lists, patch updates and the push task's update notice. A class of its own (a JVM
 * of its own): a download that follows another test's complete download in one process does not
 * finish, as the download code keeps statics of that test's app.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadUpdateTest {
    private final DownloadJobTest job = new DownloadJobTest();

    @Before
    public void setUp() throws Exception {
        job.setUp();
    }

    @After
    public void tearDown() {
        job.tearDown();
    }

    /** Installs 2.2.0 of the server's Star Runner (the server now offers 2.3.0), as the system would. */
    private AppInfo installOlderStarRunner() throws Exception {
        AppInfo app = job.fetchApp("com.example.starrunner");
        install(app.apkUrl.replace("-230.apk", "-220.apk"), app, PackageState.UPDATE);
        return app;
    }

    private void install(String apkUrl, AppInfo app, PackageState state) throws Exception {
        File apk = new File(job.context.getCacheDir(), app.category + ".apk");
        try (InputStream in = new URL(apkUrl).openStream()) {
            Files.copy(in, apk.toPath());
        }
        job.installAsTheSystem(apk.getAbsolutePath());
        // The market has taken in the system's package broadcast.
        DownloadJobTest.idleUntil(() -> DownloadManager2.getInstance(job.context).getPackageState(app) == state, app.category + " " + state);
    }

    @Test
    public void findsTheNewerVersionOfAnInstalledAppAndUpdatesIt() throws Exception {
        AppInfo app = installOlderStarRunner();
        // Chosen for automatic updates, as its update list row gives it: tapped, it still goes to the installer.
        app.isFree = true;

        job.downloadAndInstall(app);

        assertEquals(PackageState.INSTALLED, DownloadManager2.getInstance(job.context).getPackageState(app));
        assertEquals(230, job.context.getPackageManager().getPackageInfo(app.category, 0).versionCode);
    }

    /** The installed app shows in the update list once the start-up task has asked the server. */
    private void checkForUpdates() throws Exception {
        DownloadManager2.initLocalAppsAndCheckUpdate(job.context, true, null);
        DownloadJobTest.idleUntil(() -> updatableCount() == 1, "one update listed");
    }

    private int updatableCount() {
        ArrayList<LocalAppInfo> updatable = LocalAppDao.getUpdatableApps(job.context, null);
        return updatable == null ? 0 : updatable.size();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theServersPatchIsAppliedToTheInstalledApkAndAFileThatFailsTheCheckFallsBackToTheFullApk() throws Exception {
        AppInfo app = installOlderStarRunner();
        checkForUpdates();
        // The check starts the patch service, which asks the patch server for the installed apk's patch.
        Robolectric.buildService(IncrementUpdateService.class, nextStartedService(IncrementUpdateService.class)).create();
        DownloadJobTest.idleUntil(() -> DownloadHelper.getDownloadInfo(job.context, app.category).size > 0, "the patch's details");
        PatchItem patch = DownloadHelper.getDownloadInfo(job.context, app.category);
        assertTrue(patch.url, patch.url.endsWith(".patch"));

        // The update list's button then fetches the patch; the download processor applies it to the
        // installed apk and checks the result's md5 before it offers the result to the installer.
        AppInfo update = LocalAppDao.getUpdatableApps(job.context, null).get(0).toAppItem();
        assertEquals(PackageState.INCREMENT_UPDATE, DownloadManager2.getInstance(job.context).getPackageState(update));
        // The row's button says so, its word whole on it.
        Activity list = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
        shownWhen(list, "Star Runner");
        View button = list.findViewById(R.id.button_itemAppUpdate_download);
        assertEquals("Patch update", button.getContentDescription());
        assertTrue(((android.graphics.Paint) ReflectionHelpers.getField(button, "paint")).measureText("Patch update") < button.getWidth());
        DownloadManager2.getInstance(job.context).startDownload2(update);
        // The job's service: its update thread ends with this test, not a minute into the next one.
        job.runService();
        Intent[] offer = new Intent[1];
        DownloadJobTest.idleUntil(() -> (offer[0] = Shadows.shadowOf((Application) job.context).getNextStartedActivity()) != null, "the installer's offer of the merged apk");
        String merged = new JSONObject(offer[0].getStringExtra("PARAM_REQUIRED_STRING_INSTALL_STASH_INFO")).getString("KEY_PACKAGE_PATH");
        assertTrue(merged, merged.endsWith("/com.example.starrunner.230.apk"));
        assertEquals(patch.md5, Md5Utils.md5OfFile(new File(merged)));
        assertEquals(230, job.context.getPackageManager().getPackageArchiveInfo(merged, 0).versionCode);

        // A merged file with another md5 is refused: the patch is dropped, so the app's detail
        // leaves the download on the full apk.
        String installed = job.context.getPackageManager().getApplicationInfo(app.category, 0).sourceDir;
        assertFalse(IncrementUpdateManager.verifyInstalledApk(new File(installed), job.context, app.category));
        AppInfo again = IncrementUpdateManager.fillPatchInfo(job.fetchApp(app.category), job.context);
        assertEquals(0, again.patchSize);
    }

    @Test
    public void aPatchThatTakesAnEntryFromTheInstalledApkRebuildsTheNewApk() throws Exception {
        // The new version keeps a.txt of the old one: the patch's record takes its data, which
        // stands at start..end of the new apk, from the old apk, and its data stream holds the rest.
        File old = new File(job.context.getCacheDir(), "old.apk");
        Files.write(old.toPath(), storedZip("a.txt", "kept from the old version", "b.txt", "old only"));
        byte[] newApk = storedZip("c.txt", "new in this version", "a.txt", "kept from the old version");
        int start = new String(newApk, StandardCharsets.ISO_8859_1).indexOf("kept from the old version");
        int end = start + "kept from the old version".length();
        byte[] records = ("a.txt^v^" + start + "^v^0^v^" + end + "^v^0^v^").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        rest.write(newApk, 0, start);
        rest.write(newApk, end, newApk.length - end);
        byte[] head = gzip(records);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(patch);
        out.writeInt(records.length);
        out.writeInt(8 + head.length);
        out.write(head);
        out.write(gzip(rest.toByteArray()));
        File patchFile = new File(job.context.getCacheDir(), "new.patch");
        Files.write(patchFile.toPath(), patch.toByteArray());

        File merged = new File(job.context.getCacheDir(), "merged.apk");
        PatchApplier.applyPatch(old.getPath(), merged.getPath(), patchFile.getPath());
        assertArrayEquals(newApk, Files.readAllBytes(merged.toPath()));
    }

    /** A zip of the given names and texts, stored uncompressed. */
    private static byte[] storedZip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                byte[] data = namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8);
                ZipEntry entry = new ZipEntry(namesAndTexts[i]);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static byte[] gzip(byte[] bytes) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(bytes);
        }
        return out.toByteArray();
    }

    @Test
    public void thePushAlarmRunsTheTaskServiceWhichNotifiesTheUpdate() throws Exception {
        installOlderStarRunner();
        // The tasks run from 7:00 to 22:59 local time: make it midday here.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - utcHour)));
        try {
            // The start-up task's push schedule: never pushed before, so the push broadcast goes now.
            AppInitializer.schedulePushAlarm(job.context);
            AlarmManager alarmManager = (AlarmManager) job.context.getSystemService(Context.ALARM_SERVICE);
            DownloadJobTest.idleUntil(() -> Shadows.shadowOf(alarmManager).peekNextScheduledAlarm() != null, "the next push alarm");
            ShadowAlarmManager.ScheduledAlarm next = Shadows.shadowOf(alarmManager).getNextScheduledAlarm();
            assertTrue(next.triggerAtTime > System.currentTimeMillis() + 3 * 3600 * 1000L);
            ServiceController<DumpService> dump = Robolectric.buildService(DumpService.class, nextStartedService(DumpService.class)).create().startCommand(0, 1);

            // Its update task checks the server's list against the installed apps, then the patch service runs.
            ServiceController<IncrementUpdateService> patches = Robolectric.buildService(IncrementUpdateService.class,
                    nextStartedService(IncrementUpdateService.class)).create();
            DownloadJobTest.idleUntil(() -> Shadows.shadowOf(patches.get()).isStoppedBySelf(), "the patch service's end");
            patches.destroy();
            NotificationManager notifications = (NotificationManager) job.context.getSystemService(Context.NOTIFICATION_SERVICE);
            DownloadJobTest.idleUntil(() -> Shadows.shadowOf(notifications).getNotification(65537) != null, "the update notice");
            android.app.Notification notice = Shadows.shadowOf(notifications).getNotification(65537);
            assertEquals("Star Runner has an update", Shadows.shadowOf(notice).getContentTitle().toString());
            // Tapped, its link opens the update list.
            String link = Shadows.shadowOf(notice.contentIntent).getSavedIntent().getStringExtra("PARAM_REQUIRED_STRING_JUMP_URI");
            assertTrue(link, JumpProcessReceiver.jumpTo(job.context, android.net.Uri.parse(link), "SingleAppUpdate"));
            Intent opened = Shadows.shadowOf((Application) job.context).getNextStartedActivity();
            assertEquals(AppUpdateActivity.class.getName(), job.context.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
            assertTrue(shownWhen(Robolectric.buildActivity(AppUpdateActivity.class, opened).setup().get(), "Star Runner").contains("v2.3.0"));
            assertTrue(Shadows.shadowOf(dump.get()).isStoppedBySelf());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The service of the given class that the app starts next, skipping others. */
    private Intent nextStartedService(Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        DownloadJobTest.idleUntil(() -> {
            Intent started = Shadows.shadowOf((Application) job.context).getNextStartedService();
            if (started != null && started.getComponent().getClassName().equals(type.getName())) {
                found[0] = started;
            }
            return found[0] != null;
        }, type.getName() + " started");
        return found[0];
    }

    /**
     * The update notice's link pins its app at the top of the update list in the important row:
     * tapped, the row opens its details, whose "Update now" downloads the app and unpins it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNoticesLinkPinsItsAppAsAnImportantUpdateWhoseButtonDownloadsIt() throws Exception {
        AppInfo app = installOlderStarRunner();
        checkForUpdates();
        Robolectric.buildService(IncrementUpdateService.class, nextStartedService(IncrementUpdateService.class)).create();
        DownloadJobTest.idleUntil(() -> DownloadHelper.getDownloadInfo(job.context, app.category).size > 0, "the patch's details");
        // As the check stores an update whose data says xpk (the stand-in's apps have none).
        android.content.ContentValues xpk = new android.content.ContentValues();
        xpk.put("is_xpk", 1);
        job.context.getContentResolver().update(LocalAppInfo.localUri, xpk, "package_name=?", new String[]{app.category});
        ProgramStart program = new ProgramStart(false);
        Activity updates = program.run(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("syrimexmarket://updateList?packagename=com.example.starrunner")),
                1, () -> program.current().findViewById(R.id.button_itemAppImportantUpdate_download) != null);
        assertTrue(shownWhen(updates, "Star Runner").contains("v2.3.0"));
        // Beside the sizes, the data-pack mark shows its image, standing out from the row.
        android.widget.ImageView mark = updates.findViewById(R.id.image_itemAppImportantUpdate_dataPackageFlag);
        assertTrue("the data-pack mark has no image", mark.getDrawable() != null);
        ScreenViews.assertReads(updates, mark, ((android.graphics.drawable.BitmapDrawable) mark.getDrawable()).getBitmap().getPixel(8, 8));
        // Beside the patch, the struck full size is the new version's apk.
        assertEquals(android.text.format.Formatter.formatFileSize(job.context, app.sizeBytes),
                ((TextView) updates.findViewById(R.id.text_itemAppImportantUpdate_apkSize)).getText().toString());
        View download = updates.findViewById(R.id.button_itemAppImportantUpdate_download);
        assertFalse(download.isShown());
        openOrClose(updates, R.id.text_itemAppImportantUpdate_updateTime);
        ScreenViews.assertReads(updates, updates.findViewById(R.id.button_appUpdate_updateAll), 0xFFFFFFFF);
        ScreenViews.tap(updates, download);
        // at least one download of the new version (whole or patch) is under way
        DownloadJobTest.idleUntil(() -> downloadCount() >= 1, "a download of the new version");
        assertTrue(shownWhen(updates, "Star Runner").contains("Star Runner"));
        assertTrue(updates.findViewById(R.id.button_itemAppUpdate_download).isShown());
        // With the download running, "Update all" turns grey and its word still reads.
        TextView updateAll = updates.findViewById(R.id.button_appUpdate_updateAll);
        assertFalse(updateAll.isEnabled());
        ScreenViews.assertReads(updates, updateAll, updateAll.getCurrentTextColor());
    }

    /**
     * On Wi-Fi, leaving the auto-update page downloads the updates of the apps chosen on it: once
     * all are ready, the dialog names the one app, or counts them with the last; Install opens the
     * update list, whose "Update all" offers their files to the installer.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wifiAutoUpdatesEndInTheDialogThatNamesOneAppAndCountsSeveral() throws Exception {
        installOlderStarRunner();
        AppInfo castle = job.fetchApp("com.example.blockcastle");
        install(castle.apkUrl.replace("-182.apk", "-170.apk"), castle, PackageState.UPDATE);
        DownloadManager2.initLocalAppsAndCheckUpdate(job.context, true, null);
        DownloadJobTest.idleUntil(() -> updatableCount() == 2, "two updates listed");
        Shadows.shadowOf((ConnectivityManager) job.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ProgramStart program = new ProgramStart(false);

        WarningBaseActivity one = autoUpdated(program, "Star Runner");
        assertEquals("Star Runner was downloaded on Wi-Fi. Install now?", one.messageView.getText().toString());
        ScreenViews.assertReads(one, one.messageView, one.messageView.getCurrentTextColor());
        ScreenViews.tap(one, one.cancelButton);

        WarningBaseActivity two = autoUpdated(program, "Block Castle");
        assertEquals("2 apps, Block Castle among them, were downloaded on Wi-Fi. Install now?", two.messageView.getText().toString());
        ScreenViews.tap(two, two.confirmButton);
        Intent list = Shadows.shadowOf((Application) job.context).getNextStartedActivity();
        assertEquals(AppUpdateActivity.class.getName(), list.getComponent().getClassName());
        Activity updates = program.run(list, program.screens.size() + 1, () -> true);
        shownWhen(updates, "Block Castle");
        // An earlier test's install offer, never answered, would hold the process-wide install queue.
        ReflectionHelpers.setStaticField(com.syrimex.market.download.install.InstallManager.class, "instance", null);
        ScreenViews.tap(updates, updates.findViewById(R.id.button_appUpdate_updateAll));
        String offered = job.decideLater(job.finish()).getData().getPath();
        assertTrue(offered, offered.endsWith(".apk") && new File(offered).exists());

        // Both updates installed (the system's replace: removed, then added; the app listens for both), the
        // auto-update page still has both apps chosen.
        for (AppInfo app : new AppInfo[]{job.fetchApp("com.example.starrunner"), castle}) {
            job.context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:" + app.category)).putExtra(Intent.EXTRA_REPLACING, true));
            job.installAsTheSystem(new File(DownloadDiskManager.getPreferredDisk(job.context, false).path, app.category + "-" + app.categoryId + ".apk").getPath());
            DownloadJobTest.idleUntil(() -> DownloadManager2.getInstance(job.context).getPackageState(app) == PackageState.INSTALLED, app.category + " installed");
        }
        String chosen = shownWhen(Robolectric.buildActivity(AutoUpdateManageActivity.class).setup().get(), "Star Runner");
        assertTrue(chosen, chosen.contains("2 selected"));
    }

    /** Chooses the app on the auto-update page and leaves it; returns the dialog that the end of the downloads shows. */
    private WarningBaseActivity autoUpdated(ProgramStart program, String name) throws Exception {
        ActivityController<AutoUpdateManageActivity> auto = Robolectric.buildActivity(AutoUpdateManageActivity.class).setup();
        shownWhen(auto.get(), name);
        ListView autoList = auto.get().findViewById(R.id.list_autoUpdateManager_list);
        for (int i = 0; i < autoList.getChildCount(); i++) {
            TextView shown = autoList.getChildAt(i).findViewById(R.id.text_itemAppAutoUpdate_name);
            if (shown != null && shown.getText().toString().equals(name)) {
                ScreenViews.tap(auto.get(), autoList.getChildAt(i).findViewById(R.id.checkbox_itemAppAutoUpdate));
            }
        }
        auto.pause().stop().destroy();
        job.runService();
        Intent shown = job.finish();
        return (WarningBaseActivity) program.run(shown, program.screens.size() + 1,
                () -> ((WarningBaseActivity) program.current()).messageView.getText().length() > 0);
    }

    /** Taps the view with the id to open or close its row's details, and draws frames until the row has grown or shrunk. */
    private static void openOrClose(Activity screen, int id) throws Exception {
        View row = screen.findViewById(id);
        ScreenViews.tap(screen, row);
        while (!(row.getParent() instanceof android.widget.AbsListView)) {
            row = (View) row.getParent();
        }
        View tapped = row;
        ProgramStart frames = new ProgramStart(false);
        DownloadJobTest.idleUntil(() -> frames.show(screen) != null && !animating(tapped), "the row's details opened or closed");
    }

    /** Whether a view animation under the view has not ended yet (a row's height, a hint's fade). */
    private static boolean animating(View view) {
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (animating(((android.view.ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Downloads of Star Runner's new version, whole or as the patch from the installed one. */
    private int downloadCount() {
        Cursor rows = job.context.getContentResolver().query(DownloadProviderRecord.myDownloadsUri, null,
                "uri LIKE ?", new String[]{"%com.example.starrunner-%230.%"}, null);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    /** What the activity shows once its list has loaded and no list hint covers it. */
    private static String shownWhen(Activity activity, String text) throws Exception {
        ProgramStart view = new ProgramStart(false);
        String[] shown = new String[1];
        DownloadJobTest.idleUntil(() -> (shown[0] = view.show(activity)).contains(text) && ProgramStart.settled(activity), text + " shown");
        return shown[0];
    }

    /**
     * With three updates the list's header, pinned once the list scrolls, counts what is left after
     * an ignore; the quick-install tip under the list says what it offers and its close hides it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theUpdateListsPinnedHeaderCountsTheAppsLeftAndTheTipCloses() throws Exception {
        installOlderStarRunner();
        AppInfo castle = job.fetchApp("com.example.blockcastle");
        install(castle.apkUrl.replace("-182.apk", "-170.apk"), castle, PackageState.UPDATE);
        AppInfo notes = job.fetchApp("com.example.quicknotes");
        install(notes.apkUrl.replace("-42.apk", "-41.apk"), notes, PackageState.UPDATE);
        DownloadManager2.initLocalAppsAndCheckUpdate(job.context, true, null);
        DownloadJobTest.idleUntil(() -> updatableCount() == 3, "three updates listed");
        Activity updates = Robolectric.buildActivity(AppUpdateActivity.class).setup().get();
        shownWhen(updates, "Apps (3)");
        DownloadJobTest.idleUntil(() -> !updates.findViewById(R.id.hint_appUpdate_hint).isShown(), "the loading hint gone");
        ScreenViews.assertReads(updates, job.context.getString(R.string.message_dialogInstall_openAvoidAutoInstall));

        ListView list = updates.findViewById(R.id.list_appUpdate_list);
        list.setSelectionFromTop(0, -20);
        openOrClose(updates, R.id.text_itemAppUpdate_updateTime);
        ScreenViews.tap(updates, updates.findViewById(R.id.text_itemAppUpdate_ignore));
        shownWhen(updates, "Apps (2)");
        View pinned = ReflectionHelpers.getField(list, "pinnedView");
        assertEquals("Apps (2)", ((TextView) pinned.findViewById(R.id.text_itemSortSection_title)).getText().toString());

        View close = updates.findViewById(R.id.image_quickInstallTips_close);
        ScreenViews.assertReads(updates, close, 0xFFFFFFFF);
        ScreenViews.tap(updates, close);
        assertFalse(updates.findViewById(R.id.tipsView_appUpdate_tip).isShown());
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void theUpdateCheckListsTheOlderInstalledAppWhichCanBeIgnoredAndChosenForAutoUpdate() throws Exception {
        installOlderStarRunner();
        // An app installed at the server's own version has no update.
        AppInfo garden = job.fetchApp("com.example.puzzlegarden");
        install(garden.apkUrl, garden, PackageState.INSTALLED);
        checkForUpdates();
        LocalAppInfo row = LocalAppDao.getUpdatableApps(job.context, null).get(0);
        assertEquals("com.example.starrunner", row.toAppItem().category);
        assertEquals(230, row.toAppItem().categoryId);
        assertEquals(220, row.toAppItem().likeCount);

        // The Manage tab opens the update list.
        ActivityController<AppUpdateActivity> updates = Robolectric.buildActivity(AppUpdateActivity.class,
                new Intent(job.context, AppUpdateActivity.class)).setup();
        String shown = shownWhen(updates.get(), "Star Runner");
        assertTrue(shown, shown.contains("Star Runner") && shown.contains("v2.2.0") && shown.contains("v2.3.0"));

        // "Update all", confirmed off Wi-Fi, downloads the new version from the server.
        ScreenViews.tap(updates.get(), updates.get().findViewById(R.id.button_appUpdate_updateAll));
        if (!NetworkUtils.isWifiConnected(updates.get())) {
            ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_confirm).performClick();
        }
        DownloadJobTest.idleUntil(() -> downloadCount() == 1, "the download of the new version");

        // Tapping the row's update time opens its details, with ignore; a second tap closes them.
        View ignore = updates.get().findViewById(R.id.text_itemAppUpdate_ignore);
        assertFalse(ignore.isShown());
        openOrClose(updates.get(), R.id.text_itemAppUpdate_updateTime);
        openOrClose(updates.get(), R.id.text_itemAppUpdate_updateTime);
        assertFalse(ignore.isShown());
        openOrClose(updates.get(), R.id.text_itemAppUpdate_updateTime);
        ScreenViews.tap(updates.get(), ignore);
        DownloadJobTest.idleUntil(() -> !new ProgramStart(false).show(updates.get()).contains("Star Runner"), "the ignored update gone from the list");
        // The list, with nothing left to update, says so.
        String upToDate = job.context.getString(R.string.hint_update_empty);
        assertTrue(shownWhen(updates.get(), upToDate).contains(upToDate));
        LocalAppInfo ignored = LocalAppDao.findLocalApp(job.context, "com.example.starrunner");
        assertTrue(ignored.toAppItem().highlighted);
        assertEquals(0, updatableCount());

        // "View ignored updates" opens the ignore list, whose "Stop ignoring" puts the app back.
        ListView list = updates.get().findViewById(R.id.list_appUpdate_list);
        ScreenViews.tap(updates.get(), list.getChildAt(list.getChildCount() - 1));
        Intent started = Shadows.shadowOf(updates.get()).getNextStartedActivityForResult().intent;
        ActivityController<AppUpdateIgnoreActivity> ignoredList = Robolectric.buildActivity(AppUpdateIgnoreActivity.class, started).setup();
        assertTrue(shownWhen(ignoredList.get(), "Star Runner").contains("Star Runner"));
        View hint = ignoredList.get().findViewById(R.id.hint_appUpateIgnore_hint);
        DownloadJobTest.idleUntil(() -> new ProgramStart(false).show(ignoredList.get()) != null && !hint.isShown(), "the loading hint faded from over the list");
        openOrClose(ignoredList.get(), R.id.text_itemAppUpdate_updateTime);
        ScreenViews.tap(ignoredList.get(), ignoredList.get().findViewById(R.id.text_itemAppUpdate_cancelIgnore));
        assertEquals(1, updatableCount());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(ignoredList.get()).getResultCode());

        // The auto-update page (from the traffic settings) chooses the app for automatic updates.
        ActivityController<AutoUpdateManageActivity> auto = Robolectric.buildActivity(
                AutoUpdateManageActivity.class,
                new Intent(job.context, AutoUpdateManageActivity.class)).setup();
        // Both installed apps, under their initials in name order.
        String listed = shownWhen(auto.get(), "Star Runner");
        assertTrue(listed, listed.matches("(?s).*\\bP\\n.*Puzzle Garden.*\\bS\\n.*Star Runner.*"));
        ListView autoList = auto.get().findViewById(R.id.list_autoUpdateManager_list);
        for (int i = 0; i < autoList.getChildCount(); i++) {
            TextView name = autoList.getChildAt(i).findViewById(R.id.text_itemAppAutoUpdate_name);
            if (name != null && name.getText().toString().equals("Star Runner")) {
                autoList.getChildAt(i).findViewById(R.id.checkbox_itemAppAutoUpdate).performClick();
            }
        }
        assertEquals("com.example.starrunner", LocalAppDao.getAutoUpdatableApps(job.context).get(0).toAppItem().category);
        auto.pause().stop().destroy();
        assertTrue(AutoUpdateUtil.isAutoUpdateEnabled(job.context, "com.example.starrunner"));
        // Back on the update list, which reloads, "Always ignore" ignores every later version.
        Shadows.shadowOf(updates.get()).receiveResult(started, Activity.RESULT_OK, null);
        shownWhen(updates.get(), "Star Runner");
        openOrClose(updates.get(), R.id.text_itemAppUpdate_updateTime);
        ScreenViews.tap(updates.get(), updates.get().findViewById(R.id.text_itemAppUpdate_ignoreforever));
        assertTrue(LocalAppDao.findLocalApp(job.context, "com.example.starrunner").toAppItem().incompatibleFlag);
    }

    /** A retry (reinstall, open data dir) whose stashed install can't be restored closes the dialog, as it tells the waiting install. */
    @Test
    public void aStashRetryThatCannotRestoreClosesTheDialogItReportedClosed() throws Exception {
        ReinstallDialog reinstall = new ReinstallDialog();
        reinstall.title = "Install error";
        reinstall.message = "Star Runner could not be installed";
        reinstall.installStashInfo = "{}";
        confirmingAFailedRestoreClosesTheDialog(reinstall);
        OpenDataDirMountRootedDialog openDataDir = new OpenDataDirMountRootedDialog();
        openDataDir.packageSize = 1024;
        openDataDir.installStashInfo = "{}";
        confirmingAFailedRestoreClosesTheDialog(openDataDir);
    }

    private void confirmingAFailedRestoreClosesTheDialog(ActivityDialog stashDialog) throws Exception {
        stashDialog.show(job.context);
        WarningBaseActivity dialog = Robolectric.buildActivity(WarningBaseActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Thread install = new Thread(InstallManager.getInstance().installCallbacks::await);
        install.start();
        DownloadJobTest.idleUntil(() -> install.getState() == Thread.State.WAITING, "the install waiting on the dialog");

        ScreenViews.tap(dialog, dialog.confirmButton);
        install.join(5000);
        assertFalse(install.isAlive());
        assertTrue(dialog.isFinishing());
    }
}
