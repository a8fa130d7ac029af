/*
 * Opens syrimexmarket links in a running app against the test server that ProgramStart serves
 * before each test and stops after it. Most tests hand a view intent to program.run with a
 * condition on program.current(), then read the screen with HomeScreen's helpers and ScreenViews.
 * Others tap a screen element and follow the jump through JumpProcessReceiver or through the
 * intent that program.settle returns. ApiUrls.hostOverride gives the address the pages are loaded
 * from, and one test points it at a closed port for a while.
 */
package com.syrimex.market.jump;

import static com.syrimex.market.mainui.HomeScreen.currentSubPage;
import static com.syrimex.market.mainui.HomeScreen.currentTab;
import static com.syrimex.market.mainui.HomeScreen.tapText;
import static com.syrimex.market.mainui.HomeScreen.subPage;
import static com.syrimex.market.mainui.HomeScreen.tab;
import static com.syrimex.market.mainui.HomeScreen.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.syrimex.market.R;
import com.syrimex.market.activity.MainActivity;
import com.syrimex.market.activity.ScreenViews;
import com.syrimex.market.activity.TopicDetailActivity;
import com.syrimex.market.activity.UnifiedJumpGroundActivity;
import com.syrimex.market.feature.theme.FeatureSwitch;
import com.syrimex.market.fragment.TopicListFragment;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.mainui.HomeScreen;
import com.syrimex.market.net.ApiUrls;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.util.DeviceUtil;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Jump links (syrimexmarket://host?props) open their targets, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JumpLinkTest {
    /**
     * One ProgramStart per test instance. serve and stop bracket each test, so no server outlives
     * it.
     */
    private final ProgramStart program = new ProgramStart(false);

    @Before
    public void serve() throws Exception {
        program.serve();
    }

    @After
    public void tearDown() {
        program.stop();
    }

    @Test
    public void gameRankLinkOpensHomeOnGamesRanking() throws Exception {
        // The condition waits for the main pager, because the activity exists before its tabs do.
        Activity main = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://gameRank")), 1,
                () -> program.current().findViewById(R.id.pager_mainFragment_content) != null);
        assertEquals(MainActivity.class, main.getClass());
        // gameRank lands on tab 1, sub-page 2. The game name on that page shows the ranking was
        // loaded from the server.
        waitForText(program, main, subPage(tab(main, 1), 2), "Dragon Cards");
        assertEquals(1, currentTab(main));
        assertEquals(2, currentSubPage(tab(main, 1)));
    }

    @Test
    public void topicListLinkOpensTopicsFromServer() throws Exception {
        // The ground activity is returned as soon as it starts; the text waits below do the
        // waiting for the load.
        Activity ground = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://topicList")), 1, () -> true);
        assertEquals(UnifiedJumpGroundActivity.class, ground.getClass());
        waitForText(program, ground, null, "Games that make you think");
        // A topic's enter pill opens the topic (after the launcher, as the main page is not up).
        waitForText(program, ground, null, ground.getString(R.string.button_list_enter));
        // Cleared so that the wait below sees only the jump this tap makes, not one left from
        // earlier.
        JumpProcessReceiver.pendingJump = null;
        ScreenViews.tap(ground, ground.findViewById(R.id.button_topicListItem_enter));
        // The receiver holds the jump in pendingJump, so the test reads the link's host there.
        program.until(() -> JumpProcessReceiver.pendingJump != null, "the topic's jump");
        assertEquals("topicDetail", JumpProcessReceiver.pendingJump.uri.getHost());
    }

    @Test
    public void aTopicListThatCouldNotLoadShowsItsTopicsWhenPulled() throws Exception {
        // No network: the server's port is closed while the list loads.
        String server = ApiUrls.hostOverride;
        // Port 0 picks a free port, and try-with-resources closes the socket at once, so
        // connecting to that port is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiUrls.hostOverride = "127.0.0.1:" + closed.getLocalPort();
        }
        String reload = RuntimeEnvironment.getApplication().getString(R.string.button_reload);
        // Waits for the reload button text, which appears once the load has failed.
        Activity ground = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://topicList")), 1, () -> shows(reload));
        // Restored before the refresh, so the pull reaches the server and loads the topics.
        ApiUrls.hostOverride = server;
        // The pull runs the list's refresh, as SwipeRefreshLayout does.
        ((TopicListFragment) ((UnifiedJumpGroundActivity) ground).getSupportFragmentManager()
                .findFragmentById(R.id.frame_fragments_content)).onRefresh();
        waitForText(program, ground, null, "Games that make you think");
    }

    @Test
    public void aTopicsParticipantsRowShowsItsPlayersUnderTheirTitle() throws Exception {
        // At night, as the settings' day/night box leaves it: the title reads there too.
        FeatureSwitch.setNightMode(RuntimeEnvironment.getApplication(), Configuration.UI_MODE_NIGHT_YES);
        // The link names topic 1, and setClass sends it straight to TopicDetailActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://topicDetail?id=1"));
        Activity topic = program.run(link.setClass(RuntimeEnvironment.getApplication(), TopicDetailActivity.class), 1,
                () -> program.current().findViewById(R.id.linear_topicDetailListItem_users) != null);
        ScreenViews.tap(topic, topic.findViewById(R.id.linear_topicDetailListItem_users));
        // The plural string for two players with 2 filled in, which the players' title is expected
        // to read.
        String count = topic.getResources().getQuantityString(R.plurals.text_topicUsers_count, 2, 2);
        // The players' title and portraits, and the apps row down to its end.
        Activity players = program.run(shadowOf(topic).getNextStartedActivity(), 2, () -> shows(count)
                && program.current().findViewById(R.id.image_topicUserItem_1) != null
                && program.current().findViewById(R.id.text_horizontalLoadMoreFooter_end) != null);
        // assertReads returns the view that shows the text. Its bottom is the edge the portrait
        // must sit below.
        View title = ScreenViews.assertReads(players, count);
        // The first player's portrait shows under the title, on the first screen.
        View portrait = players.findViewById(R.id.image_topicUserItem_1);
        // at[1] is the portrait's top within the window. The check wants it at or below the
        // title's bottom, and the portrait's bottom within the decor view's height.
        int[] at = new int[2];
        portrait.getLocationInWindow(at);
        assertTrue(portrait.isShown() && at[1] >= title.getBottom() && at[1] + portrait.getHeight() <= players.getWindow().getDecorView().getHeight());
        // The apps row ends in a narrow cell that says so.
        android.widget.TextView end = players.findViewById(R.id.text_horizontalLoadMoreFooter_end);
        ScreenViews.assertReads(players, end, end.getCurrentTextColor());
        assertEquals(players.getString(R.string.text_loadMore_end), end.getText().toString());
        // The footer's cell must be narrower than a third of the apps row. For example, with a 900
        // px row the cell must be under 300 px.
        assertTrue(((View) end.getParent()).getWidth() < players.findViewById(R.id.recycler_topicUsersFragment_apps).getWidth() / 3);
    }

    @Test
    public void featuredSkipLinkJumpsThroughReceiverToItsTab() throws Exception {
        // Built directly rather than through program.run, so the test holds the controller and
        // destroys it at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MainActivity main = controller.get();
        waitForText(program, main, tab(main, 0), "App sets");
        // The featured tab's App sets entry carries a jump. Tapping it sends the link on through
        // the receiver.
        tapText(tab(main, 0).getView(), "App sets");

        // JumpAction -> JumpProcessReceiver -> the link, which the manifest gives to MainActivity.
        Intent link = program.settle(main, ProgramStart.BOUND_MILLIS);
        assertEquals("syrimexmarket", link.getData().getScheme());
        assertEquals("appsetList", link.getData().getHost());
        // resolveActivity shows the manifest maps the appsetList link to MainActivity, so
        // delivering it with newIntent matches what the system would do.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        controller.newIntent(link);
        // appsetList moves home to tab 3, sub-page 0, where the set loaded from the server shows.
        waitForText(program, main, subPage(tab(main, 3), 0), "Tools we like");
        assertEquals(3, currentTab(main));
        controller.pause().stop().destroy();
    }

    @Test
    public void webViewLinkLoadsItsPageWithApiVersionAndDeviceAsTwoParameters() throws Exception {
        // The page is on the test server, so the loaded URL can be compared with it exactly.
        String page = "http://" + ApiUrls.hostOverride + "/news/1.html";
        // The page URL is encoded as the url query value so its colon and slashes survive inside
        // the link.
        Activity web = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://webView?url=" + Uri.encode(page))), 1,
                () -> shadowOf((WebView) program.current().findViewById(R.id.web_webPageActivity_content)).getLastLoadedUrl() != null);
        Uri loaded = Uri.parse(shadowOf((WebView) web.findViewById(R.id.web_webPageActivity_content)).getLastLoadedUrl());
        // Dropping the query must give back the page itself, so the parameters were appended and
        // nothing else changed.
        assertEquals(page, loaded.buildUpon().clearQuery().build().toString());
        // The query must hold apiVer, expected as 22, and guid, which must equal
        // DeviceUtil.getGuid for this activity.
        assertEquals("22", loaded.getQueryParameter("apiVer"));
        assertEquals(DeviceUtil.getGuid(web), loaded.getQueryParameter("guid"));
    }

    @Test
    public void appDetailLinkRecordsTheJumpWithItsApp() throws Exception {
        // The detail shows its app, loaded from the server.
        program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://appDetail?id=101&pkgName=com.example.starrunner")), 1,
                () -> shows("Star Runner"));
        // PageHistory is a singleton kept across screens. The deep link is recorded with its type,
        // id, package name and index 0.
        String history = PageHistory.getInstance().getHistory();
        assertTrue(history, history.contains("DeepLink&type=appDetail&id=101&packageName=com.example.starrunner&index=0"));
    }

    @Test
    public void anAppsDetailShowsTheSetsThatHoldIt() throws Exception {
        Activity detail = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://appDetail?id=103&pkgName=com.example.puzzlegarden")), 1,
                () -> shows("Puzzle Garden"));
        android.support.v7.widget.RecyclerView list = detail.findViewById(R.id.recycler_appDetail);
        java.util.ArrayList<View> name = new java.util.ArrayList<View>();
        // A user scrolls down until the set's row shows.
        program.until(() -> {
            // findViewsWithText adds matches to name. While none is found, the list scrolls 300 px
            // down and the next pass checks again.
            list.findViewsWithText(name, "Puzzle nights", View.FIND_VIEWS_WITH_TEXT);
            if (name.isEmpty()) {
                list.scrollBy(0, 300);
            }
            return !name.isEmpty();
        }, "the set that holds the app");
        // Its two apps and, in its third slot, a placeholder, side by side.
        View set = (View) name.get(0).getParent();
        int[] first = ScreenViews.whereShown(detail, set.findViewById(R.id.networkImage_horizontal_appSet_icon1));
        int[] second = ScreenViews.whereShown(detail, set.findViewById(R.id.networkImage_horizontal_appSet_icon2));
        int[] empty = ScreenViews.whereShown(detail, set.findViewById(R.id.view_horizontal_appSet_emptyIcon3));
        // Each slot must start more than 40 px right of the one before it, so all three stand in
        // one row, left to right, rather than stacked.
        assertTrue(first[0] + 40 < second[0] && second[0] + 40 < empty[0]);
    }

    /** Whether the newest screen shows the text. */
    private boolean shows(String text) {
        // Collects the visible text of the newest activity's whole window, one TextView per line,
        // and searches it as one string.
        return HomeScreen.textOf(program.current().getWindow().getDecorView(), new StringBuilder()).toString().contains(text);
    }

    @Test
    public void groundActivityRefusesOtherHosts() {
        // Built directly without waiting on the server: the ground screen decides from the host
        // alone.
        Activity ground = Robolectric.buildActivity(UnifiedJumpGroundActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://newsList"))).setup().get();
        // newsList is not a host the ground screen handles, so it finishes during setup.
        assertEquals(true, ground.isFinishing());
    }
}
