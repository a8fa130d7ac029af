package com.syrimex.market.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.InstalledVersionPrefs;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.PackageState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Which click action (the button's tag) an app's package state gives a list item's download button; the list hint's fade; the icon font's ids. */
@RunWith(RobolectricTestRunner.class)
public class WidgetDownloadButtonTest {
    /** The states are kept where the download manager reads them: its context lives as long as the process. */
    private final Context context = DownloadManager2.getInstance(RuntimeEnvironment.getApplication()).context;

    @After
    public void tearDown() {
        InstalledVersionPrefs.removeInstalledVersion(context, "com.example.starrunner");
        DownloadCache.removeCache(context, "com.example.starrunner", 230);
    }

    /** An app as the parsers fill it: category is the Android package, categoryId the version code. */
    private static AppInfo app(int versionCode) {
        AppInfo app = new AppInfo();
        app.packageName = "Star Runner";
        app.category = "com.example.starrunner";
        app.categoryId = versionCode;
        return app;
    }

    private Object tagFor(AppInfo app) {
        DownloadButton button = new DownloadButton(context);
        button.setApp(app);
        return button.getTag();
    }

    @Test
    public void installedVersionDecidesBetweenDownloadOpenAndUpdate() {
        assertEquals("download", tagFor(app(230)));

        InstalledVersionPrefs.saveInstalledVersion(context, "com.example.starrunner", 230);
        assertEquals("launch", tagFor(app(230)));

        InstalledVersionPrefs.saveInstalledVersion(context, "com.example.starrunner", 220);
        assertEquals("update", tagFor(app(230)));

        // An app that must match its version exactly offers a fresh download over another version.
        AppInfo exact = app(230);
        exact.matchVersionExactly = true;
        assertEquals("download", tagFor(exact));
    }

    @Test
    public void aDownloadInProgressWinsOverTheInstalledVersion() {
        InstalledVersionPrefs.saveInstalledVersion(context, "com.example.starrunner", 220);
        Object[][] cases = {
                {PackageState.INSTALL_DOWNLOADING, "pause"},
                {PackageState.INSTALL_DOWNLOAD_PAUSED, "resume"},
                {PackageState.INSTALL_DOWNLOAD_FAILED, "retry"},
                {PackageState.INSTALL_DOWNLOAD_READY, "install"},
                {PackageState.INSTALL_DOWNLOAD_QUEUEING, null},
        };
        for (Object[] c : cases) {
            DownloadCache.saveCache(context, "com.example.starrunner", "Star Runner", 230, "/sdcard/a.apk",
                    (PackageState) c[0], DownloadCache.PackageInfoType.download);
            assertEquals(c[0].toString(), c[1], tagFor(app(230)));
        }
    }

    @Test
    public void unpublishedOrUnavailableAppsOfferNoDownload() {
        AppInfo unpublished = app(230);
        unpublished.isPrePublish = true;
        assertNull(tagFor(unpublished));

        unpublished.reservationUrl = "http://127.0.0.1/reserve";
        assertEquals("reServer", tagFor(unpublished));

        AppInfo unavailable = app(230);
        unavailable.isUnavailable = true;
        assertNull(tagFor(unavailable));
    }

    @Test
    public void theHintShownAgainDuringTheHideFadeStaysShown() {
        // Frames follow the clock, so the 200 ms fade takes its time.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HintView hint = new HintView(activity);
        activity.setContentView(hint);
        hint.newLoadingBuilder().show();
        hint.hide(false);
        // The fade starts after the loading hint's 500 ms (the hint stops taking taps), and a reload
        // shows it again before the fade ends.
        for (int ms = 0; hint.isClickable() && ms < 2000; ms++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        }
        assertNotNull(hint.getAnimation());
        hint.newLoadingBuilder().show();
        for (int ms = 0; hint.getAnimation() != null && ms < 2000; ms++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        }
        assertNull(hint.getAnimation());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(HintView.STATUS_LOADING, hint.getStatus());
    }

    @Test
    public void eachIconIdGivesItsOwnGlyph() {
        for (FontDrawable.Icon icon : FontDrawable.Icon.values()) {
            assertEquals(icon, FontDrawable.Icon.valueOfId(icon.getId()));
        }
    }
}
