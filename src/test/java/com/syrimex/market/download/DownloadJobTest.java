package com.syrimex.market.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;

import com.syrimex.market.AppDirs;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.activity.DownloadManageActivity;
import com.syrimex.market.activity.ScreenViews;
import com.syrimex.market.download.install.InstallManager;
import com.syrimex.market.dialog.WarningBaseActivity;
import com.syrimex.market.mainui.DownloadStateRegistry;
import com.syrimex.market.mainui.HomeScreen;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.MAppDetailByPackageNameRequest;
import com.syrimex.market.notification.NotificationHelper;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.widget.DownloadButton;

import marketstub.MarketServer;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import android.widget.TextView;
import com.syrimex.market.R;
import com.syrimex.market.activity.ScreenViews;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import com.sun.net.httpserver.HttpServer;

/** Downloading an app the market server stand-in offers, the way the download button starts it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
    private final ProgramStart program = new ProgramStart(false);
    Context context;
    /** The list item's download button the last download was started from. */
    DownloadButton button;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        // An earlier test's update thread still running would keep this test's service from starting its own.
        idleUntil(() -> DownloadService.updateThread == null, "the earlier test's download service thread ended");
        program.serve();
        context = RuntimeEnvironment.getApplication();
        // Each test has a new Application and storage folders; the download manager and the disk
        // list would keep the first test's.
        ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        // The buttons' state registry listens once a process, through the Application it first had.
        ReflectionHelpers.setField(DownloadStateRegistry.getInstance(), "receiver", null);
        DownloadDiskManager.listDisks(context, true);
        // The app listens for the system's package broadcasts once a page follows downloads.
        DownloadStateRegistry.getInstance().start(context);
        PrefsHelper.putBoolean(context, null, "checkbox_download_in_background", true);
    }

    @After
    public void tearDown() {
        // The service's update thread is process-wide: it must end with this test's Application.
        if (service != null) {
            service.destroy();
            try {
                idleUntil(() -> DownloadService.updateThread == null, "the download service thread ended");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        program.stop();
    }

    /** Lets the main looper and the background work run until the state holds; fails, saying what, after ProgramStart.BOUND_MILLIS. */
    static void idleUntil(Callable<Boolean> done, String what) throws Exception {
        long end = System.currentTimeMillis() + ProgramStart.BOUND_MILLIS;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + " not reached within " + ProgramStart.BOUND_MILLIS + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The app as the detail request gives it to the download button. */
    AppInfo fetchApp(String packageName) throws Exception {
        final AppInfo[] app = new AppInfo[1];
        new MAppDetailByPackageNameRequest(context, packageName, new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
                app[0] = (AppInfo) object;
            }

            @Override
            public void onError(RequestError error) {
            }
        }).commit2();
        idleUntil(() -> app[0] != null, "the detail of " + packageName);
        return app[0];
    }

    /** Binds a list item's download button to the app and clicks it. */
    DownloadButton click(AppInfo app) {
        button = new DownloadButton(context);
        button.setApp(app);
        button.performClick();
        button.setApp(app);
        return button;
    }

    /** Runs the download service (the system starts it for startService; Robolectric does not). */
    void runService() {
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class).create();
        }
        service.startCommand(0, 1);
    }

    int rows(String where) {
        Cursor rows = context.getContentResolver().query(DownloadProviderRecord.myDownloadsUri, null, where, null, null);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    /** Waits until no unfinished or successful row is left and the download's end has started its screen; returns it. */
    Intent finish() throws Exception {
        Intent[] next = new Intent[1];
        idleUntil(() -> rows("status < 400") == 0
                && (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, "the download's end and its next screen");
        return next[0];
    }

    /** Starts the download from the app's download button and runs the download service to its end. */
    private Intent download(AppInfo app) throws Exception {
        click(app);
        return runDownload();
    }

    /** Runs the download service on the download a button started, to its end. */
    private Intent runDownload() throws Exception {
        // A retry from the damaged file's dialog adds its row after the tap, on a busy machine later.
        idleUntil(() -> rows(null) == 1, "the download's row");
        runService();
        return finish();
    }

    /** The OpenAutoInstallDialog's "decide later"; returns the system installer's intent it leads to. */
    Intent decideLater(Intent next) throws Exception {
        assertEquals("com.syrimex.market.download.install.dialog.OpenAutoInstallDialog",
                next.getStringExtra("PARAM_REQUIRED_STRING_CLASS_NAME"));
        WarningBaseActivity dialog = Robolectric.buildActivity(WarningBaseActivity.class, next).setup().get();
        dialog.cancelButton.performClick();
        Intent[] installer = new Intent[1];
        idleUntil(() -> (installer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, "the system installer");
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        return installer[0];
    }

    /**
     * Downloads the app, lets the installer hand the checked file to the system installer ("decide
     * later" on the offer of automatic installing), and plays the system installer.
     */
    void downloadAndInstall(AppInfo app) throws Exception {
        click(app);
        install(app);
    }

    /** Runs the download that was started, hands its file to the installer and plays the system installer. */
    private void install(AppInfo app) throws Exception {
        Intent next = runDownload();

        File file = new File(DownloadDiskManager.getPreferredDisk(context, false).path,
                app.category + "-" + app.categoryId + ".apk");
        assertEquals(app.sizeBytes, file.length());
        // No su on this device: the root install is passed over for the system installer.
        assertEquals(file.getAbsolutePath(), decideLater(next).getData().getPath());

        installAsTheSystem(file.getAbsolutePath());
        idleUntil(() -> DownloadManager2.getInstance(context).getPackageState(app) == PackageState.INSTALLED, "the app installed");
    }

    @Test
    public void downloadsChecksInstallsAndOpensTheApp() throws Exception {
        AppInfo app = fetchApp("com.example.quicknotes");
        // The display name is packageName; the Android package and version are category/categoryId.
        assertEquals("com.example.quicknotes", app.category);
        assertEquals(PackageState.INITIAL, DownloadManager2.getInstance(context).getPackageState(app));
        android.app.Activity main = program.run(ProgramStart.intentFromProperties(), 2,
                () -> program.screens.size() == 2 && program.current().findViewById(R.id.pager_mainFragment_content) != null);
        android.support.v4.app.Fragment featured = HomeScreen.tab(main, 0);
        HomeScreen.waitForText(program, main, featured, app.packageName);
        // The Featured row of the app, with its download button and its related apps.
        java.util.ArrayList<android.view.View> names = new java.util.ArrayList<>();
        featured.getView().findViewsWithText(names, app.packageName, android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View row = names.get(0);
        while (row.findViewById(R.id.recommend_commonAppItem) == null) {
            row = (android.view.View) row.getParent();
        }
        button = (DownloadButton) row.findViewById(R.id.button_commonAppItem_download);

        button.performClick();
        install(app);

        // The list keeps drawing: the row shows the apps people also got and offers to open the app.
        idleUntil(() -> "launch".equals(button.getTag()), "the row's button offering to open the app");
        HomeScreen.waitForText(program, main, featured, context.getString(R.string.title_recommendByDownload, app.packageName));
        button.performClick();
        assertEquals("com.example.quicknotes", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void theManageTabCountsAnAppTheSystemInstallsWhileTheMarketRuns() throws Exception {
        File apk = new File(context.getCacheDir(), "old.apk");
        try (InputStream in = new URL(fetchApp("com.example.starrunner").apkUrl.replace("-230.apk", "-220.apk")).openStream()) {
            Files.copy(in, apk.toPath());
        }
        android.app.Activity main = program.run(ProgramStart.intentFromProperties(), 2,
                () -> program.screens.size() == 2 && program.current().findViewById(R.id.pager_mainFragment_content) != null);
        ((ViewGroup) main.findViewById(R.id.tabs_mainFragment)).getChildAt(4).performClick();
        HomeScreen.waitForText(program, main, HomeScreen.tab(main, 4), "On:0 apps installed");

        installAsTheSystem(apk.getPath());

        HomeScreen.waitForText(program, main, HomeScreen.tab(main, 4), "On:1 app installed");
        assertEquals(220, LocalAppDao.findLocalApp(context, "com.example.starrunner").toAppItem().likeCount);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPausedDownloadWaitsUntilItsButtonResumesIt() throws Exception {
        AppInfo app = fetchApp("com.example.blockcastle");
        assertEquals("pause", click(app).getTag());

        button.performClick();
        button.setApp(app);
        assertEquals("resume", button.getTag());
        runService();
        // The service's passes leave it paused (a check that nothing starts: a short time).
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows("status = 197 AND control = 1"));
        // The download manager's row says the download is paused.
        android.app.Activity manager = program.run(new Intent(context, DownloadManageActivity.class), 1, () -> true);
        HomeScreen.waitForText(program, manager, null, context.getString(R.string.text_downloadingItem_paused));

        button.performClick();
        decideLater(finish());
        assertEquals(app.sizeBytes, new File(DownloadDiskManager.getPreferredDisk(context, false).path,
                app.category + "-" + app.categoryId + ".apk").length());
        // The finished row shows the app's name, size and version.
        String text = HomeScreen.waitForText(program, manager, null, "v" + app.versionName);
        assertTrue(text, text.contains(app.packageName + "\n" + app.formatSize(context) + "\nv" + app.versionName));
        // and the served icon, not a placeholder.
        android.widget.ImageView icon = manager.findViewById(R.id.image_downloadedItem_icon);
        int served;
        try (InputStream in = new URL(app.iconUrl).openStream()) {
            served = middle(android.graphics.BitmapFactory.decodeStream(in));
        }
        idleUntil(() -> icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && middle(((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap()) == served, "the served icon");
    }

    @Test
    public void aFinishedDownloadReportsItsUrlToTheServer() throws Exception {
        AppInfo app = fetchApp("com.example.blockcastle");
        decideLater(download(app));
        idleUntil(() -> program.server().finishReports().contains(new URL(app.apkUrl).getPath()), "the server's finish report");
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theFeaturedTabRemindsOfADownloadedAppWithItsIconAndVersion() throws Exception {
        AppInfo app = fetchApp("com.example.blockcastle");
        // Downloaded, handed to the system installer, not installed.
        decideLater(download(app));
        android.app.Activity main = program.run(ProgramStart.intentFromProperties(), 2,
                () -> program.screens.size() == 2 && program.current().findViewById(R.id.pager_mainFragment_content) != null);
        HomeScreen.waitForText(program, main, HomeScreen.tab(main, 0), app.packageName);
        TextView version = (TextView) main.findViewById(R.id.text_noInstallRemindItem_versionName1);
        assertEquals("v" + app.versionName, version.getText().toString());
        // The served icon, not a placeholder.
        android.widget.ImageView icon = (android.widget.ImageView) main.findViewById(R.id.image_noInstallRemindItem_icon1);
        int served;
        try (InputStream in = new URL(app.iconUrl).openStream()) {
            served = middle(android.graphics.BitmapFactory.decodeStream(in));
        }
        idleUntil(() -> icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && middle(((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap()) == served, "the served icon");
        assertFalse(main.findViewById(R.id.button_noInstallRemindItem_viewMore).isShown());

        // Past two apps, the card offers the download manager.
        for (String more : new String[] {"com.example.starrunner", "com.example.puzzlegarden"}) {
            download(fetchApp(more));
        }
        main = program.run(new Intent(context, com.syrimex.market.activity.MainActivity.class), 3,
                () -> program.screens.size() == 3 && program.current().findViewById(R.id.pager_mainFragment_content) != null);
        HomeScreen.waitForText(program, main, HomeScreen.tab(main, 0), "View all downloads");
        ScreenViews.tap(main, ScreenViews.assertReads(main, "View all downloads"));
        assertEquals(DownloadManageActivity.class.getName(), program.settle(main, ProgramStart.BOUND_MILLIS).getComponent().getClassName());
        // Its close shows its icon and closes the card.
        android.widget.ImageView close = main.findViewById(R.id.view_noInstallRemindItem_close);
        assertNotNull(close.getDrawable());
        ScreenViews.tap(main, close);
        android.view.View window = main.getWindow().getDecorView();
        program.until(() -> !HomeScreen.textOf(window, new StringBuilder()).toString().contains("View all downloads"), "the card closed");
    }

    private static int middle(android.graphics.Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void aDownloadDeletedInTheDownloadManagerLeavesNoRowNorState() throws Exception {
        AppInfo app = fetchApp("com.example.blockcastle");
        click(app);
        android.app.Activity screen = program.run(new Intent(context, DownloadManageActivity.class), 1,
                () -> program.current().findViewById(R.id.button_downloadingItem_cancel) != null);

        screen.findViewById(R.id.button_downloadingItem_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_confirm).performClick();

        idleUntil(() -> rows(null) == 0 && DownloadManager2.getInstance(context).getPackageState(app) == PackageState.INITIAL,
                "the download's row and state deleted");
        assertEquals(PackageState.INITIAL, DownloadManager2.getInstance(context).getPackageState(app));
        // The page has reloaded its list, now empty, and its recommendations: none lands in the next test.
        HomeScreen.waitForText(program, screen, null, context.getString(R.string.hint_downloadManage_empty));
        idleUntil(() -> screen.findViewById(R.id.recommend_app_list).isShown(), "the recommendations shown");
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theEmptyDownloadManagerShowsTheQuickInstallTipWhichOpensTheSettings() throws Exception {
        android.app.Activity screen = program.run(new Intent(context, DownloadManageActivity.class), 1, () -> true);
        HomeScreen.waitForText(program, screen, null, context.getString(R.string.hint_downloadManage_empty));
        idleUntil(() -> screen.findViewById(R.id.recommend_app_list).isShown(), "the recommendations shown");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ScreenViews.tap(screen, ScreenViews.assertReads(screen, context.getString(R.string.message_dialogInstall_openAvoidAutoInstall)));
        // The tip opens the accessibility settings, and over them the guide to turning the service on (started last, given first).
        assertEquals(WarningBaseActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void aRefusedConnectionIsRetriedAfterItsDelayWhileItsNotificationShows() throws Exception {
        AppInfo app = fetchApp("com.example.blockcastle");
        program.stop();
        click(app);
        runService();
        idleUntil(() -> rows("status = 194 AND numfailed = 1") == 1, "the refused download waiting for its retry");
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service's next pass posts it.
        idleUntil(() -> {
            boolean shown = false;
            for (Notification n : shadowOf(notifications).getAllNotifications()) {
                shown |= app.packageName.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
            }
            return shown;
        }, "the download's notification");
        // and the exit warning counts it.
        android.app.Activity exit = program.run(new Intent(context, com.syrimex.market.dialog.ExitWarningActivityDialog.class), 1, () -> true);
        HomeScreen.waitForText(program, exit, null, "1 download is still running. Exit anyway?");

        // The server is back on the same port: the next try (5 s after the failed one) downloads it.
        MarketServer again = MarketServer.start(Uri.parse(app.apkUrl).getPort());
        try {
            decideLater(finish());
        } finally {
            again.stop();
        }
    }

    @Test
    public void anXpkFromTheBackupListUnpacksItsObbDataAndHandsItsApkToTheInstaller() throws Exception {
        AppInfo app = fetchApp("com.example.puzzlegarden");
        File xpk = new File(AppDirs.getBackupDir(context), "com.example.puzzlegarden.xpk");
        xpk.getParentFile().mkdirs();
        File apk = new File(context.getCacheDir(), "app.apk");
        try (InputStream in = new URL(app.apkUrl).openStream()) {
            Files.copy(in, apk.toPath());
        }
        String obbDir = android.os.Environment.getExternalStorageDirectory() + "/Android/obb/" + app.category;
        ZipFile zip = new ZipFile(xpk);
        zip.addFile(apk, new ZipParameters());
        add(zip, "manifest.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><xpk><data name=\"" + app.category
                + "\" size=\"4\"><directory>true</directory><destination>" + obbDir + "</destination></data><apkinfo size=\""
                + apk.length() + "\"><label>Puzzle Garden</label><versionName>1</versionName><versionCode>"
                + app.categoryId + "</versionCode><package>" + app.category + "</package></apkinfo></xpk>");
        add(zip, app.category + "/main." + app.categoryId + "." + app.category + ".obb", "data");

        // As the backup list restores it (HaveBackupAppListFragment.onAppRestore).
        assertTrue(InstallManager.getInstance().createXpkInstall(xpk.getPath()).commit(context));
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, "the installer's offer");

        assertEquals(xpk.getPath().replace(".xpk", ".apk"), decideLater(next[0]).getData().getPath());
        assertEquals("data", new String(Files.readAllBytes(new File(obbDir, "main." + app.categoryId + "." + app.category + ".obb").toPath())));
    }

    @Test
    public void aRootInstalledAppWithTheSystemsAdaptiveIconIsAnnounced() throws Exception {
        // The server's app has no icon of its own, so it wears the system's adaptive default.
        AppInfo app = fetchApp("com.example.starrunner");
        File apk = new File(context.getCacheDir(), "app.apk");
        try (InputStream in = new URL(app.apkUrl).openStream()) {
            Files.copy(in, apk.toPath());
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
        NotificationHelper.getInstance(context).showRootInstallSuccessNotification(1, app.category);
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1 + 20000012);
        assertTrue(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)).endsWith(context.getString(R.string.text_installSuccess)));
    }

    private static void add(ZipFile zip, String name, String text) throws Exception {
        ZipParameters parameters = new ZipParameters();
        parameters.setFileNameInZip(name);
        parameters.setSourceExternalStream(true);
        zip.addStream(new ByteArrayInputStream(text.getBytes("utf-8")), parameters);
    }

    /** What the system installer does with a package file: installs it and sends PACKAGE_ADDED. */
    void installAsTheSystem(String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        shadowOf(pm).installPackage(info);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = info.activities[0];
        main.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(info.packageName), main);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
    }

    @Test
    public void downloadAgainAfterADamagedFileDownloadsTheAppAfreshAndInstallsIt() throws Exception {
        AppInfo app = fetchApp("com.example.blockcastle");
        // A mirror that answers with headers and no body (an empty, damaged apk) until it is back, then sends the app to its served file.
        String served = app.apkUrl;
        AtomicBoolean back = new AtomicBoolean();
        HttpServer mirror = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mirror.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Location", served);
            exchange.sendResponseHeaders(back.get() ? 302 : 200, -1);
            exchange.close();
        });
        mirror.start();
        try {
            app.apkUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + mirror.getAddress().getPort() + "/app.apk";
            WarningBaseActivity dialog = Robolectric.buildActivity(WarningBaseActivity.class, download(app)).setup().get();
            assertEquals(context.getString(R.string.title_dialogDownload_fileBroken), dialog.titleView.getText().toString());
            back.set(true);
            assertEquals(context.getString(R.string.title_dialogDownload_retry), dialog.confirmButton.getText().toString());
            ScreenViews.tap(dialog, dialog.confirmButton);
            install(app);
        } finally {
            mirror.stop(0);
        }
        assertEquals(PackageState.INSTALLED, DownloadManager2.getInstance(context).getPackageState(app));
    }

    /**
     * Installs 2.2.0 of Star Runner signed with a key as the system would, and lets the update
     * check record its key hash and the server's 2.3.0 with its update time; returns 2.3.0 as the
     * detail gives it, whose download record keeps the server's pubkeyHash (tagLine).
     */
    private AppInfo signedStarRunnerWithItsUpdate() throws Exception {
        AppInfo app = fetchApp("com.example.starrunner");
        File apk = new File(context.getCacheDir(), "old.apk");
        try (InputStream in = new URL(app.apkUrl.replace("-230.apk", "-220.apk")).openStream()) {
            Files.copy(in, apk.toPath());
        }
        installAsTheSystem(apk.getPath());
        idleUntil(() -> DownloadManager2.getInstance(context).getPackageState(app) == PackageState.UPDATE, "2.2.0 recorded");
        // The signing certificate: the first one the JDK trusts.
        java.security.KeyStore store = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
        try (InputStream in = new java.io.FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            store.load(in, null);
        }
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(app.category).signatures = new android.content.pm.Signature[] {
                new android.content.pm.Signature(store.getCertificate(store.aliases().nextElement()).getEncoded())};
        DownloadManager2.initLocalAppsAndCheckUpdate(context, true, null);
        // The local record keeps the server's update time beside the installed key's hash.
        idleUntil(() -> LocalAppDao.findLocalApp(context, app.category) != null
                && app.signature.equals(LocalAppDao.findLocalApp(context, app.category).toAppItem().signature), "the update's time recorded");
        return app;
    }

    @Test
    public void anUpdateWhoseDownloadHoldsTheInstalledKeyHashInstalls() throws Exception {
        AppInfo app = signedStarRunnerWithItsUpdate();
        app.tagLine = com.syrimex.market.util.ApkSignatureUtil.getApkSignature(context, app.category);
        downloadAndInstall(app);
        assertEquals(230, context.getPackageManager().getPackageInfo(app.category, 0).versionCode);
    }

    @Test
    public void anUpdateWithAnotherKeyHashGetsTheSignatureConflictDialog() throws Exception {
        AppInfo app = signedStarRunnerWithItsUpdate();
        app.tagLine = "0123456789abcdef0123456789abcdef";
        Intent next = download(app);
        assertEquals(com.syrimex.market.download.install.dialog.SignatureNotMatchDialog.class.getName(),
                next.getStringExtra("PARAM_REQUIRED_STRING_CLASS_NAME"));
        WarningBaseActivity dialog = Robolectric.buildActivity(WarningBaseActivity.class, next).setup().get();
        assertEquals(context.getString(R.string.dlg_title_signature), dialog.titleView.getText().toString());
        assertEquals(context.getString(R.string.dlg_msg_signature, app.packageName), dialog.messageView.getText().toString());
        assertTrue(dialog.messageView.getText().toString(), dialog.messageView.getText().toString().matches(".*signed differently.*must be uninstalled.*"));
        assertEquals(context.getString(R.string.uninstall), dialog.confirmButton.getText().toString());
        // Cancel ends the install; 2.2.0 stays.
        ScreenViews.tap(dialog, dialog.cancelButton);
        idleUntil(() -> DownloadManager2.getInstance(context).getPackageState(app) == PackageState.INSTALL_DOWNLOAD_READY, "the download ready to install");
        assertEquals(220, context.getPackageManager().getPackageInfo(app.category, 0).versionCode);
    }

    @Test
    public void aBrokenDownloadShowsTheAppsOwnError() throws Exception {
        AppInfo app = fetchApp("com.example.blockcastle");
        app.apkUrl = app.apkUrl.replace("com.example.blockcastle-182.apk", "gone.apk");

        click(app);
        runService();

        // The server answers 404: the row keeps that status and the app tells the user in its toast.
        idleUntil(() -> rows("status = 404") == 1 && ShadowToast.getLatestToast() != null && context.getString(R.string.download_unknown_error)
                .equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString()), "the 404 row and its toast");
        assertEquals(1, rows(null));
    }
}
