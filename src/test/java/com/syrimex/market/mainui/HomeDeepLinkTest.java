/*
 * Builds a MainActivity before each test, waits until its pager exists, and hands it intents with
 * controller.newIntent, as the system does for a running singleTask activity. Each test then
 * waits, with program.until, waitForText or settle, for the tab, page, text or started activity
 * the intent should lead to. The ProgramStart server runs for each test. tearDown destroys the
 * home screen unless a test has already done so.
 */
package com.syrimex.market.mainui;

import static com.syrimex.market.mainui.HomeScreen.currentSubPage;
import static com.syrimex.market.mainui.HomeScreen.currentTab;
import static com.syrimex.market.mainui.HomeScreen.tab;
import static com.syrimex.market.mainui.HomeScreen.tapText;
import static com.syrimex.market.mainui.HomeScreen.textOf;
import static com.syrimex.market.mainui.HomeScreen.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.activity.DownloadManageActivity;
import com.syrimex.market.activity.GiftZoneActivity;
import com.syrimex.market.activity.LoginActivity;
import com.syrimex.market.activity.MainActivity;
import com.syrimex.market.activity.ScreenViews;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.DownloadQuery;
import com.syrimex.market.download.DownloadService;
import com.syrimex.market.download.LocalAppDao;
import com.syrimex.market.feature.badge.BadgeCounter;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.start.ProgramStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** What a running home screen (singleTask) does with the intents it is handed: DeepLinkHandler's link hosts, the exit flag. */
@RunWith(RobolectricTestRunner.class)
public class HomeDeepLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ProgramStart program = new ProgramStart(false);
    /**
     * The setup and recreate both reassign these, so the helpers act on the current activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openHome() throws Exception {
        program.serve();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = controller.get();
        // The activity exists before its pager. Waiting here lets every test start from a fully
        // built home screen.
        program.until(() -> main.findViewById(R.id.pager_mainFragment_content) != null, "the home screen's pager");
        // Forgets activities started while home came up, so each test's checks see only the
        // activities it started.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // One test destroys home itself to act as a fresh process, so destroying it again is
        // skipped.
        if (!main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        program.stop();
    }

    @Test
    public void tabHostsSelectTheirTabAndPage() throws Exception {
        // Each call gives the host, tab and sub-page. softwareRank opens tab 2 page 2, newsList
        // tab 3 page 1, gameTagCategory tab 1 page 1, and manageCenter tab 4 with no page check.
        openTab("syrimexmarket://softwareRank", 2, 2);
        openTab("syrimexmarket://newsList", 3, 1);
        openTab("syrimexmarket://gameTagCategory", 1, 1);
        openTab("syrimexmarket://manageCenter", 4, -1);
        // A host no tab takes (and one no rule names) leaves the tab as it is.
        assertNull(open("syrimexmarket://gameGift"));
        assertNull(open("syrimexmarket://noSuchPage"));
        assertEquals(4, currentTab(main));
        // RECOMMEND starts no activity either, but it does move home to tab 0, which the next line
        // waits for.
        assertNull(open("syrimexmarket://RECOMMEND"));
        program.until(() -> currentTab(main) == 0, "RECOMMEND's tab");
        // After the page is made again (night switch, skin, sign-in), a link still moves the tabs that show.
        main = controller.recreate().get();
        program.until(() -> main.findViewById(R.id.pager_mainFragment_content) != null, "the home screen's pager");
        openTab("syrimexmarket://gameRank", 1, 2);
    }

    @Test
    public void manageTabCountsOneAppAndSeveralWithTheCountAndItsUnitInRed() throws Exception {
        openTab("syrimexmarket://manageCenter", 4, -1);
        TextView downloading = (TextView) main.findViewById(R.id.text_manageCenter_downloadDesc);
        TextView installed = (TextView) main.findViewById(R.id.text_manageCenter_uninstallDesc);
        // One app is added per pass, three in all. At n = 2 the app is inserted without a recount,
        // so the counts go straight from 1 to 3 and both the singular and the plural wording are
        // checked.
        for (int n = 1; n <= 3; n++) {
            AppInfo app = new AppInfo();
            app.packageName = "App " + n;
            app.category = "com.example.app" + n;
            app.categoryId = n;
            // Each download points at an APK address on the test server.
            DownloadQuery.insertDownload(main, app, "http://" + program.server().host() + "/apk/app" + n + ".apk");
            LocalAppDao.insertLocalApp(main, app);
            if (n == 2) {
                continue;
            }
            // As a download's start or a package's install does, the counts are taken again.
            BadgeCounter.refreshCounts(main, 44000);
            // n = 1 expects "1 app" and n = 3 expects "3 apps". The same phrase must be the red
            // part of both texts.
            String unit = n == 1 ? "1 app" : "3 apps";
            waitForText(program, main, tab(main, 4), unit + " downloading");
            assertEquals(unit, red(downloading));
            waitForText(program, main, tab(main, 4), "On:" + unit + " installed");
            assertEquals(unit, red(installed));
        }
    }

    @Test
    public void anAppPageALinkOpensFirstFollowsItsDownloadAndItsInstall() throws Exception {
        // A fresh process that the link starts: no home screen, no receiver, no download manager yet.
        controller.pause().stop().destroy();
        // The list is copied first because unregistering changes the list being walked.
        for (ShadowApplication.Wrapper receiver : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            app.unregisterReceiver(receiver.broadcastReceiver);
        }
        app.getContentResolver().unregisterContentObserver(DownloadStateRegistry.getInstance().contentObserver);
        ReflectionHelpers.setField(DownloadStateRegistry.getInstance(), "receiver", null);
        ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
        Activity detail = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://appDetail?id=101"))
                .setClass(app, AppDetailActivity.class), 1, () -> true);
        View button = detail.findViewById(R.id.button_appDetail_download);
        ScreenViews.tap(detail, button);
        // The system starts the download service; Robolectric runs it when told.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // startCommand passes flags 0 and start id 1.
        service.startCommand(0, 1);
        // Checking on the button shows the detail screen followed the download to its end.
        program.until(() -> textOf(button, new StringBuilder()).toString().contains("Checking"), "Checking on the downloaded app's button");
        service.destroy();
        // The system installs it.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.starrunner";
        installed.versionCode = 230;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + installed.packageName)));
        // Done when the button reads Open and DownloadService's static updateThread has gone back
        // to null.
        program.until(() -> textOf(button, new StringBuilder()).toString().contains("Open")
                && ReflectionHelpers.getStaticField(DownloadService.class, "updateThread") == null, "Open on the installed app's button");
    }

    /** The part of a text drawn in red. */
    private static String red(TextView view) {
        // The cast requires styled text. The first ForegroundColorSpan is taken and the text
        // between its start and end is returned, for example "3 apps" from "3 apps downloading".
        // With no such span, indexing [0] throws.
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    @Test
    public void featuredGiftsLinkOpensTheGiftZoneWithItsGifts() throws Exception {
        // Waits until the featured tab shows Gifts before tapping it.
        waitForText(program, main, tab(main, 0), "Gifts");
        tapText(tab(main, 0).getView(), "Gifts");
        // JumpAction -> JumpProcessReceiver -> the link, which the manifest gives to the gift zone.
        Activity zone = program.run(program.settle(main, ProgramStart.BOUND_MILLIS), 1, () -> true);
        assertEquals(GiftZoneActivity.class, zone.getClass());
        // The gift text comes from the test server, which shows the zone loaded its gifts.
        waitForText(program, zone, null, "500 stars and a red suit.");
    }

    @Test
    public void accountHostsAskForLoginFirst() throws Exception {
        // myGiftList needs an account, so home starts LoginActivity instead of the gift list.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://myGiftList")));
        Intent started = program.settle(main, ProgramStart.BOUND_MILLIS);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Nothing else is waiting to start after the login screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadHistoryFlagOpensDownloadManager() throws Exception {
        // The extra asks the running home to open the download manager; no link is involved.
        controller.newIntent(new Intent(app, MainActivity.class)
                .putExtra("PARAM_OPTIONAL_BOOLEAN_OPEN_DOWNLOAD_HISTORY", true));
        assertEquals(DownloadManageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitIntentFinishesRunningHome() {
        // Handing the intent from MainActivity.createIntent to the running home makes it finish.
        controller.newIntent(MainActivity.createIntent(app));
        assertTrue(main.isFinishing());
    }

    /** Hands the link to the running home screen and waits until it shows the tab and, past -1, the tab's page. */
    private void openTab(String link, int index, int page) throws InterruptedException {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // A page below 0 skips the sub-page check, as for manageCenter with -1, so tab(main,
        // index) is only read when page is 0 or more.
        program.until(() -> currentTab(main) == index && (page < 0 || currentSubPage(tab(main, index)) == page), link + "'s tab and page");
    }

    /** Hands the link to the running home screen, as the system does (singleTask); returns what it started in a short time (for checks that nothing starts). */
    private Intent open(String link) throws InterruptedException {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // 200 ms rather than BOUND_MILLIS keeps checks that nothing starts short. null means no
        // activity started in that time.
        return program.settle(main, 200);
    }
}
