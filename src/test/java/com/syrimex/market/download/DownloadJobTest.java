package com.syrimex.market.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.model.AppInfo;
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
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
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
    private Context context;

    @Before
    public void setUp() throws Exception {
        program.serve();
        context = RuntimeEnvironment.getApplication();
        // The device's storage: the download checks free space through StatFs.
        for (File dir : new File[]{context.getFilesDir(), context.getCacheDir(), context.getExternalFilesDir(null),
                Environment.getExternalStorageDirectory(), Environment.getDataDirectory(), new File("/")}) {
            ShadowStatFs.registerStats(dir, 1000000, 900000, 900000);
        }
        PrefsHelper.putBoolean(context, null, "checkbox_download_in_background", true);
        // Until the manifest names the download providers (notes/manifest.md), they are registered here.
        if (context.getPackageManager().resolveContentProvider(DownloadProvider.AUTHORITY, 0) == null) {
            Robolectric.setupContentProvider(DownloadProvider.class, DownloadProvider.AUTHORITY);
            Robolectric.setupContentProvider(PackageInfoProvider.class, PackageInfoProvider.AUTHORITY);
        }
    }

    @After
    public void tearDown() {
        program.stop();
    }

    private static boolean idleUntil(Callable<Boolean> done, long millis) throws Exception {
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
    private AppInfo fetchApp(String packageName) throws Exception {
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

    @Test
    public void downloadsTheAppFromTheServerAndChecksTheFile() throws Exception {
        AppInfo app = fetchApp("com.example.starrunner");
        // The display name is packageName; the Android package and version are category/categoryId.
        assertEquals("com.example.starrunner", app.category);

        Intent next = download(app);

        File file = new File(DownloadDiskManager.getPreferredDisk(context, false).path, "com.example.starrunner-230.apk");
        assertTrue(file.exists());
        assertEquals(app.sizeBytes, file.length());
        // The stand-in's file is no real package: its MD5 matches the server's, so the app says the
        // package does not fit this device, in its own dialog, and forgets the download state.
        assertNotNull(next);
        assertEquals("com.syrimex.market.dialog.WarningDialog", next.getStringExtra("PARAM_REQUIRED_STRING_CLASS_NAME"));
        assertEquals(context.getString(R.string.title_dialogDownload_Incopitable),
                next.getStringExtra("PARAM_OPTIONAL_STRING_TITLE"));
        assertNull(DownloadCache.loadCache(context, app.category, app.categoryId));
    }

    @Test
    public void aBrokenDownloadShowsTheAppsOwnError() throws Exception {
        AppInfo app = fetchApp("com.example.starrunner");
        app.apkUrl = app.apkUrl.replace("com.example.starrunner-230.apk", "gone.apk");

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
