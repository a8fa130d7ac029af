/*
 * Exports one installed app to an .xpk archive and reads the backup folder back. The test writes a
 * small text file as the APK into the cache folder and a save file under external storage, and
 * gives the package manager an icon for the package. It then fills an AppInfo as the backup screen
 * does and calls XpkExporter.exportXpk. The archive is opened with zip4j to find its entries, and
 * the backup folder is listed through PackageFileFilter, which collects one AppInfo per archive it
 * accepts.
 */
package com.syrimex.market.feature.xpk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import com.syrimex.market.AppDirs;
import com.syrimex.market.model.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** An installed app exported as .xpk (APK, manifest, icon and data folder) and listed back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureXpkTest {
    /**
     * Creates any missing parent folders first, since neither target folder exists yet. It writes
     * the text as UTF-8 and returns the same file so calls can chain.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void exportedArchiveHoldsAppAndDataAndListsBackForInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = write(new File(app.getCacheDir(), "base.apk"), "apk bytes");
        write(new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.game/files/save.dat"), "level 7");
        // The emulated device's launcher icon of the installed game.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.game",
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));

        // As the backup screen hands an app over, in the model's fields.
        AppInfo game = new AppInfo();
        game.packageName = "Star Game";
        game.category = "com.example.game";
        game.categoryId = 42;
        game.developerName = "1.2";
        // The exporter packs base.apk from this path, with its length given in sizeBytes.
        game.closedReason = apk.getPath();
        // This is relative to external storage. The save file written above at
        // Android/data/com.example.game/files/save.dat is expected in the archive as
        // com.example.game/files/save.dat.
        game.downloadUrl = "Android/data/com.example.game";
        game.sizeBytes = apk.length();
        game.fileSize = 7;
        AppDirs.getBackupDir(app).mkdirs();
        assertTrue(XpkExporter.exportXpk(app, game));

        // The expected name joins category and categoryId: com.example.game, then .42, then .xpk.
        File xpk = new File(AppDirs.getBackupDir(app), "com.example.game.42.xpk");
        ZipFile zip = new ZipFile(xpk);
        assertNotNull(zip.getFileHeader("base.apk"));
        assertNotNull(zip.getFileHeader("manifest.xml"));
        assertNotNull(zip.getFileHeader("icon.png"));
        assertNotNull(zip.getFileHeader("com.example.game/files/save.dat"));

        List<AppInfo> listed = new ArrayList<AppInfo>();
        // The returned array is ignored; the filter fills listed as a side effect.
        AppDirs.getBackupDir(app).listFiles(new PackageFileFilter(app, listed));
        assertEquals(1, listed.size());
        assertEquals("Star Game", listed.get(0).packageName);
        assertEquals("com.example.game", listed.get(0).category);
        assertEquals(42, listed.get(0).categoryId);
        // The listing records the archive's absolute path in closedLeftTime.
        assertEquals(xpk.getAbsolutePath(), listed.get(0).closedLeftTime);
    }
}
