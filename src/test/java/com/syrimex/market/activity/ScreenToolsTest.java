/*
 * Drives the market's tool and settings screens in Robolectric with native drawing, each test
 * opening pages through a ProgramStart that serve() starts before and stop() ends after every
 * test. A test waits for a condition with program.run or program.until, then acts with
 * performClick or with ScreenViews.tap, which touches the window where the view shows. Readability
 * checks go through ScreenViews.assertReads, which compares a text's colour with what the window
 * draws behind it. Some tests first seed state, such as a file on external storage, preferences,
 * download cache entries or a held shell lock, and cache entries are removed in a finally block.
 */
package com.syrimex.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.graphics.ColorUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.start.NoWallpaper;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.dialog.WarningBaseActivity;
import com.syrimex.market.feature.theme.FeatureSwitch;
import com.syrimex.market.mainui.DownloadStateRegistry;
import com.syrimex.market.model.AppGroup;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.util.shell.ShellManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Tools: the settings home opens each settings page; package cleanup finds and deletes packages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenToolsTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own
     * ProgramStart, bracketed by setUp and tearDown.
     */
    private final ProgramStart program = new ProgramStart(false);

    @Before
    public void setUp() throws Exception {
        program.serve();
    }

    @After
    public void tearDown() {
        program.stop();
    }

    @Test
    public void settingsHomeOpensTheGeneralPage() throws Exception {
        // run opens the intent and returns the page once the condition holds; the count is 1 here
        // and 2 where a second page stacks on the first, as the night run below also checks
        // through program.screens.size() == 2.
        Activity settings = program.run(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class), 1,
                () -> program.current().findViewById(R.id.text_setting_general).isShown());
        // performClick calls the click listener directly, with no touch hit test, unlike
        // ScreenViews.tap.
        settings.findViewById(R.id.text_setting_general).performClick();
        // settle lets the page work for up to BOUND_MILLIS and hands back the intent it started;
        // the assertNotNull catches the case where no page was started.
        Intent next = program.settle(settings, ProgramStart.BOUND_MILLIS);
        assertNotNull(next);
        assertEquals(SettingGeneralActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void packageCleanupFindsAPackageOnStorageAndDeletesIt() throws Exception {
        // A four-byte file under Download gives the cleanup scan a package to find, and the four
        // bytes are what the header's size is checked against below.
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/broken.apk");
        apk.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();

        // The wait ends on the cannot-find text, which the later check ties to the empty group.
        Activity clean = program.run(new Intent(RuntimeEnvironment.getApplication(), PackageClearActivity.class), 1,
                () -> shows(program.current(), R.string.text_packageClear_cannotFind));
        // The first page's collected text is also the assert message, so a failure prints what the
        // page held.
        String text = program.texts.get(0);
        assertTrue(text, text.contains("Installation packages"));
        assertFalse(text, text.contains("No apk"));
        // By day the groups' names, the empty group's word and the header's words read on their grounds.
        ScreenViews.assertReads(clean, clean.getString(R.string.text_packageClear_groupApk));
        ScreenViews.assertReads(clean, clean.getString(R.string.text_packageClear_groupData));
        ScreenViews.assertReads(clean, clean.getString(R.string.text_packageClear_cannotFind));
        TextView dir = (TextView) clean.findViewById(R.id.text_clearHeader_dir);
        ScreenViews.assertReads(clean, dir, dir.getCurrentTextColor());
        // The found size reads as one: its number and its unit side by side on one line.
        TextView size = (TextView) clean.findViewById(R.id.text_clearHeader_wasteSize);
        TextView unit = (TextView) clean.findViewById(R.id.text_clearHeader_unit);
        // The header splits the formatted size over two views, so joining their texts must give
        // exactly what formatShortFileSize gives for 4 bytes.
        assertEquals(Formatter.formatShortFileSize(clean, 4), size.getText().toString() + unit.getText());
        ScreenViews.assertReads(clean, size, size.getCurrentTextColor());
        ScreenViews.assertReads(clean, unit, unit.getCurrentTextColor());
        int[] sizeAt = new int[2];
        int[] unitAt = new int[2];
        size.getLocationInWindow(sizeAt);
        unit.getLocationInWindow(unitAt);
        // In window coordinates the unit starts at the pixel where the number ends, with no gap
        // and no overlap.
        assertEquals(sizeAt[0] + size.getWidth(), unitAt[0]);
        // Top plus baseline gives each text's baseline in the window; equal values mean the number
        // and the unit sit on one line even when their text sizes differ.
        assertEquals(sizeAt[1] + size.getBaseline(), unitAt[1] + unit.getBaseline());

        // With nothing chosen Clean is disabled and looks it; chosen, it looks enabled; its word reads in both.
        TextView cleanButton = (TextView) clean.findViewById(R.id.button_packageClear_clean);
        assertFalse(cleanButton.isEnabled());
        // The disabled ground is sampled before anything is chosen, so it can be compared with the
        // enabled look after the tap.
        int disabledGround = ground(cleanButton);
        ScreenViews.assertReads(clean, cleanButton, cleanButton.getCurrentTextColor());
        // Selecting the whole package group, then cleaning, deletes the file.
        ScreenViews.tap(clean, clean.findViewById(R.id.image_packageClearGroupItem_checked));
        assertTrue(cleanButton.isEnabled());
        assertNotEquals(disabledGround, ground(cleanButton));
        ScreenViews.assertReads(clean, cleanButton, cleanButton.getCurrentTextColor());
        ScreenViews.tap(clean, cleanButton);
        // Deletion is polled rather than asserted at once, so work done off the click still has
        // time to finish.
        program.until(() -> !apk.exists(), "the package's deletion");

        // At night, with nothing left to find, the header says so and every word reads.
        FeatureSwitch.setNightMode(clean, Configuration.UI_MODE_NIGHT_YES);
        // The first cleanup page is still open, hence two screens; the package was deleted, so the
        // new page must show the no-package text as well as the cannot-find text.
        Activity night = program.run(new Intent(RuntimeEnvironment.getApplication(), PackageClearActivity.class), 2,
                () -> program.screens.size() == 2 && shows(program.current(), R.string.text_packageClear_noApk)
                        && shows(program.current(), R.string.text_packageClear_cannotFind));
        // Day mode comes back once the night page is up; the reads below run on that page as it
        // was built.
        FeatureSwitch.setNightMode(clean, Configuration.UI_MODE_NIGHT_NO);
        ScreenViews.assertReads(night, night.getString(R.string.text_packageClear_noApk));
        ScreenViews.assertReads(night, night.getString(R.string.text_packageClear_groupApk));
        ScreenViews.assertReads(night, night.getString(R.string.text_packageClear_groupData));
        ScreenViews.assertReads(night, night.getString(R.string.text_packageClear_cannotFind));
        ScreenViews.assertReads(night, night.getString(R.string.button_packageClear_clean));
    }

    /**
     * True only when a shown TextView under the page's decor view, other than an EditText, holds
     * exactly the resource's text, as ScreenViews.find matches.
     */
    private static boolean shows(Activity screen, int text) {
        return ScreenViews.find(screen.getWindow().getDecorView(), screen.getString(text)) != null;
    }

    /** The colour a view draws near its left end, away from its word. */
    private static int ground(View view) {
        // The view draws alone into its own bitmap, so only its own background counts, not its
        // parents'.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // For a 200 by 48 view the sample is pixel (25, 24), well left of a centred word.
        return shot.getPixel(view.getWidth() / 8, view.getHeight() / 2);
    }

    @Test
    public void dataTrafficSwitchTurnsLargeImagesOffAndTellsHowToLoadThem() throws Exception {
        Activity flow = program.run(new Intent(RuntimeEnvironment.getApplication(), SettingFlowlActivity.class), 1,
                () -> program.current().findViewById(R.id.setting_flow_big_pic).isShown());
        View row = flow.findViewById(R.id.setting_flow_big_pic);
        // While large images load, the row's hint stays hidden.
        assertEquals(View.GONE, row.findViewById(R.id.setting_install_sub_name).getVisibility());
        row.findViewById(R.id.setting_install_checked).performClick();
        // The image loader reads this preference; the row now says a tap loads an image.
        assertFalse(PrefsHelper.getBoolean(flow, null, "checkbox_load_large_image", true));
        TextView hint = row.findViewById(R.id.setting_install_sub_name);
        assertEquals(View.VISIBLE, hint.getVisibility());
        // After the switch, the hint shows and tells the user that tapping loads an image.
        assertEquals(flow.getString(R.string.text_flowSetting_image_click), hint.getText().toString());
    }

    @Test
    public void aTappedRecommendedAppIsCountedOnTheDownloadButton() throws Exception {
        // Nothing in the app starts this page: opened with the group list its onCreate reads.
        AppGroup group = new AppGroup();
        group.title = "Must-have tools";
        // ArrayList is Serializable, so the group list travels in the intent under the key the
        // page reads.
        group.apps = new ArrayList<AppInfo>();
        for (String name : new String[] {"com.example.quicknotes", "com.example.puzzlegarden"}) {
            AppInfo app = new AppInfo();
            app.packageName = name;
            group.apps.add(app);
        }
        ArrayList<AppGroup> groups = new ArrayList<AppGroup>(Collections.singletonList(group));
        Activity page = program.run(new Intent(RuntimeEnvironment.getApplication(), NewAppRecommendActivity.class)
                .putExtra("PARAM_REQUIRED_SERIALIZABLE_APP_LIST", groups), 1,
                () -> ScreenViews.find(program.current().getWindow().getDecorView(), "Skip") != null);
        // Before a pick, the button skips the page: here, the last, it enters the app.
        ScreenViews.assertReads(page, "Skip");
        // The second app's row is waited for by its package-name text, then tapped as a finger
        // would.
        ScreenViews.tap(page, ScreenViews.waitFor(program, page, "com.example.puzzlegarden"));
        // The test reads adFlag on its own AppInfo, and the tap is expected to have set it there.
        assertTrue(group.apps.get(1).adFlag);
        // With one pick the button's text is the download string formatted with 1; assertReads
        // returns that view, which is then tapped.
        ScreenViews.tap(page, ScreenViews.assertReads(page, page.getString(R.string.app_recommend_download, 1)));
        // Once an app is picked, the button finishes the page.
        assertTrue(page.isFinishing());
    }

    /** Opens the game shortcut page from its link once its recommended grid shows more than the given rows. */
    private Activity openGameShortcut(int rows) throws Exception {
        // The deep link is given an explicit class, so it opens the shortcut page directly.
        return program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://gameShortcut"))
                .setClass(RuntimeEnvironment.getApplication(), GameShortcutActivity.class), 1,
                () -> ((GridView) program.current().findViewById(R.id.grid_shortcutGame_recommendList)).getChildCount() > rows);
    }

    @Test
    @Config(shadows = NoWallpaper.class)
    public void theGameShortcutsSearchButtonOpensTheSearch() throws Exception {
        Activity shortcut = openGameShortcut(0);
        ScreenViews.tap(shortcut, shortcut.findViewById(R.id.text_shortcut_search));
        // getNextStartedActivity gives the intent the tap started.
        assertEquals(SearchActivity.class.getName(), shadowOf(shortcut).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = NoWallpaper.class)
    public void aRecommendedGameDownloadsFromTheMarkOnItsRow() throws Exception {
        Activity shortcut = openGameShortcut(0);
        GridView recommended = shortcut.findViewById(R.id.grid_shortcutGame_recommendList);
        AppInfo game = (AppInfo) recommended.getAdapter().getItem(0);
        // The row's download mark shows where the tap that downloads the game lands.
        ImageView mark = recommended.getChildAt(0).findViewById(R.id.iv_shortcut_download);
        assertNotNull(mark.getDrawable());
        ScreenViews.tap(shortcut, mark);
        // The tap must leave the game in the downloading state that DownloadManager2 reports.
        assertEquals(PackageState.INSTALL_DOWNLOADING, DownloadManager2.getInstance(shortcut).getPackageState(game));
    }

    @Test
    @Config(shadows = NoWallpaper.class)
    public void aRecommendedGameThatTheSystemInstallsMovesToTheInstalledGames() throws Exception {
        ReflectionHelpers.setField(DownloadStateRegistry.getInstance(), "receiver", null);
        Activity shortcut = openGameShortcut(0);
        GridView recommended = shortcut.findViewById(R.id.grid_shortcutGame_recommendList);
        AppInfo game = (AppInfo) recommended.getAdapter().getItem(0);
        PackageInfo installed = new PackageInfo();
        // The installed package is named after game.category, and the installed grid's item must
        // later carry that same value as its packageName.
        installed.packageName = game.category;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = game.category;
        shadowOf(shortcut.getPackageManager()).installPackage(installed);
        // The shadow package manager now lists the package, and PACKAGE_ADDED with a package: URI
        // lets the page learn of the install.
        shortcut.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + game.category)));
        GridView games = shortcut.findViewById(R.id.grid_shortcutGame_installedList);
        // The installed grid shows and holds exactly one game.
        program.until(() -> games.isShown() && games.getChildCount() == 1, "the installed game in the grid");
        assertEquals(game.category, ((AppInfo) games.getAdapter().getItem(0)).packageName);
        // assertNotEquals compares with equals, so no recommended row may still hold the installed
        // game.
        for (int row = 0; row < recommended.getAdapter().getCount(); row++) {
            assertNotEquals(game, recommended.getAdapter().getItem(row));
        }
    }

    @Test
    @Config(shadows = NoWallpaper.class)
    public void aRecommendedGamesOpenReadsAndItsMarkHidesBehindTheOtherStates() throws Exception {
        Activity shortcut = openGameShortcut(2);
        GridView recommended = shortcut.findViewById(R.id.grid_shortcutGame_recommendList);
        // The cache entries are saved and removed through the same context that DownloadManager2
        // holds.
        Context states = DownloadManager2.getInstance(shortcut).context;
        // Row 0 gets download-ready, row 1 checking and row 2 installed, which are the rows the
        // Install, Checking and Open texts come from.
        PackageState[] shown = {PackageState.INSTALL_DOWNLOAD_READY, PackageState.INSTALL_DOWNLOAD_CHECKING, PackageState.INSTALLED};
        try {
            // The rows read Install, Checking and Open, rebound as the page does on a state change.
            for (int row = 0; row < 3; row++) {
                AppInfo game = (AppInfo) recommended.getAdapter().getItem(row);
                // Each entry is keyed by the game's category and categoryId, which removeCache
                // uses in the finally block, so the entries go even when an assert fails.
                DownloadCache.saveCache(states, game.category, game.packageName, game.categoryId, "/sdcard/a.apk", shown[row], DownloadCache.PackageInfoType.download);
            }
            ((BaseAdapter) recommended.getAdapter()).notifyDataSetChanged();
            // notifyDataSetChanged only posts the rebind; idling the main looper lets the grid
            // redraw its rows before they are read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Open reads on its ground at least as the skin's colour reads on white.
            View open = recommended.getChildAt(2).findViewById(R.id.downloadButton_shortcut_download);
            int blue = ((TextView) ScreenViews.find(open, shortcut.getString(R.string.buttonStatus_open))).getCurrentTextColor();
            double contrast = ColorUtils.calculateContrast(blue, ground(open));
            // The bar is the text colour's own contrast on white: if that is 4.5:1, the button's
            // ground must give at least 4.5:1.
            assertTrue("Open reads " + contrast + ":1", contrast >= ColorUtils.calculateContrast(blue, Color.WHITE));
            // Beside Install and Checking, the row's download mark shows nothing.
            for (int row = 0; row < 2; row++) {
                View mark = recommended.getChildAt(row).findViewById(R.id.iv_shortcut_download);
                // The whole grid is drawn once with the mark visible and once with it invisible;
                // identical bitmaps mean the mark adds no pixel beside that state.
                Bitmap marked = Bitmap.createBitmap(recommended.getWidth(), recommended.getHeight(), Bitmap.Config.ARGB_8888);
                recommended.draw(new Canvas(marked));
                Bitmap unmarked = marked.copy(Bitmap.Config.ARGB_8888, true);
                mark.setVisibility(View.INVISIBLE);
                recommended.draw(new Canvas(unmarked));
                // The mark is made visible again, so the next row and the finally block see the
                // grid unchanged.
                mark.setVisibility(View.VISIBLE);
                assertTrue("row " + row + "'s mark shows", marked.sameAs(unmarked));
            }
        } finally {
            for (int row = 0; row < 3; row++) {
                AppInfo game = (AppInfo) recommended.getAdapter().getItem(row);
                DownloadCache.removeCache(states, game.category, game.categoryId);
            }
        }
    }

    @Test
    @Config(shadows = NoWallpaper.class)
    public void aRecommendedGameNotOutYetSaysSoOnItsButton() throws Exception {
        Activity shortcut = openGameShortcut(0);
        GridView recommended = shortcut.findViewById(R.id.grid_shortcutGame_recommendList);
        // The server marks the game as coming soon; the page rebinds its row.
        ((AppInfo) recommended.getAdapter().getItem(0)).isPrePublish = true;
        ((BaseAdapter) recommended.getAdapter()).notifyDataSetChanged();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View button = recommended.getChildAt(0).findViewById(R.id.downloadButton_shortcut_download);
        assertNotNull(ScreenViews.find(button, shortcut.getString(R.string.buttonStatus_prePublish)));
    }

    @Test
    public void eachInstallSettingRowKeepsItsOwnSettingWhenThePageIsRecreated() throws Exception {
        // Only the silent row's setting is stored as true before the page opens.
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), null, "install_hide_after_download_complete", true);
        // setup runs create, start and resume, so the rows are bound when they are read.
        ActivityController<SettingInstallActivity> page = Robolectric.buildActivity(SettingInstallActivity.class).setup();
        CheckBox autoDelete = page.get().findViewById(R.id.setting_install_1).findViewById(R.id.setting_install_checked);
        CheckBox silent = page.get().findViewById(R.id.setting_install_3).findViewById(R.id.setting_install_checked);
        assertTrue(autoDelete.isChecked());
        assertTrue(silent.isChecked());
        // Each row's switch changes its own setting.
        silent.performClick();
        // Clicking the silent switch writes only its own key, and the auto-delete key keeps its
        // value.
        assertFalse(PrefsHelper.getBoolean(page.get(), null, "install_hide_after_download_complete", true));
        assertTrue(PrefsHelper.getBoolean(page.get(), null, "checkbox_install_complete_auto_delete", true));
        autoDelete.performClick();
        assertFalse(PrefsHelper.getBoolean(page.get(), null, "checkbox_install_complete_auto_delete", true));
        // The second click turns auto-delete back on, so the page is recreated with the two rows
        // differing.
        autoDelete.performClick();
        // A rotated page shows each row's own setting and changes none.
        page.recreate();
        // The default is false here, so true proves that the recreate wrote nothing over the
        // stored value.
        assertTrue(PrefsHelper.getBoolean(page.get(), null, "checkbox_install_complete_auto_delete", false));
        assertTrue(((CheckBox) page.get().findViewById(R.id.setting_install_1).findViewById(R.id.setting_install_checked)).isChecked());
        assertFalse(((CheckBox) page.get().findViewById(R.id.setting_install_3).findViewById(R.id.setting_install_checked)).isChecked());
    }

    @Test
    public void theSilentInstallSwitchAsksForRootCountingDownTheSecondsLeft() throws Exception {
        Activity page = Robolectric.buildActivity(SettingInstallActivity.class).setup().get();
        CheckBox silent = page.findViewById(R.id.setting_install_3).findViewById(R.id.setting_install_checked);
        ScreenViews.tap(page, silent);
        // Confirming the dialog starts the root request that the warning page below counts down.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_confirm).performClick();
        // The shell is held, as on a phone whose su never answers: the countdown ends the request.
        ReentrantLock shell = ReflectionHelpers.getField(ShellManager.getInstance(), "lock");
        shell.lock();
        try {
            ShadowActivity.IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
            // The warning page is built from the intent the settings page started for a result, so
            // it runs as it would have when started.
            Activity dialog = Robolectric.buildActivity(WarningBaseActivity.class, ask.intent).setup().get();
            TextView message = dialog.findViewById(R.id.text_warningExitDialogContent_message);
            assertTrue(message.getText().toString(), message.getText().toString().contains("60"));
            // After 59 of the 60 seconds, one remains: 60 minus 59 is 1, read as 1 s left.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
            assertTrue(message.getText().toString(), message.getText().toString().endsWith(" 1 s left."));
            // The last second ends the request, which shows the root-failure toast.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(page.getString(R.string.get_root_permission_failed), ScreenViews.toast());
            // The page hears the end in its own onActivityResult: the switch reads off again.
            shadowOf(page).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        } finally {
            // The lock is freed in finally, so a failed assert cannot leave the shell held.
            shell.unlock();
        }
        assertFalse(silent.isChecked());
        // The default is true, so false proves that the failed request stored the switch off.
        assertFalse(PrefsHelper.getBoolean(page, null, "checkbox_download_complete_auto_install_enabled", true));
    }
}
