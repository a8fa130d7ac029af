package com.syrimex.market.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.PackageState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * Updating an installed app to the server stand-in's newer version, the way the download button
 * does it. A class of its own (a JVM of its own): a download that follows another test's complete
 * download in one process does not finish, as the download code keeps statics of that test's app.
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

    @Test
    public void findsTheNewerVersionOfAnInstalledAppAndUpdatesIt() throws Exception {
        AppInfo app = job.fetchApp("com.example.starrunner");
        // The device has 2.2.0, one of the versions the server offered before.
        File old = new File(job.context.getCacheDir(), "old.apk");
        try (InputStream in = new URL(app.apkUrl.replace("-230.apk", "-220.apk")).openStream()) {
            Files.copy(in, old.toPath());
        }
        job.installAsTheSystem(old.getAbsolutePath());
        assertTrue(DownloadJobTest.idleUntil(() -> DownloadManager2.getInstance(job.context).getPackageState(app) == PackageState.UPDATE, 5000));

        job.downloadAndInstall(app);

        assertEquals(PackageState.INSTALLED, DownloadManager2.getInstance(job.context).getPackageState(app));
        assertEquals(230, job.context.getPackageManager().getPackageInfo(app.category, 0).versionCode);
    }

}
