/*
 * Robolectric tests that drive the app's pages through a shared ProgramStart and check what each
 * page shows: night-mode colours, the splash advert, file opening, search history and tips, the
 * double back press, the login skin and the Wi-Fi task start. Each test starts pages with
 * program.run, passing the screen count expected once the page is up and a condition to wait for,
 * then reads views or shadow state. Screen counts keep rising within a test because every page
 * opened stays in program.screens. Helpers at the end resolve night resources, fake a Wi-Fi join
 * and drain queued service starts.
 */
package com.syrimex.market.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.activity.FragmentContainerActivity;
import com.syrimex.market.activity.LoginActivity;
import com.syrimex.market.activity.MainActivity;
import com.syrimex.market.activity.ScreenViews;
import com.syrimex.market.activity.SearchActivity;
import com.syrimex.market.activity.SettingActivity;
import com.syrimex.market.activity.SettingGeneralActivity;
import com.syrimex.market.feature.share.FileOpener;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.hints.SearchHistory;
import com.syrimex.market.feature.splash.SplashAdvertManager;
import com.syrimex.market.fragment.SplashAdvertFragment;
import com.syrimex.market.fragment.UserInfoEditFragment;
import com.syrimex.market.mainui.HomeScreen;
import com.syrimex.market.service.CheckUpgradeService;
import com.syrimex.market.service.DumpService;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.widget.AccountEditText;
import com.syrimex.market.widget.PasswordEditText;
import com.syrimex.market.widget.SearchBarView;
import com.syrimex.market.widget.SettingInstallLayout;

import java.io.File;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Feature jobs seen on the pages: night mode and the page theme, the splash advert, received files,
 * search history and tips, the double back press, the login scene's skin, the Wi-Fi task start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeaturePagesTest {
    /**
     * JUnit 4 builds a fresh test instance for each test method, so every test gets its own
     * ProgramStart and starts again from one screen.
     */
    private final ProgramStart program = new ProgramStart(false);
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the program is serving before any page is started.
        program.serve();
    }

    @After
    public void tearDown() {
        // The skin lives in a process-wide singleton that the login scene changes.
        SkinManager.setSkin(app, Skin.DEFAULT);
        // Stopped only after the skin is reset, so the next test begins from the default skin
        // whatever this one left.
        program.stop();
    }

    /**
     * The general settings' day/night box: the page closes, and the next page opened is built in night
     * colours and the night theme (FeatureSwitch); a second tap there brings the day back.
     */
    @Test
    public void nightModeSwitchShowsOnTheNextPage() throws Exception {
        // Resources resolved under night mode, used as the expected colours; reading them from app
        // would give the day values.
        Context night = nightContext();

        Activity day = program.run(new Intent(app, SettingGeneralActivity.class), 1, this::dayNightBoxShows);
        // The day colour is taken before the toggle, so the test can show that the colour changes
        // and then comes back.
        int dayTitle = titleColor(day);
        Activity next = toggleNightMode(day, 2);
        // uiMode also carries the UI type bits, so only the night bits are compared.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, next.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertNotEquals(dayTitle, titleColor(next));
        assertEquals(night.getColor(R.color.text_title), titleColor(next));
        assertEquals(night.getColor(R.color.windowBackground), windowBackground(next));
        assertTrue(((SettingInstallLayout) next.findViewById(R.id.setting_general_dayNight)).checkBox.isChecked());

        Activity dayAgain = toggleNightMode(next, 3);
        assertEquals(dayTitle, titleColor(dayAgain));
        assertNotEquals(night.getColor(R.color.windowBackground), windowBackground(dayAgain));
    }

    /**
     * With night mode on, the settings rows, the Featured tab's skip links, the bottom bar, the home
     * cards and the Manage tab take the night colours too: each reads and is tapped where it shows.
     */
    @Test
    public void nightModeReachesTheSettingsRowsAndTheManageTab() throws Exception {
        Context night = nightContext();
        // Turns night mode on; the reopened settings page is the second screen, so the pages below
        // count on from 3.
        toggleNightMode(program.run(new Intent(app, SettingGeneralActivity.class), 1, this::dayNightBoxShows), 2);

        Activity settings = program.run(new Intent(app, SettingActivity.class), 3,
                () -> program.current().findViewById(R.id.text_setting_general) != null);
        assertEquals(night.getColor(R.color.text_title), ((TextView) settings.findViewById(R.id.text_setting_general)).getCurrentTextColor());
        Activity main = program.run(new Intent(app, MainActivity.class), 4,
                () -> program.current().findViewById(R.id.pager_mainFragment_content) != null);
        HomeScreen.waitForText(program, main, null, "Gifts");
        ScreenViews.tap(main, ScreenViews.assertReads(main, "Gifts"));
        // Tapping Gifts must start another activity; the shadow keeps the intent of that start.
        assertNotNull(shadowOf(main).getNextStartedActivity());
        // The home cards: Games' new games, Software's boutique.
        ScreenViews.tap(main, ScreenViews.assertReads(main, "Games"));
        // Tab 1, sub-page 0 is where the Games card's new games list lives; its text loads
        // asynchronously, so the test waits for it.
        HomeScreen.waitForText(program, main, HomeScreen.subPage(HomeScreen.tab(main, 1), 0), "Just updated");
        program.show(main);
        ScreenViews.assertReads(main, "Just updated");
        ScreenViews.assertReads(main, "Star Runner");
        ListView categories = HomeScreen.subPage(HomeScreen.tab(main, 1), 1).getView().findViewById(R.id.list_listFragment_content);
        // The category list's divider is a GradientDrawable, and under night mode its colour must
        // match windowBackgroundDark.
        assertEquals(night.getColor(R.color.windowBackgroundDark), ((GradientDrawable) categories.getDivider()).getColor().getDefaultColor());
        ScreenViews.tap(main, ScreenViews.assertReads(main, "Software"));
        HomeScreen.waitForText(program, main, HomeScreen.subPage(HomeScreen.tab(main, 2), 0), "Boutique");
        program.show(main);
        ScreenViews.assertReads(main, "Boutique");
        ScreenViews.tap(main, ScreenViews.assertReads(main, "Manage"));
        // Manage is tab index 4, counting from 0.
        assertEquals(4, HomeScreen.currentTab(main));
        View manage = HomeScreen.tab(main, 4).getView();
        assertEquals(night.getColor(R.color.windowBackground), ((ColorDrawable) manage.getBackground()).getColor());
        assertEquals(night.getColor(R.color.text_title), ((TextView) manage.findViewById(R.id.text_manageCenter_skin)).getCurrentTextColor());
        HomeScreen.waitForText(program, main, HomeScreen.tab(main, 4), "All apps are up to date");
        program.show(main);
        ScreenViews.assertReads(main, "All apps are up to date");
    }

    /**
     * The splash advert the server hands out shows on the start after the one that fetched it; closed
     * there, it stays away on later starts (SplashAdvertManager's skip rule).
     */
    @Test
    public void closedSplashAdvertIsNotShownAgain() throws Exception {
        // The first start fetches the advert and stores its image.
        program.run(ProgramStart.intentFromProperties(), 2,
                () -> program.screens.size() == 2 && SplashAdvertManager.getInstance(app).canShowAdvert());
        // The second start is the third screen; the wait ends once its splash holds the advert
        // fragment.
        program.run(ProgramStart.intentFromProperties(), 3, () -> advertShown((FragmentActivity) program.current()));
        // Index 2 is the third screen, the splash of the second start, not whatever screen is
        // current now.
        FragmentActivity splash = (FragmentActivity) program.screens.get(2);
        assertTrue(advertShown(splash));
        splash.findViewById(R.id.image_splash_closeAdvert).performClick();
        // Closing the advert must lead on to MainActivity within the program's time bound.
        assertEquals(MainActivity.class.getName(), program.settle(splash, ProgramStart.BOUND_MILLIS).getComponent().getClassName());

        // The always-true condition means this start waits only for the fourth screen to appear.
        program.run(ProgramStart.intentFromProperties(), 4, () -> true);
        // Index 3 is the third start's splash; showing any fragment other than the advert passes.
        assertFalse(advertShown((FragmentActivity) program.screens.get(3)));
    }

    /** A received file opens in the app for its type (an .apk in the installer); a missing one opens nothing. */
    @Test
    public void receivedFileOpensByItsType() throws Exception {
        // An empty file is enough, because opening goes by the file's name and extension, not its
        // content.
        File apk = new File(app.getFilesDir(), "Radio Wave.apk");
        assertTrue(apk.createNewFile());
        assertTrue(FileOpener.openFile(app, apk.getPath()));
        // The installer intent carries the file URI and the package-archive MIME type, as the
        // three asserts below check.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(apk), view.getData());
        assertEquals("application/vnd.android.package-archive", view.getType());

        // A path with no file behind it returns false and must queue no activity start.
        assertFalse(FileOpener.openFile(app, new File(app.getFilesDir(), "gone.txt").getPath()));
        // The .apk intent was already taken off the queue above, so any intent found here came
        // from the missing file.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Searched words come back on the next search page, newest first, each once, until its clear is tapped. */
    @Test
    public void searchHistoryListsEarlierWordsNewestFirst() throws Exception {
        Activity search = program.run(new Intent(app, SearchActivity.class), 1,
                () -> program.current().findViewById(R.id.search_bar) != null);
        // Trace: after puzzle, notes, puzzle the stored list is [puzzle, notes], with the repeated
        // word moved to the front rather than stored twice.
        for (String word : new String[]{"puzzle", "notes", "puzzle"}) {
            ((SearchBarView) search.findViewById(R.id.search_bar)).setQueryText(word, true);
            // The history is written asynchronously, so each search is awaited until its word
            // heads the stored list before the next one is typed.
            program.until(() -> SearchHistory.loadSearchHistory(search) != null && word.equals(SearchHistory.loadSearchHistory(search).get(0)),
                    "the search for " + word + " in the history");
        }
        // The wait ends only when the fresh page's history list has its adapter and exactly two
        // rows, so the asserts below read settled data.
        Activity next = program.run(new Intent(app, SearchActivity.class), 2, () -> history(program.current()) != null
                && history(program.current()).getAdapter() != null && history(program.current()).getAdapter().getCount() == 2);
        ListView history = history(next);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("puzzle", history.getAdapter().getItem(0));
        assertEquals("notes", history.getAdapter().getItem(1));

        // Tapping the history header brings up the clear action, which the test then waits for and
        // taps.
        ScreenViews.tap(next, ScreenViews.assertReads(next, "Search history"));
        HomeScreen.waitForText(program, next, null, "Clear search history");
        program.show(next);
        ScreenViews.tap(next, ScreenViews.assertReads(next, "Clear search history"));
        // After clearing, loadSearchHistory gives null, not an empty list.
        program.until(() -> SearchHistory.loadSearchHistory(next) == null, "the search history cleared");
        // show returns the page's text, which must no longer contain the history header.
        assertFalse(program.show(next).contains("Search history"));
    }

    /**
     * The home page's search bar shows the server's search tips that the previous start's upgrade
     * check fetched; the home page closes on the second back press within the interval, the first
     * only shows the hint.
     */
    @Test
    public void homeShowsTheServerTipsAndClosesOnSecondBackPress() throws Exception {
        // First start: the home page shows app content but not the server's search tips, which no
        // earlier start has fetched.
        Activity main = program.run(ProgramStart.intentFromProperties(), 2, () -> program.screens.size() == 2 && shows("Quick Notes"));
        assertFalse(program.show(main).contains("Search apps, games and app sets"));
        // Robolectric records service starts without running them, so the upgrade check that the
        // first start requested is built from its queued intent and run by hand.
        Robolectric.buildService(CheckUpgradeService.class, nextStartedService(CheckUpgradeService.class)).create().startCommand(0, 1);
        // The tips land in the searchHint preference; an empty value means they have not arrived
        // yet.
        program.until(() -> !PrefsHelper.getString(app, null, "searchHint", "").isEmpty(), "the server's search tips stored");
        // Drops activity starts queued so far, so none of them is mistaken for one made after this
        // point.
        shadowOf(app).clearNextStartedActivities();
        // The second start makes screens 3 and 4; the wait needs both the app content and the tips
        // text on the newest screen.
        Activity next = program.run(ProgramStart.intentFromProperties(), 4,
                () -> program.screens.size() == 4 && shows("Quick Notes") && shows("Search apps, games and app sets"));
        assertEquals(MainActivity.class, next.getClass());
        assertTrue(program.show(next).contains("Search apps, games and app sets"));

        // First back press: the page stays open and a toast shows the double-exit hint.
        next.onBackPressed();
        assertFalse(next.isFinishing());
        // The toast uses a custom view, so the hint is read from its text_toast child, not from
        // the toast's own text.
        TextView hint = ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast);
        assertEquals(app.getString(R.string.double_exit), hint.getText().toString());
        // Sent straight after the first press, so it falls inside the exit interval and closes the
        // page.
        next.onBackPressed();
        assertTrue(next.isFinishing());
    }

    /** Logging in through the login scene wears the scene's colour as the skin; logging out brings the earlier skin back. */
    @Test
    public void loginSceneSkinHoldsUntilLogout() throws Exception {
        Activity login = program.run(LoginActivity.createIntent(app), 1,
                () -> program.current().findViewById(R.id.text_loginFragment_accountLogin) != null);
        // Switches the login page to the account-and-password form before the fields are filled
        // in.
        login.findViewById(R.id.text_loginFragment_accountLogin).performClick();
        ((AccountEditText) login.findViewById(R.id.edit_loginFragment_account)).setText("alice");
        ((PasswordEditText) login.findViewById(R.id.edit_loginFragment_password)).setText("alice123");
        login.findViewById(R.id.button_loginFragment_login).performClick();
        // Login and the skin change can finish at different moments, so the wait checks both
        // together.
        program.until(() -> AccountManager.isLoggedIn(app) && SkinManager.getCurrentSkin(app) == Skin.USER_CUSTOM, "the login scene's skin");
        assertTrue(AccountManager.isLoggedIn(app));
        assertEquals(Skin.USER_CUSTOM, SkinManager.getCurrentSkin(app));
        // The login scene's colour, which the custom skin must carry as its primary colour.
        assertEquals(0xFF3E66A4, Skin.USER_CUSTOM.getPrimaryColor());

        // Opens the personal info page inside the fragment container as the second screen, waiting
        // for its log out button.
        Activity edit = program.run(FragmentContainerActivity.createIntent(app, "Personal info", new UserInfoEditFragment()), 2,
                () -> shows("Log out"));
        HomeScreen.tapText(edit.getWindow().getDecorView(), "Log out");
        // Logging out must restore the skin in use before login, which here is the default.
        program.until(() -> !AccountManager.isLoggedIn(app) && SkinManager.getCurrentSkin(app) == Skin.DEFAULT, "the earlier skin after logging out");
        assertFalse(AccountManager.isLoggedIn(app));
        assertEquals(Skin.DEFAULT, SkinManager.getCurrentSkin(app));
    }

    /** Joining Wi-Fi starts the background task service from 7:00 to 22:59 local time, not at night. */
    @Test
    public void wifiStartsTheTaskServiceByDayOnly() {
        // The default zone is saved so the finally block can restore it for later tests.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        try {
            // Sets the local time to 3:00: e.g. UTC 20:00 gives +7, while UTC 05:00 gives -2; the
            // 27 branch keeps every offset between -12 and +11.
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(utcHour <= 15 ? 3 - utcHour : 27 - utcHour)));
            joinWifi();
            // At 3:00 local time the Wi-Fi join must start no task service.
            assertNull(nextStartedService(DumpService.class));

            // Local time becomes 12:00, e.g. UTC 20:00 with offset -8.
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - utcHour)));
            joinWifi();
            // The service start must carry 11 as its network_type extra; a missing extra reads as
            // 0 and fails.
            assertEquals(11, nextStartedService(DumpService.class).getIntExtra("network_type", 0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private void joinWifi() {
        // A connected Wi-Fi NetworkInfo, which the shadow ConnectivityManager reports as the
        // active network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // The broadcast is what triggers the app's connectivity handling; setting the network
        // alone starts nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the queued receiver work on the main looper, so any service start is recorded
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStartedService(Class<?> type) {
        // Drains the queue of started services, so starts of other types are consumed and dropped;
        // null means none of this type was queued.
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            if (type.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private static boolean advertShown(FragmentActivity splash) {
        // False for any other fragment in the splash frame, and for an empty frame too.
        return splash.getSupportFragmentManager().findFragmentById(R.id.frame_splash_content) instanceof SplashAdvertFragment;
    }

    /** The app's resources as night mode picks them. */
    private Context nightContext() {
        // Copies the app's current configuration so that only the UI mode differs.
        Configuration nightConfig = new Configuration(app.getResources().getConfiguration());
        nightConfig.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        // The context's resources resolve night-qualified values, which tests compare with page
        // colours.
        return app.createConfigurationContext(nightConfig);
    }

    private Activity toggleNightMode(Activity settings, int screens) throws Exception {
        ((SettingInstallLayout) settings.findViewById(R.id.setting_general_dayNight)).checkBox.performClick();
        // Reopening before the old page has finished would race with the mode change.
        program.until(settings::isFinishing, "the settings page closing");
        // screens is the screen count expected once the reopened settings page is up.
        return program.run(new Intent(app, SettingGeneralActivity.class), screens, this::dayNightBoxShows);
    }

    private boolean dayNightBoxShows() {
        // Used as the wait condition that the settings page has finished inflating.
        return program.current().findViewById(R.id.setting_general_dayNight) != null;
    }

    /** Whether the newest screen shows the text. */
    private boolean shows(String text) {
        // Collects the text of the newest screen's whole view tree and matches the text as a
        // substring.
        return HomeScreen.textOf(program.current().getWindow().getDecorView(), new StringBuilder()).toString().contains(text);
    }

    private static ListView history(Activity search) {
        // The history list on a search page; it is null until the page has inflated it.
        return search.findViewById(R.id.listview_search_history);
    }

    private static int titleColor(Activity settings) {
        // Reads the name colour of the first row with that id that the lookup finds.
        return ((TextView) settings.findViewById(R.id.setting_install_name)).getCurrentTextColor();
    }

    private static int windowBackground(Activity page) {
        TypedValue value = new TypedValue();
        // resolveRefs is true, so a colour reference resolves to its ARGB value in data, which is
        // compared with a colour resource.
        page.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        return value.data;
    }
}
