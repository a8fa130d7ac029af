package com.syrimex.market.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.dialog.WarningBaseActivity;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.MAppDetailByPackageNameRequest;
import com.syrimex.market.start.ProgramStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import android.widget.TextView;
import android.widget.Toast;
import com.syrimex.market.R;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Downloading an app the market server stand-in offers, the way the download button starts it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
    private final ProgramStart program = new ProgramStart(false);
    Context context;

    @Before
    public void setUp() throws Exception {
        program.serve();
        context = RuntimeEnvironment.getApplication();
        // Each test has a new Application and storage folders; the download manager and the disk
        // list would keep the first test's.
        ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
        DownloadDiskManager.listDisks(context, true);
        // MainActivity listens for the system's package broadcasts so.
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addDataScheme("package");
        context.registerReceiver(new PackageReceiver(), packages);
        PrefsHelper.putBoolean(context, null, "checkbox_download_in_background", true);
    }

    @After
    public void tearDown() {
        program.stop();
    }

    static boolean idleUntil(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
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
        assertTrue(idleUntil(() -> app[0] != null, 10000));
        return app[0];
    }

    /** Starts the download and runs the download service until the downloads table is empty again. */
    private Intent download(AppInfo app) throws Exception {
        DownloadManager2.getInstance(context).startDownload2(app);
        Cursor row = context.getContentResolver().query(DownloadProviderRecord.myDownloadsUri, null, null, null, null);
        assertEquals(1, row.getCount());
        row.close();
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        assertTrue(idleUntil(() -> {
            Cursor rows = context.getContentResolver().query(DownloadProviderRecord.myDownloadsUri, null,
                    "status < 400", null, null);
            int count = rows.getCount();
            rows.close();
            return count == 0;
        }, 20000));
        idleUntil(() -> false, 500);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Downloads the app, lets the installer hand the checked file to the system installer ("decide
     * later" on the offer of automatic installing), and plays the system installer.
     */
    void downloadAndInstall(AppInfo app) throws Exception {
        Intent next = download(app);

        File file = new File(DownloadDiskManager.getPreferredDisk(context, false).path,
                app.category + "-" + app.categoryId + ".apk");
        assertEquals(app.sizeBytes, file.length());
        assertEquals("com.syrimex.market.download.install.dialog.OpenAutoInstallDialog",
                next.getStringExtra("PARAM_REQUIRED_STRING_CLASS_NAME"));
        WarningBaseActivity dialog = Robolectric.buildActivity(WarningBaseActivity.class, next).setup().get();
        dialog.cancelButton.performClick();
        Intent[] installer = new Intent[1];
        assertTrue(idleUntil(() -> (installer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertEquals(file.getAbsolutePath(), installer[0].getData().getPath());

        installAsTheSystem(file.getAbsolutePath());
        idleUntil(() -> DownloadManager2.getInstance(context).getPackageState(app) == PackageState.INSTALLED, 5000);
    }

    @Test
    public void downloadsChecksInstallsAndOpensTheApp() throws Exception {
        AppInfo app = fetchApp("com.example.puzzlegarden");
        // The display name is packageName; the Android package and version are category/categoryId.
        assertEquals("com.example.puzzlegarden", app.category);
        assertEquals(PackageState.INITIAL, DownloadManager2.getInstance(context).getPackageState(app));

        downloadAndInstall(app);

        assertEquals(PackageState.INSTALLED, DownloadManager2.getInstance(context).getPackageState(app));
        Intent open = MediaScanner.getLaunchIntent(context.getPackageManager(), app.category);
        assertNotNull(open);
        assertTrue(MediaScanner.startActivitySafely(context, open));
        assertEquals("com.example.puzzlegarden", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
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
    public void aBrokenDownloadShowsTheAppsOwnError() throws Exception {
        AppInfo app = fetchApp("com.example.blockcastle");
        app.apkUrl = app.apkUrl.replace("com.example.blockcastle-182.apk", "gone.apk");

        download(app);

        // The server answers 404: the row keeps that status and the app tells the user in its toast.
        Cursor row = context.getContentResolver().query(DownloadProviderRecord.myDownloadsUri, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(404, row.getInt(row.getColumnIndex("status")));
        row.close();
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        assertEquals(context.getString(R.string.download_unknown_error),
                ((TextView) toast.getView().findViewById(R.id.text_toast)).getText().toString());
    }
}
