/*
 * Drives the market's home screen under Robolectric with native graphics. Each test starts the app
 * from its launch intent against a local server and waits until the main screen shows its content
 * pager. It then clicks the real tab strips and waits for server text to appear. A tap either
 * hands back the started intent through program.settle, or the next screen is run with program.run
 * so its content can be checked. Layout checks first draw the decor view into a bitmap so the
 * pagers finish scrolling before anything is measured. The shared state is the program and the
 * current main activity, which one test replaces after the page is recreated.
 */
package com.syrimex.market.mainui;

import static com.syrimex.market.mainui.HomeScreen.subPage;
import static com.syrimex.market.mainui.HomeScreen.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.activity.AppUpdateActivity;
import com.syrimex.market.activity.CategoryDetailActivity;
import com.syrimex.market.activity.DownloadManageActivity;
import com.syrimex.market.activity.MainActivity;
import com.syrimex.market.activity.ScreenViews;
import com.syrimex.market.activity.SearchActivity;
import com.syrimex.market.activity.SettingGeneralActivity;
import com.syrimex.market.activity.SkinManageActivity;
import com.syrimex.market.activity.TimeAxisAppListActivity;
import com.syrimex.market.start.ProgramStart;

import java.util.ArrayList;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import me.evdanor.psts.PagerSlidingTabStrip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The home tabs, opened from the launcher against the server stand-in and switched by the app's own tab strips. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTabsTest {
    /**
     * JUnit builds a fresh instance for each test, so every test serves and stops its own program.
     */
    private final ProgramStart program = new ProgramStart(false);
    /**
     * The home activity the tests act on. The play-tab test reassigns it after recreation, so
     * helpers read this field rather than a captured copy.
     */
    private Activity main;

    @Before
    public void startFromLauncher() throws Exception {
        // The server is started before run, so the tabs' first loads can reach it.
        program.serve();
        // run starts the launch intent, then waits until program.screens holds two screens and the
        // current one contains the main content pager.
        main = program.run(ProgramStart.intentFromProperties(), 2,
                () -> program.screens.size() == 2 && program.current().findViewById(R.id.pager_mainFragment_content) != null);
        // Every helper below looks up MainActivity's views, so the rest of the test only makes
        // sense on this class.
        assertEquals(MainActivity.class, main.getClass());
    }

    @After
    public void tearDown() {
        // Runs after a failing test as well, so no program is left running into the next test.
        program.stop();
    }

    @Test
    public void featuredTabListsServerApps() throws Exception {
        // waitForText returns the page's whole text once the expected phrase shows. The second
        // check searches that text and passes it as the assertion message, so a failure prints
        // what was on the page.
        String text = waitForText(tab(main, 0), "Notes and lists in one tap");
        assertTrue(text, text.contains("Quick Notes"));
        // The banner's caption lies on its picture and reads there.
        waitForText(tab(main, 0), "A new planet to run on");
        ScreenViews.assertReads(main, "A new planet to run on");
    }

    @Test
    public void gamesTabShowsNewGamesThenRanking() throws Exception {
        // clickTab hands back the tab's fragment only after the top pager has scrolled onto it.
        Fragment games = clickTab(1);
        String text = waitForText(subPage(games, 0), "The best games for cold nights");
        assertTrue(text, text.contains("Star Runner"));
        // Jumps straight from sub page 0 to sub page 2. clickSubTab waits until the sub pager's
        // scrollX equals index times (page width plus page margin).
        clickSubTab(games, 2);
        waitForText(subPage(games, 2), "Dragon Cards");
        // The ranks' banner stands whole in the middle of the page; the hot rank card's background spans the page from its left edge.
        drawFrame();
        View banner = subPage(games, 2).getView().findViewById(R.id.image_topic_icon);
        int[] at = new int[2];
        banner.getLocationInWindow(at);
        // Centering check: the left gap at[0] must equal the right gap, which is window width
        // minus at[0] minus the banner width. For example, a width of 1080 with a 600-wide banner
        // at x=240 leaves 240 on each side.
        assertEquals(main.getWindow().getDecorView().getWidth() - at[0] - banner.getWidth(), at[0]);
        // getLeft is relative to the parent, so 0 means the background starts flush with its
        // container's left edge.
        assertEquals(0, subPage(games, 2).getView().findViewById(R.id.image_hotRankCardItem_background).getLeft());

        // The ranks' banner opens its rank's games.
        ScreenViews.tap(main, banner);
        // settle returns the intent the tap started. run launches it and waits only for one screen
        // more than exist now, since the condition is always true.
        Activity rising = program.run(program.settle(main, ProgramStart.BOUND_MILLIS), program.screens.size() + 1, () -> true);
        // A null fragment makes waitForText read the whole activity rather than one page.
        waitForText(rising, null, "Dragon Cards");
        // The hot rank card's head reads a word and opens the whole rank.
        ListView ranks = (ListView) subPage(games, 2).getView().findViewById(R.id.list_listFragment_content);
        // Selecting row 1 brings the hot rank card into the list. The following draw lays it out
        // before its views are searched.
        ranks.setSelection(1);
        drawFrame();
        ArrayList<View> head = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case. The
        // first match is taken as the card head.
        ranks.findViewById(R.id.recycler_hotRankCardItem_list).findViewsWithText(head, main.getString(R.string.text_card_more), View.FIND_VIEWS_WITH_TEXT);
        // The legibility check is made against the head's own current text colour.
        ScreenViews.assertReads(main, head.get(0), ((TextView) head.get(0)).getCurrentTextColor());
        // After the tap, the following lines run the started screen and expect the rank's games
        // there.
        ScreenViews.tap(main, head.get(0));
        Activity hot = program.run(program.settle(main, ProgramStart.BOUND_MILLIS), program.screens.size() + 1, () -> true);
        waitForText(hot, null, "Dragon Cards");
    }

    @Test
    public void softwareTabShowsPicksThenCategories() throws Exception {
        Fragment software = clickTab(2);
        waitForText(subPage(software, 0), "Small apps that do one thing well");
        clickSubTab(software, 1);
        // The returned text must hold both category names, Photo and Music.
        String text = waitForText(subPage(software, 1), "Photo");
        assertTrue(text, text.contains("Music"));
        // A category card's name, in its head with the icon, opens the category; its hidden child names leave no blank under the head.
        drawFrame();
        View name = subPage(software, 1).getView().findViewById(R.id.text_categoryItem_categoryName);
        View head = (View) name.getParent();
        // Worked example: with a parent 200 high and a head at top 20, the head must be 160 high.
        // Any extra space under the head breaks the equality.
        assertEquals(head.getHeight(), ((View) head.getParent()).getHeight() - 2 * head.getTop());
        ScreenViews.tap(main, name);
        // Only the started intent's class is checked; the category screen itself is not run.
        assertEquals(CategoryDetailActivity.class.getName(), program.settle(main, ProgramStart.BOUND_MILLIS).getComponent().getClassName());
    }

    @Test
    public void newGamesRowTitleOpensTheTimeAxisList() throws Exception {
        Fragment newGames = subPage(clickTab(1), 0);
        // Waits for the page's loaded content before tapping its row title.
        waitForText(newGames, "Just updated");
        HomeScreen.tapText(newGames.getView(), "New games");
        Intent started = program.settle(main, ProgramStart.BOUND_MILLIS);
        assertEquals(TimeAxisAppListActivity.class.getName(), started.getComponent().getClassName());

        Activity timeAxis = program.run(started, program.screens.size() + 1, () -> true);
        String text = waitForText(timeAxis, null, "Dragon Cards");
        // The date header the server sends must appear in the text before Puzzle Garden, so dates
        // head the app rows in this list.
        assertTrue(text, text.contains("2026-12-01") && text.indexOf("2026-12-01") < text.indexOf("Puzzle Garden"));
    }

    @Test
    public void aCategoryWhoseAppsShareNoTagListsItsOwnAppsAndAChosenTagNarrowsThem() throws Exception {
        // Seaside: Harbor Lights (tagged Filters) and Sea Shanties (tagged Radio)
        Fragment software = clickTab(2);
        clickSubTab(software, 1);
        Fragment categories = subPage(software, 1);
        waitForText(categories, "Seaside");
        drawFrame();
        // Uses this class's tapText, which taps only a view whose text equals the label exactly.
        tapText(main, categories.getView(), "Seaside");
        Activity seaside = program.run(program.settle(main, ProgramStart.BOUND_MILLIS), program.screens.size() + 1, () -> true);
        String text = waitForText(seaside, null, "Sea Shanties");
        // Quick Notes belongs to another category, so its absence shows the list holds only this
        // category's apps.
        assertTrue(text, text.contains("Harbor Lights") && !text.contains("Quick Notes"));
        ScreenViews.assertReads(seaside, "Time");

        // Opens the filter panel with the tag choices.
        ScreenViews.tap(seaside, seaside.findViewById(R.id.layout_categoryFilter_filter));
        // The tags stand three to a line, and Confirm reads.
        assertEquals(ScreenViews.whereShown(seaside, seaside.findViewById(R.id.text_categoryFilterConditionItem_condition1))[1],
                ScreenViews.whereShown(seaside, seaside.findViewById(R.id.text_categoryFilterConditionItem_condition3))[1]);
        // The search is limited to the conditions list, so the same word elsewhere on the screen
        // cannot be tapped.
        tapText(seaside, seaside.findViewById(R.id.list_categoryFilter_conditions), "Filters");
        ScreenViews.assertReads(seaside, "Filters");
        ScreenViews.tap(seaside, ScreenViews.assertReads(seaside, "Confirm"));
        // until polls the condition and names it in the failure message if it never holds.
        program.until(() -> shows(seaside, "Harbor Lights") && !shows(seaside, "Sea Shanties"), "the list narrowed to Filters");

        // Offline, the next choice fails: the hint that says so covers the row still under it.
        ArrayList<View> rows = new ArrayList<>();
        // The row is collected while it is still on screen, so its position can be sampled after
        // the hint appears.
        seaside.getWindow().getDecorView().findViewsWithText(rows, "Harbor Lights", View.FIND_VIEWS_WITH_TEXT);
        // With the server stopped, the next filter request cannot succeed.
        program.server().stop();
        ScreenViews.tap(seaside, seaside.findViewById(R.id.layout_categoryFilter_filter));
        tapText(seaside, seaside.findViewById(R.id.list_categoryFilter_conditions), "Radio");
        ScreenViews.tap(seaside, seaside.findViewById(R.id.button_categoryFilter_confirm));
        // findViewById may return null before the hint view is in the tree, so presence is checked
        // before isShown.
        program.until(() -> seaside.findViewById(R.id.text_errorStubHintView_message) != null
                && seaside.findViewById(R.id.text_errorStubHintView_message).isShown(), "the hint that the choice failed");
        TextView hint = (TextView) seaside.findViewById(R.id.text_errorStubHintView_message);
        ScreenViews.assertReads(seaside, hint, hint.getCurrentTextColor());
        int[] row = new int[2];
        rows.get(0).getLocationInWindow(row);
        View window = seaside.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // Samples the pixel at the centre of the earlier row. It must be the window background
        // colour, which means the hint is painted over the row and the row does not show through.
        assertEquals(seaside.getResources().getColor(R.color.windowBackground), shot.getPixel(row[0] + rows.get(0).getWidth() / 2, row[1] + rows.get(0).getHeight() / 2));
    }

    /** Draws the window as the screen's next frame does, so the pagers end their scroll on the chosen pages. */
    private void drawFrame() {
        View window = main.getWindow().getDecorView();
        // The bitmap is only a drawing target; its pixels are never read.
        window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** Touches the text where it shows, as a finger does. */
    private static void tapText(Activity screen, View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Substring matches such as a longer label containing the word are skipped. Only an exact
        // equal text is tapped.
        for (View view : found) {
            if (text.equals(((TextView) view).getText().toString())) {
                ScreenViews.tap(screen, view);
                return;
            }
        }
        // Reached only when no found view's text equals the label exactly.
        throw new AssertionError("no " + text);
    }

    @Test
    public void playTabShowsAppSetsThenNews() throws Exception {
        Fragment play = clickTab(3);
        waitForText(subPage(play, 0), "Tools we like");
        // Puzzle nights holds two apps: its third slot shows a placeholder.
        ArrayList<View> name = new ArrayList<View>();
        subPage(play, 0).getView().findViewsWithText(name, "Puzzle nights", View.FIND_VIEWS_WITH_TEXT);
        // Searching under the name's parent keeps the lookup within this set's card, not another
        // card's empty slot.
        android.widget.ImageView slot = ((View) name.get(0).getParent()).findViewById(R.id.view_appset_emptyIcon3);
        // isShown also requires every ancestor to be visible, and a drawable must be set.
        assertTrue(slot.isShown() && slot.getDrawable() != null);
        clickSubTab(play, 1);
        waitForText(subPage(play, 1), "Puzzle Garden reaches 1000 levels");

        // The night switch, a skin or a sign-in makes the page again: the sets show once, and a tap opens the set tapped.
        clickSubTab(play, 0);
        // Broadcasts the recreate action, after which a new MainActivity instance becomes the
        // resumed one.
        PageRecreateController.sendRecreateBroadcast(main);
        // An effectively final copy is kept for the lambda, so the wait can tell the new instance
        // from the old.
        Activity old = main;
        program.until(() -> resumedHome() != old, "the home screen made again");
        main = resumedHome();
        waitForText(main, null, "Tools we like");
        // A second copy of the sets would show by now (a check that none shows: a short time).
        program.settle(main, 1000);
        name.clear();
        main.getWindow().getDecorView().findViewsWithText(name, "Puzzle nights", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view may contain the set name, across the whole window.
        assertEquals(1, name.size());
        ScreenViews.tap(main, name.get(0));
        // The intent must carry set id 2. The default of -1 makes a missing extra fail.
        assertEquals(2, program.settle(main, ProgramStart.BOUND_MILLIS).getIntExtra("PARAM_REQUIRED_INT_APP_SET_ID", -1));
    }

    @Test
    public void manageTabEntriesOpenTheirScreens() throws Exception {
        Fragment manage = clickTab(4);
        waitForText(manage, "App updates");
        HomeScreen.tapText(manage.getView(), "App updates");
        // Only intents are checked here, so the manage tab stays on screen for the second tap.
        assertEquals(AppUpdateActivity.class.getName(), program.settle(main, ProgramStart.BOUND_MILLIS).getComponent().getClassName());
        HomeScreen.tapText(manage.getView(), "Skins");
        assertEquals(SkinManageActivity.class.getName(), program.settle(main, ProgramStart.BOUND_MILLIS).getComponent().getClassName());
    }

    @Test
    public void headOpensSearchAndDownloads() throws Exception {
        waitForText(main, null, "Search apps and games");
        ScreenViews.assertReads(main, "Search apps and games");
        HomeScreen.tapText(main.findViewById(R.id.marquee_mainFragment_searchHint), "Search apps and games");
        assertEquals(SearchActivity.class.getName(), program.settle(main, ProgramStart.BOUND_MILLIS).getComponent().getClassName());
        // Clicks the view directly instead of tapping its on-screen position.
        main.findViewById(R.id.layout_mainFragment_manageCenterEntry).performClick();
        assertEquals(DownloadManageActivity.class.getName(), program.settle(main, ProgramStart.BOUND_MILLIS).getComponent().getClassName());

        // The server's longer tip, as the upgrade check keeps it, stands whole on one line, left of the search icon.
        com.syrimex.market.PrefsHelper.putString(main, null, "searchHint", "[{\"pageLevel\": 0, \"tips\": \"Search apps, games and app sets\"}]");
        // A relaunch from the launcher adds two screens again, as in setup.
        int screens = program.screens.size() + 2;
        Activity next = program.run(ProgramStart.intentFromProperties(), screens,
                () -> program.screens.size() == screens && shows(program.current(), "Search apps, games and app sets"));
        TextView hint = (TextView) ScreenViews.assertReads(next, "Search apps, games and app sets");
        // A zero ellipsis count on the last line means the whole hint fits without truncation.
        assertEquals(0, hint.getLayout().getEllipsisCount(hint.getLineCount() - 1));
        android.graphics.Rect text = new android.graphics.Rect();
        android.graphics.Rect icon = new android.graphics.Rect();
        hint.getGlobalVisibleRect(text);
        next.findViewById(R.id.image_mainFragment_search).getGlobalVisibleRect(icon);
        // Both rects are in window coordinates. The hint's right edge must not pass the icon's
        // left edge.
        assertTrue(text + " under " + icon, text.right <= icon.left);
    }

    @Test
    public void tapOnFeaturedAppOpensItsDetail() throws Exception {
        Fragment featured = tab(main, 0);
        waitForText(featured, "Quick Notes");
        HomeScreen.tapText(featured.getView(), "Quick Notes");
        Intent started = program.settle(main, ProgramStart.BOUND_MILLIS);
        assertEquals(AppDetailActivity.class.getName(), started.getComponent().getClassName());

        Activity detail = program.run(started, program.screens.size() + 1, () -> true);
        // The text is a review line the detail screen shows once its content loads.
        waitForText(detail, null, "I keep all my lists here.");
    }

    @Test
    public void aClosedPageNoLongerWaitsToBeMadeAgain() throws Exception {
        // Takes a baseline count, since the open home screen already holds its own receivers.
        int open = recreateReceivers();
        ActivityController<SettingGeneralActivity> page = Robolectric.buildActivity(SettingGeneralActivity.class).setup();
        // Opening the settings page registers exactly one more recreate receiver.
        assertEquals(open + 1, recreateReceivers());
        page.get().finish();
        page.pause().stop().destroy();
        // Destroying the page must bring the count back to the baseline.
        assertEquals(open, recreateReceivers());
    }

    /** How many receivers the local broadcast manager holds for the broadcast that makes the pages again. */
    private int recreateReceivers() throws Exception {
        // Reads LocalBroadcastManager's private mActions map, which is keyed by action, through
        // reflection.
        java.lang.reflect.Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        java.util.List<?> held = (java.util.List<?>) ((java.util.Map<?, ?>) actions.get(LocalBroadcastManager.getInstance(main)))
                .get("com.syrimex.market.ACTION_PAGE_RECREATE");
        // A missing entry means no receiver is registered for the action, so the count is 0.
        return held == null ? 0 : held.size();
    }

    private Fragment clickTab(int index) throws InterruptedException {
        ((ViewGroup) main.findViewById(R.id.tabs_mainFragment)).getChildAt(index).performClick();
        // Waits for both the selected tab index and the pager's finished scroll, because a
        // fragment lookup before the slide ends would act on a moving page.
        program.until(() -> HomeScreen.currentTab(main) == index && slid(main.findViewById(R.id.pager_mainFragment_content), index), "tab " + index);
        return tab(main, index);
    }

    private void clickSubTab(Fragment tab, int index) throws InterruptedException {
        ((PagerSlidingTabStrip) tab.getView().findViewById(R.id.tabStrip_viewPagerFragment_tabs)).getTabView(index).performClick();
        program.until(() -> HomeScreen.currentSubPage(tab) == index && slid(tab.getView().findViewById(R.id.pager_viewPagerFragment_content), index),
                "page " + index);
    }

    /** Whether the pager has slid its page into place (a pager slides as the window draws; this draws a frame). */
    private boolean slid(View pager, int index) {
        drawFrame();
        // For example, a width of 1080 with no margin at index 2 needs scrollX 2160.
        return pager.getScrollX() == index * (pager.getWidth() + ((android.support.v4.view.ViewPager) pager).getPageMargin());
    }

    private static boolean shows(Activity screen, String text) {
        // Joins the text of every view under the decor view and searches it for the phrase.
        return HomeScreen.textOf(screen.getWindow().getDecorView(), new StringBuilder()).toString().contains(text);
    }

    /** The resumed home screen. */
    private static Activity resumedHome() {
        // Asks the androidx lifecycle monitor which activities are resumed and picks the first
        // MainActivity.
        for (Activity resumed : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (resumed instanceof MainActivity) {
                return resumed;
            }
        }
        // Returned when no MainActivity is resumed.
        return null;
    }

    private String waitForText(Fragment page, String expected) throws InterruptedException {
        // Page-only form, reading from the current main activity.
        return HomeScreen.waitForText(program, main, page, expected);
    }

    private String waitForText(Activity activity, Fragment page, String expected) throws InterruptedException {
        return HomeScreen.waitForText(program, activity, page, expected);
    }
}
