package com.syrimex.market.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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

import java.io.File;
import java.time.Duration;

/** Downloading an app the market server stand-in offers, the way the download button starts it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {
    private final ProgramStart program = new ProgramStart(false);
    private Context context;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        program.serve();
        context = RuntimeEnvironment.getApplication();
        // The device's storage: the download checks free space through StatFs.
        for (File dir : new File[]{context.getFilesDir(), context.getCacheDir(), context.getExternalFilesDir(null),
                Environment.getExternalStorageDirectory(), Environment.getDataDirectory(), new File("/")}) {
            ShadowStatFs.registerStats(dir, 1000000, 900000, 900000);
        }
        PrefsHelper.putBoolean(context, null, "checkbox_download_in_background", true);
    }

    @After
    public void tearDown() {
        program.stop();
    }

    private boolean idleUntil(java.util.concurrent.Callable<Boolean> done, long millis) throws Exception {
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

    @Test
    public void downloadsTheAppFileFromTheServer() throws Exception {
        final AppInfo[] app = new AppInfo[1];
        new MAppDetailByPackageNameRequest(context, "com.example.starrunner", new ResponseListener() {
            @Override
            public void onSuccess(Object object) {
                app[0] = (AppInfo) object;
            }

            @Override
            public void onError(RequestError error) {
            }
        }).commit2();
        assertTrue(idleUntil(() -> app[0] != null, 10000));

        DownloadManager2.getInstance(context).startDownload2(app[0]);
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);

        final String pkg = app[0].packageName;
        final int versionCode = app[0].versionCode;
        boolean ok = idleUntil(() -> DownloadedRecordDao.getFile(context, pkg, versionCode) != null, 20000);
        DownloadCache dbg = DownloadCache.loadCache(context, pkg, versionCode);
        System.out.println("DBG cache " + (dbg == null ? null : dbg.state + " " + dbg.savePath) + " rows " + DownloadQuery.getAllTasks(context) + " pkg " + pkg + " vc " + versionCode + " cat " + app[0].category + " " + app[0].categoryId + " size " + app[0].sizeBytes);
        assertTrue(ok);
        File file = DownloadedRecordDao.getFile(context, pkg, versionCode);
        assertTrue(file.exists());
        assertEquals(app[0].sizeBytes, file.length());
        DownloadCache cache = DownloadCache.loadCache(context, pkg, versionCode);
        assertNotNull(cache);
        System.out.println("state " + cache.state + " started " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
