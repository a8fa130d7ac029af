/*
 * Robolectric tests that drive the market's discovery screens, such as genes, rank and show lists,
 * detail sheets and dialogs, against a program that is served before each test and stopped after
 * it. A test opens a screen with a link or an explicit intent, waits until the screen's visible
 * text holds given words, and then clicks or touches views. It catches the next intent a screen
 * starts with program.settle and asserts its target class and extras. The helpers open, holds,
 * text and shows share the same visible-text walk, and signIn stores a session in AccountManager
 * for the tests that need an account. Readability checks on bar marks, titles and pills go through
 * the ScreenViews helpers.
 */
package com.syrimex.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.dialog.AppLikeActivityDialog;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.image.ImageConfigManager;
import com.syrimex.market.feature.theme.FeatureSwitch;
import com.syrimex.market.fragment.DeveloperDetailFragment;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.MedalGroup;
import com.syrimex.market.model.MedalInfo;
import com.syrimex.market.net.NetReply;
import com.syrimex.market.net.request.AccountLoginRequest;
import com.syrimex.market.net.request.UploadUserBackgImageRequest;
import com.syrimex.market.net.response.AccountLoginParser;
import com.syrimex.market.net.response.BackgroundResponse;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.tag.TagElement;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finding apps: genes, discovery, the reserve page, rank and show lists, and the app detail's dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenDiscoveryTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own
     * ProgramStart.
     */
    private final ProgramStart program = new ProgramStart(false);

    @Before
    public void setUp() throws Exception {
        // Every test relies on the program being served before its first screen runs.
        program.serve();
    }

    @After
    public void tearDown() {
        // JUnit runs this after a failing test too, so a failed test still stops its program.
        program.stop();
    }

    /** Opens the link on the screen and lets it load until its text holds every word. */
    private Activity open(Class<? extends Activity> screen, String link, String... words) throws Exception {
        // Uri.parse does not check the link, so a malformed link only fails once the screen reads
        // it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setClass pins the component, so the intent goes to the given screen instead of being
        // resolved from the link.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        // Each call to run passes the count of screens it expects to be open afterwards, which is
        // 1 here because open always starts the first screen.
        return program.run(intent, 1, holds(words));
    }

    /** Whether the newest screen's shown text holds every word. */
    private BooleanSupplier holds(String... words) {
        // The lambda reads program.current() on every poll, so it follows whichever screen is
        // newest at that moment rather than the one that existed when the lambda was built; with
        // no words it is true at once.
        return () -> {
            String text = text(program.current().getWindow().getDecorView());
            for (String word : words) {
                if (!text.contains(word)) {
                    return false;
                }
            }
            return true;
        };
    }

    /**
     * Walks the tree depth first and joins each shown TextView's text with a newline, so
     * "Games(7)" and "Software(6)" give "Games(7)\nSoftware(6)\n"; a word only matches inside a
     * single view.
     */
    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        // isShown is false when the view or any of its ancestors is hidden, so text in gone or
        // invisible parts adds nothing; EditText, being a TextView, counts its typed text.
        if (view instanceof TextView && view.isShown()) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Lets the screen load until its text holds every word; returns the text. */
    private String shows(Activity screen, String... words) throws Exception {
        // Unlike holds, this polls the given screen even when a newer one is on top.
        program.until(() -> {
            String text = text(screen.getWindow().getDecorView());
            for (String word : words) {
                if (!text.contains(word)) {
                    return false;
                }
            }
            return true;
        }, String.join(", ", words) + " shown");
        // The returned string is whatever program.show gives for the screen; the callers use it as
        // the page text in their assertion messages.
        return program.show(screen);
    }

    /**
     * Static, because it only touches the application and AccountManager; the session it stores
     * lasts for the rest of the test, so screens opened later see a signed-in account.
     */
    private static void signIn() throws Exception {
        NetReply<AccountLoginParser> reply = new NetReply<AccountLoginParser>();
        // commit2 is followed straight away by reply.get(), so the login reply is read before the
        // session is stored.
        new AccountLoginRequest(RuntimeEnvironment.getApplication(), "alice", "alice123", reply).commit2();
        // Records the login reply's data under the given name, the same name that was used to log
        // in.
        AccountManager.onLoginSuccess(RuntimeEnvironment.getApplication(), reply.get().data, "alice");
    }

    @Test
    public void discoveryListsEachCategorysGenesAndTheHotOnes() throws Exception {
        // Nothing in the code starts the discovery page; it is opened by its class.
        Activity discovery = program.run(new Intent(RuntimeEnvironment.getApplication(), DiscoveryActivity.class), 1, holds("Games(7)", "Software(6)"));
        // Repeats the wait on this screen so that text holds the page as shown, for the assertion
        // message.
        String text = shows(discovery, "Games(7)", "Software(6)");
        assertTrue(text, text.contains("Games(7)") && text.contains("Software(6)"));
        ViewGroup cloud = (ViewGroup) discovery.findViewById(R.id.tag_cloud);
        // The hot gene cloud fills after the category counts appear, so it gets its own wait.
        program.until(() -> cloud.getChildCount() > 0, "the hot genes");
        assertTrue(text, cloud.getChildCount() > 0);
        // A hot gene opens the gene search too.
        cloud.getChildAt(0).performClick();
        // settle waits up to BOUND_MILLIS for the screen to start something and returns that
        // intent, or null if nothing was started.
        Intent search = program.settle(discovery, ProgramStart.BOUND_MILLIS);
        assertEquals(GeneSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("hot_tag", search.getStringExtra("from_page"));
        // A positive id shows that the clicked gene passed its tag.
        assertTrue(search.getIntExtra("id", 0) > 0);
    }

    @Test
    public void aGeneOpensTheGeneSearchWhoseAppsOpenTheirDetail() throws Exception {
        Activity discovery = program.run(new Intent(RuntimeEnvironment.getApplication(), DiscoveryActivity.class), 1, holds("Games(7)"));
        // The first gene of the first category: Multiplayer (tag 2) of Games.
        discovery.findViewById(R.id.text_genesItem_title).performClick();
        // The first gene title in the tree belongs to the first category.
        Intent search = program.settle(discovery, ProgramStart.BOUND_MILLIS);
        assertEquals(GeneSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search carries the gene's tag id, 2 for Multiplayer.
        assertEquals(2, search.getIntExtra("id", 0));
        // The search becomes the second open screen.
        Activity genes = program.run(search, 2, holds("Block", "Drago"));
        String text = shows(genes, "Block", "Drago");
        // Block Castle and Dragon Cards carry the Multiplayer tag.
        assertTrue(text, text.contains("Block") && text.contains("Drago"));
        // tag_app_item_1 is the first app shown in the search's list.
        genes.findViewById(R.id.tag_app_item_1).performClick();
        Intent detail = program.settle(genes, ProgramStart.BOUND_MILLIS);
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row's view tag holds the AppInfo it shows, so the detail intent can be checked
        // against the app that was actually tapped.
        AppInfo first = (AppInfo) genes.findViewById(R.id.tag_app_item_1).getTag();
        // The check first.appId > 0 keeps the assertion from passing when both ids are still the
        // default 0.
        assertTrue(detail.getIntExtra("KEY_REQUEST_APP_ID", 0) == first.appId && first.appId > 0);
    }

    @Test
    public void geneSearchsMoreButtonListsEveryAppWithTheGene() throws Exception {
        // As the hot gene cloud opens it: Multiplayer, tag 2.
        Activity discovery = program.run(new Intent(RuntimeEnvironment.getApplication(), DiscoveryActivity.class), 1, holds("Games(7)"));
        // Launching directly takes the same path as a tap on the cloud, with tag 2 and the hot_tag
        // source.
        GeneSearchActivity.launch(discovery, 2, "Multiplayer", "hot_tag");
        // getNextStartedActivity takes the intent that launch started on the discovery screen, and
        // running it makes the search the second screen.
        Activity genes = program.run(shadowOf(discovery).getNextStartedActivity(), 2, holds("Block", "Drago"));
        shows(genes, "Block", "Drago");
        genes.findViewById(R.id.tag_app_item_more).performClick();
        Intent list = program.settle(genes, ProgramStart.BOUND_MILLIS);
        assertEquals(FragmentContainerActivity.class.getName(), list.getComponent().getClassName());
        // The full list opens as the third screen, inside FragmentContainerActivity.
        String text = shows(program.run(list, 3, holds("Block Castle", "Dragon Cards")), "Block Castle", "Dragon Cards");
        // Star Runner's absence shows that the list is filtered by the gene, not unfiltered.
        assertTrue(text, text.contains("Block Castle") && text.contains("Dragon Cards") && !text.contains("Star Runner"));
    }

    @Test
    public void tappingASecondGeneNarrowsTheGeneSearch() throws Exception {
        Activity discovery = program.run(new Intent(RuntimeEnvironment.getApplication(), DiscoveryActivity.class), 1, holds("Games(7)"));
        GeneSearchActivity.launch(discovery, 2, "Multiplayer", "hot_tag");
        GeneSearchActivity genes = (GeneSearchActivity) program.run(shadowOf(discovery).getNextStartedActivity(), 2, holds("Block", "Drago"));
        shows(genes, "Block", "Drago");
        // A tap on the Cards ball (tag 8) around Multiplayer: only Dragon Cards has both.
        TagElement[] found = new TagElement[1];
        // The loop keeps the last element named Cards; the wait ends once the board has laid one
        // out.
        program.until(() -> {
            for (TagElement element : genes.tagSearchView.tags) {
                if ("Cards".equals(element.getName())) {
                    found[0] = element;
                }
            }
            return found[0] != null;
        }, "the Cards ball on the board");
        TagElement cards = found[0];
        // TagElement's x and y are private, so the test reads the ball's drawn position through
        // reflection.
        java.lang.reflect.Field x = TagElement.class.getDeclaredField("x");
        java.lang.reflect.Field y = TagElement.class.getDeclaredField("y");
        x.setAccessible(true);
        y.setAccessible(true);
        // Adding the board's translation maps the element's coordinates into the view's own, so
        // the touch lands on the ball as drawn.
        float left = x.getFloat(cards) + genes.tagSearchView.translateX;
        float top = y.getFloat(cards) + genes.tagSearchView.translateY;
        // A down and an up at the same point, 10 ms apart, form a tap rather than a drag.
        genes.tagSearchView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left, top, 0));
        genes.tagSearchView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, left, top, 0));
        // The test waits for Block Castle to go before calling shows, because the old list already
        // held Drago and would pass at once.
        program.until(() -> !text(genes.getWindow().getDecorView()).contains("Block"), "Block Castle gone");
        String text = shows(genes, "Drago");
        assertTrue(text, text.contains("Drago") && !text.contains("Block"));
        // Two clicked tags are expected: the Multiplayer tag the search started with and Cards.
        assertEquals(2, genes.tagSearchView.getClickedTags().size());
    }

    @Test
    public void geneSearchsMenuPicksAnotherGeneInPlace() throws Exception {
        Activity discovery = program.run(new Intent(RuntimeEnvironment.getApplication(), DiscoveryActivity.class), 1, holds("Games(7)"));
        GeneSearchActivity.launch(discovery, 2, "Multiplayer", "hot_tag");
        GeneSearchActivity genes = (GeneSearchActivity) program.run(shadowOf(discovery).getNextStartedActivity(), 2, holds("Block", "Drago"));
        shows(genes, "Block", "Drago");
        // select_bt opens the menu of all genes, and Software(6) appearing shows that the menu has
        // loaded.
        genes.findViewById(R.id.select_bt).performClick();
        shows(genes, "Software(6)");
        // Offline (tag 9), a gene of Software, from the menu's grid.
        TextView offline = null;
        ViewGroup menu = (ViewGroup) genes.findViewById(R.id.con_all_tag_search);
        // A breadth-first walk of the menu finds the title view whose text is Offline.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<View>();
        views.add(menu);
        while (offline == null && !views.isEmpty()) {
            View view = views.poll();
            // The cast is taken only on views with the gene title id, which the menu uses for
            // TextViews.
            if (view.getId() == R.id.text_genesItem_title && "Offline".equals(((TextView) view).getText().toString())) {
                offline = (TextView) view;
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        // If no Offline title is found, offline stays null and this click fails the test.
        offline.performClick();
        String text = shows(genes, "Quick", "File");
        // The same page now searches Quick Notes and File Keeper, the apps tagged Offline.
        assertEquals(9, genes.tagData.tagId);
        assertTrue(text, !text.contains("Drago") && menu.getVisibility() == View.GONE);
        // A 100 ms settle returning null shows that the pick started no screen and that the same
        // page reloaded in place.
        assertTrue(program.settle(genes, 100) == null);
    }

    @Test
    public void reserveLinkShowsComingAppsTheTimeAxisAndTheOpenServiceTab() throws Exception {
        // The query carries showPlace, distinctId and title, and the title, Coming, shows on the
        // page.
        Activity reserve = open(ReserveOnLineAppListActivity.class, "syrimexmarket://reserve?showPlace=feature&distinctId=20013&title=Coming", "Sky Racer", "Puzzle Garden");
        String text = shows(reserve, "Sky Racer", "Puzzle Garden");
        // Sky Racer is the stand-in's pre-shelf app; the axis puts each month before its apps.
        assertTrue(text, text.contains("Coming") && text.contains("Sky Racer"));
        // In the depth-first text, the month label must come before the app listed under it.
        assertTrue(text, text.indexOf("2026-12") < text.indexOf("Puzzle Garden"));
        // An app on the axis opens its detail.
        ((View) reserve.findViewById(R.id.image_listItemApp_time_axis_icon).getParent().getParent()).performClick();
        Intent detail = program.settle(reserve, ProgramStart.BOUND_MILLIS);
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail is requested by package name rather than by id.
        assertEquals("com.example.puzzlegarden", detail.getStringExtra("KEY_REQUEST_PACKAGE_NAME"));
        ((ViewPager) reserve.findViewById(R.id.pager_viewPagerFragment_content)).setCurrentItem(1);
        // Page 1 of the pager is the open service tab, and it loads its own apps.
        text = shows(reserve, "Star Runner", "Dragon Cards");
        assertTrue(text, text.contains("Star Runner") && text.contains("Dragon Cards"));
    }

    @Test
    public void showListLinkShowsTheListsApps() throws Exception {
        // Same query shape as the reserve link, with list 9015; the page shows the title Games and
        // the list's apps.
        Activity list = open(ShowListActivity.class, "syrimexmarket://showList?showPlace=feature&distinctId=9015&title=Games", "Block Castle", "Dragon Cards");
        String text = shows(list, "Block Castle", "Dragon Cards");
        assertTrue(text, text.contains("Games") && text.contains("Block Castle") && text.contains("Dragon Cards"));
    }

    /** The god works page's title and back icon read over the page; the back icon closes it. */
    @Test
    public void godWorksTitleReadsAndItsBackIconCloses() throws Exception {
        // The same distinctId as the show list, but on the works page under the title Top works.
        Activity works = open(GodWorksActivity.class, "syrimexmarket://godWorks?showPlace=feature&distinctId=9015&title=Top works", "Puzzle Garden");
        shows(works, "Puzzle Garden");
        ScreenViews.assertReads(works, "Top works");
        // The work's app block, its description too, stands on the card, and a tap there opens the app.
        TextView description = works.findViewById(R.id.textView_godWorksFragment_appDescription);
        // The description is checked in its own current colour, against the card it sits on.
        ScreenViews.assertReads(works, description, description.getCurrentTextColor());
        ScreenViews.tap(works, description);
        // A tap on the description opens the work's app detail.
        assertEquals(AppDetailActivity.class.getName(), program.settle(works, ProgramStart.BOUND_MILLIS).getComponent().getClassName());
        // The back icon is reached through BaseActivity2's toolbar helper.
        View back = ((BaseActivity2) works).toolbarHelper.toolbar.getBackImageView();
        ScreenViews.assertReads(works, back, Color.WHITE);
        ScreenViews.tap(works, back);
        // isFinishing turns true once the back icon's tap has asked the page to close.
        assertTrue(works.isFinishing());
    }

    /** A tag category's title reads over its chips' band, and each chip tapped where it shows opens its page. */
    @Test
    public void tagCategorysTitleReadsAndEachTappedChipOpensItsPage() throws Exception {
        // Category 10 opens on its Strategy chip, and the title read is its parent, Games.
        Activity category = open(CategoryDetailActivity.class, "syrimexmarket://tagCategoryDetail?id=10", "Strategy", "Star Runner");
        shows(category, "Strategy", "Star Runner");
        ScreenViews.assertReads(category, "Games");
        ViewPager pager = category.findViewById(R.id.pager_categoryDetailActivity_content);
        String[] chips = {"Puzzle", "Strategy", "Action"};
        // The chips are tapped left to right and map to pages in reverse: Puzzle (i 0) gives page
        // 2, Strategy page 1 and Action page 0, hence 2 - i.
        for (int i = 0; i < chips.length; i++) {
            ScreenViews.tap(category, ScreenViews.find(category.getWindow().getDecorView(), chips[i]));
            assertEquals(chips[i], 2 - i, pager.getCurrentItem());
        }
        // No chip tap may close the page.
        assertFalse(category.isFinishing());
        // Software's sixth child stands in a second row, on the skin's band like the first.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://tagCategoryDetail?id=20"));
        // The second category is started from the first, as the second screen.
        Activity software = program.run(link.setClass(category, CategoryDetailActivity.class), 2, holds("Maps"));
        shows(software, "Maps");
        View maps = ScreenViews.find(software.getWindow().getDecorView(), "Maps");
        // Both arrays hold window x and y; index 1 is the top edge.
        int[] band = new int[2], chip = new int[2];
        ((CategoryDetailActivity) software).maskView.getLocationInWindow(band);
        maps.getLocationInWindow(chip);
        // The Maps chip's bottom, its top plus its height, must not pass the band's bottom, so a
        // chip in the second row still lies on the band.
        assertTrue(chip[1] + maps.getHeight() <= band[1] + ((CategoryDetailActivity) software).maskView.getHeight());
    }

    @Test
    public void rankMultiListShowsEachRankUnderItsTab() throws Exception {
        // Nothing in the code builds this link; it carries the list name and the ranks as JSON.
        Activity ranks = open(AppRankMultiListActivity.class, "syrimexmarket://multiShowList?listName=Ranks&itemList="
                + Uri.encode("[{\"showPlace\":\"rank\",\"distinctId\":11028,\"name\":\"Top games\"},"
                + "{\"showPlace\":\"rank\",\"distinctId\":11027,\"name\":\"Top apps\"}]"), "Most downloaded games", "Dragon Cards");
        String text = shows(ranks, "Most downloaded games", "Dragon Cards");
        // Both tab names from the JSON show, along with the first rank's list.
        assertTrue(text, text.contains("Top games") && text.contains("Top apps"));
        assertTrue(text, text.contains("Most downloaded games") && text.contains("Dragon Cards"));
        // The see-through bar's white back mark reads on the rank's banner (the stand-in's is yellow).
        SelroVanImageView banner = ranks.findViewById(R.id.image_multiShowListActivity_header);
        // The banner loads after the list, so the check waits for its drawable.
        ScreenViews.until(program, ranks, () -> banner.getDrawable() != null, "no banner");
        ScreenViews.assertReads(ranks, ((BaseActivity2) ranks).toolbarHelper.toolbar.getBackImageView(), Color.WHITE);
        // A ranked app opens its detail: the row of the first app of the first rank.
        View row = ranks.findViewById(R.id.text_commonAppItem_name);
        // Climbing until the parent is an AdapterView stops at the row itself, the list's direct
        // child.
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent detail = program.settle(ranks, ProgramStart.BOUND_MILLIS);
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.puzzlegarden", detail.getStringExtra("KEY_REQUEST_PACKAGE_NAME"));
    }

    @Test
    public void appDetailsInfoRowOpensTheVersionIntroAndUpdateNotes() throws Exception {
        // App 101's detail, waited on until its short description text shows.
        Activity detail = open(AppDetailActivity.class, "syrimexmarket://appDetail?id=101", "Endless running through the stars");
        ((View) detail.findViewById(R.id.textView_appDetail_shortDescribe).getParent()).performClick();
        // The short description's parent is the info row that opens the version intro.
        Intent more = program.settle(detail, ProgramStart.BOUND_MILLIS);
        assertEquals(AppDetailInfoDialogActivity.class.getName(), more.getComponent().getClassName());
        // The info dialog is the second screen, and Ice Moon comes from the update notes.
        Activity info = program.run(more, 2, holds("Ice Moon"));
        String text = shows(info, "Ice Moon");
        // The version name, the intro and the update notes all show in the dialog.
        assertTrue(text, text.contains("2.3.0"));
        assertTrue(text, text.contains("Run, jump and dash across glowing planets."));
        assertTrue(text, text.contains("New planet: Ice Moon. Smoother controls."));
        // Its older-versions link opens the history with the same app.
        info.findViewById(R.id.textView_appDetail_more_find_old_version).performClick();
        Intent history = program.settle(info, ProgramStart.BOUND_MILLIS);
        assertEquals(AppHistoryVersionActivity.class.getName(), history.getComponent().getClassName());
        // The history screen gets the app as a serializable extra named mAsset, with the same id
        // 101.
        assertEquals(101, ((AppInfo) history.getSerializableExtra("mAsset")).appId);
    }

    /** The details sheet closes when a finger drags it down from its bare top strip, where no control takes the touch. */
    @Test
    public void appDetailsSheetClosesWhenDraggedDownFromItsTop() throws Exception {
        // The sheet is given only an id and a package-style value in category; no detail is loaded
        // first.
        AppInfo app = new AppInfo();
        app.appId = 101;
        app.category = "com.example.starrunner";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailInfoDialogActivity.class);
        intent.putExtra("appDetail", app);
        // The wait ends when the sheet's root view exists on the newest screen.
        Activity info = program.run(intent, 1, () -> program.current().findViewById(R.id.linearLayout_appDetail_moreInfo_root) != null);
        View sheet = info.findViewById(R.id.linearLayout_appDetail_moreInfo_root);
        int[] at = new int[2];
        sheet.getLocationInWindow(at);
        // 16 px inside the sheet's top-left corner lies in the top strip, where no control takes
        // the touch.
        int x = at[0] + 16;
        int y = at[1] + 16;
        // Every event uses the same down time, so they make up a single gesture.
        long now = android.os.SystemClock.uptimeMillis();
        info.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart each go down a twentieth of the sheet's height; for an 800 px
        // sheet that is 40 px a step, 400 px in all after 200 ms.
        for (int step = 1; step <= 10; step++) {
            info.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, y + step * sheet.getHeight() / 20f, 0));
        }
        // The finger lifts at half the sheet's height, 220 ms after the down.
        info.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x, y + sheet.getHeight() / 2f, 0));
        program.until(info::isFinishing, "the sheet closed by the drag");
    }

    @Test
    public void downloadMethodWithoutTheNetDiskAppOffersItsDetail() throws Exception {
        AppInfo app = new AppInfo();
        app.appId = 101;
        app.category = "com.example.starrunner";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadMethodChooseActivity.class);
        intent.putExtra("extra_asset", app);
        // The dialog activity is ready once its net disk option exists.
        Activity choose = program.run(intent, 1, () -> program.current().findViewById(R.id.download_method_dialog_baidu_netdist) != null);
        choose.findViewById(R.id.download_method_dialog_baidu_netdist).performClick();
        // Without that app installed, the option shows a dialog, and confirming it opens that
        // app's market detail.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_confirm).performClick();
        Intent detail = program.settle(choose, ProgramStart.BOUND_MILLIS);
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail is asked for by the package name of the app the option needs.
        assertEquals("com.baidu.netdisk", detail.getStringExtra("KEY_REQUEST_PACKAGE_NAME"));
    }

    @Test
    public void likeDialogSendsTheLikeAndCloses() throws Exception {
        // Liking needs a signed-in account.
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppLikeActivityDialog.class);
        // PARAMS_TYPE is given 2, and the broadcast checked below reports type 1.
        intent.putExtra("PARAMS_TYPE", 2);
        intent.putExtra("PARAMS_PAKCAGE_NAME", "com.example.starrunner");
        Activity like = program.run(intent, 1, () -> program.current().findViewById(R.id.image_dialogAppLike_like) != null);
        like.findViewById(R.id.image_dialogAppLike_like).performClick();
        // The dialog stays at least a second, for the animation, then closes.
        program.until(like::isFinishing, "the like dialog closed");
        assertTrue(like.isFinishing());
        // The loop keeps the last like-change broadcast sent during the test.
        Intent changed = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.syrimex.market.ACTION_APP_LIKE_CHANGE".equals(sent.getAction())) {
                changed = sent;
            }
        }
        assertNotNull(changed);
        assertEquals(1, changed.getIntExtra("APP_LIKE_CHANGE_PARAMS_TYPE", -1));
    }

    /** A like that the server refuses (an app it doesn't hold) leaves the dialog open to a new tap. */
    @Test
    public void likeDialogTakesANewTapAfterTheServerRefusesTheLike() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppLikeActivityDialog.class);
        // The extra name keeps the spelling PAKCAGE that the dialog reads, and the server does not
        // hold this package.
        intent.putExtra("PARAMS_PAKCAGE_NAME", "com.example.gone");
        Activity like = program.run(intent, 1, () -> program.current().findViewById(R.id.image_dialogAppLike_like) != null);
        like.findViewById(R.id.image_dialogAppLike_like).performClick();
        // The refusal arrives as a toast, which ScreenViews.toast reads.
        program.until(() -> "No such app".equals(ScreenViews.toast()), "the server's refusal");
        // The toast count is taken so the second tap's answer is seen even though its text is the
        // same.
        int shown = ShadowToast.shownToastCount();
        like.findViewById(R.id.image_dialogAppLike_like).performClick();
        program.until(() -> ShadowToast.shownToastCount() > shown, "the second tap's answer");
        assertEquals("No such app", ScreenViews.toast());
        // After two refusals the dialog is still open.
        assertFalse(like.isFinishing());
    }

    @Test
    public void addGeneRefusesAnEmptyNameThenAddsAndRemovesAGene() throws Exception {
        signIn();
        // A group with no shown or hidden genes, whose title holds the app's package.
        MedalGroup genes = new MedalGroup();
        genes.title = "com.example.starrunner";
        genes.items = new ArrayList<MedalInfo>();
        genes.hiddenItems = new ArrayList<MedalInfo>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddGeneDialogActivity.class);
        intent.putExtra("tagSet", genes);
        // The wait ends once the dialog has bound its add button.
        AddGeneDialogActivity add = (AddGeneDialogActivity) program.run(intent, 1, () -> ((AddGeneDialogActivity) program.current()).addButton != null);
        // With an empty name no request is sent; a toast with its own text view asks for a name.
        add.addButton.performClick();
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast);
        assertEquals(add.getString(R.string.toast_gene_name), toast.getText().toString());
        add.tagInput.setText("Jetpack");
        // With a name, the gene is added and shows among the user's own genes.
        add.addButton.performClick();
        program.until(() -> add.mineTagsLayout.getChildCount() > 0, "the added gene");
        assertEquals(1, add.mineTagsLayout.getChildCount());
        // Adding a gene sets RESULT_OK for the screen that opened the dialog.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // A tap on one of the user's own genes deletes it.
        add.mineTagsLayout.getChildAt(0).performClick();
        program.until(() -> add.mineTagsLayout.getChildCount() == 0, "the gene deleted");
        assertEquals(0, add.mineTagsLayout.getChildCount());
    }

    @Test
    public void theDeveloperCardOfAnAppOpensTheDevelopersApps() throws Exception {
        Activity detail = open(AppDetailActivity.class, "syrimexmarket://appDetail?id=101", "Endless running through the stars");
        android.support.v7.widget.RecyclerView list = detail.findViewById(R.id.recycler_appDetail);
        // Each poll scrolls to the last item so that the recycler binds the developer card, which
        // sits near the end.
        program.until(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return detail.findViewById(R.id.text_developerAppsCardItem_developerName) != null;
        }, "the developer card");
        View card = detail.findViewById(R.id.text_developerAppsCardItem_developerName);
        // program.show(detail) supplies the failure message if the card is missing.
        assertNotNull(program.show(detail), card);
        // The click goes to the card's root, the recycler's direct child.
        while (!(card.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        Intent developer = program.settle(detail, ProgramStart.BOUND_MILLIS);
        // The developer page opens in TransparentFragmentContainerActivity as the second screen.
        assertEquals(TransparentFragmentContainerActivity.class.getName(), developer.getComponent().getClassName());
        // The developer's other apps; the request leaves out the app whose page it came from.
        Activity page = program.run(developer, 2, holds("Block Castle"));
        String apps = shows(page, "Block Castle");
        // Star Runner, the app the page came from, must not be among the developer's apps.
        assertTrue(apps, apps.contains("Block Castle") && !apps.contains("Star Runner"));
        // The developer's name in the bar reads on the header's picture.
        android.widget.ImageView header = page.findViewById(R.id.image_developerAppListHeaderItem_background);
        ScreenViews.until(program, page, () -> header.getDrawable() != null, "no header picture");
        TextView name = ((BaseActivity2) page).toolbarHelper.toolbar.getTitleTextView();
        // The bar's title is the developer's name, checked against the header picture.
        assertEquals("Bright Pixel Studio", name.getText().toString());
        ScreenViews.assertReads(page, name, name.getCurrentTextColor());
    }

    @Test
    public void theBarsMarksReadOnHeaderPicturesHeldBackLoadingAndShown() throws Exception {
        // "Show large images" off, as the data traffic settings page sets it; the image loader is one a process.
        PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), null, "checkbox_load_large_image", false);
        // The loader's configuration is shared for the whole process, so the setting must be
        // applied to it directly.
        me.evdanor.sketch.Configuration images = me.evdanor.sketch.Sketch.with(RuntimeEnvironment.getApplication()).configuration;
        ImageConfigManager.applyLoadSettings(RuntimeEnvironment.getApplication(), images);
        // Clearing both caches keeps pictures loaded by earlier tests from bypassing the held-back
        // state.
        images.memoryCache.clear();
        images.diskCache.clear();
        // The finally block turns large images back on, so later tests load pictures as usual.
        try {
            // The owner gives app set 1 a white cover, as the set's page does with a cropped picture.
            signIn();
            Intent set = new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://appsetDetail?id=1"), RuntimeEnvironment.getApplication(), AppSetDetailActivity.class);
            // The owner's set page, with its count of 3 apps, is the first screen.
            AppSetDetailActivity owner = (AppSetDetailActivity) program.run(set, 1, holds("3 apps"));
            File cover = new File(owner.getCacheDir(), "cover.png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(cover)) {
                // A white 480 by 280 PNG is saved in the cache directory and is used as both the
                // cover and the background.
                Bitmap white = Bitmap.createBitmap(480, 280, Bitmap.Config.ARGB_8888);
                white.eraseColor(Color.WHITE);
                white.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The fragment receives the cut picture's path as a result with request code 204 and
            // RESULT_OK.
            owner.getSupportFragmentManager().findFragmentById(R.id.frame_appSetDetail_content)
                    .onActivityResult(204, Activity.RESULT_OK, new Intent().putExtra(ImageCutActivity.RETURN_REQUIRED_STRING_MAIN_IMAGE_PATH, cover.getPath()));
            // The upload-success toast marks that the cover is stored on the server.
            ScreenViews.until(program, owner, () -> owner.getString(R.string.tips_upload_back_image_success).equals(ScreenViews.toast()), "no cover");
            // Her own background is that picture too, uploaded as the profile editor does: My collections shows it.
            NetReply<BackgroundResponse> uploaded = new NetReply<BackgroundResponse>();
            // The picture's bytes are uploaded as the background, signed with the session's
            // ticket, and the returned URL is stored in the account.
            new UploadUserBackgImageRequest(owner, AccountManager.getTicket(owner), java.nio.file.Files.readAllBytes(cover.toPath()), uploaded).commit2();
            AccountManager.updateBackUrl(owner, uploaded.get().background);
            Bundle developer = new Bundle();
            developer.putString("PARAM_REQUIRED_STRING_PACKAGE_NAME", "com.example.starrunner");
            // The four pages are the developer page in the transparent container, group 1, the
            // same set page, and My collections, each checked in turn.
            Intent[] pages = {new Intent(RuntimeEnvironment.getApplication(), TransparentFragmentContainerActivity.class)
                    .putExtra("PARAM_REQUIRED_STRING_FRAGMENT_CLASS_NAME", DeveloperDetailFragment.class.getName())
                    .putExtra("PARAM_REQUIRED_BUNDLE_FRAGMENT_PARAMS", developer).putExtra("PARAM_REQUIRED_BOOLEAN_IS_SHOW_DOWNLOAD_ICON", true),
                    new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://groupDetail?id=1"), RuntimeEnvironment.getApplication(), GroupContentActivity.class), set,
                    new Intent(RuntimeEnvironment.getApplication(), MyCollectListActivity.class)};
            // Each page's header view; the set page and My collections share one id.
            int[] headers = {R.id.image_developerAppListHeaderItem_background, R.id.account_center_head_img, R.id.iv_appset_collect_detail_head_img, R.id.iv_appset_collect_detail_head_img};
            // The words that show each page has loaded, in the same order as pages.
            String[] words = {"Block Castle", "Talk about puzzles and strategy games.", "3 apps", "Puzzle Garden"};
            for (int i = 0; i < pages.length; i++) {
                // Each page stacks on the screens already open, so the expected count is one more
                // than now.
                Activity page = program.run(pages[i], program.screens.size() + 1, holds(words[i]));
                SelroVanImageView header = page.findViewById(headers[i]);
                // With large images off, the header first shows a held-back drawable rather than
                // the picture.
                ScreenViews.until(program, page, () -> header.getDrawable() != null, "no held-back picture");
                assertMarksRead(page);
                // A tap loads it: its placeholder shows until the picture does, then the picture.
                header.performClick();
                // Right after the tap the header holds the loader's placeholder.
                assertTrue(header.getDrawable() instanceof me.evdanor.sketch.drawable.SketchLoadingDrawable);
                assertMarksRead(page);
                ScreenViews.until(program, page, () -> !(header.getDrawable() instanceof me.evdanor.sketch.drawable.SketchLoadingDrawable), "no picture");
                // Only the developer and group pages, i 0 and 1, get a white drawable; the last
                // two already show the white upload.
                if (i < 2) {
                    // The server's pictures may be as white as the owner's.
                    header.setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.WHITE));
                }
                assertMarksRead(page);
            }
            // The news set's back mark reads on a white picture.
            Activity news = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://newsSetDetail?id=1"), RuntimeEnvironment.getApplication(), NewsSetDetailActivity.class),
                    program.screens.size() + 1, holds("Game news"));
            // The news set page gets the same held-back wait, then a white banner.
            SelroVanImageView banner = news.findViewById(R.id.imageView_newSetDetail_banner);
            ScreenViews.until(program, news, () -> banner.getDrawable() != null, "no held-back picture");
            banner.setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.WHITE));
            ScreenViews.assertReads(news, ((BaseActivity2) news).toolbarHelper.toolbar.getBackImageView(), Color.WHITE);
        } finally {
            PrefsHelper.putBoolean(RuntimeEnvironment.getApplication(), null, "checkbox_load_large_image", true);
            // Reapplying after the preference changes back puts the shared loader back to loading
            // large images.
            ImageConfigManager.applyLoadSettings(RuntimeEnvironment.getApplication(), images);
        }
    }

    @Test
    public void aNewsSetsFollowPillReadsOnItsSkinAndFollows() throws Exception {
        signIn();
        // The link is reused in each pass; every run adds one more screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://newsSetDetail?id=2"), RuntimeEnvironment.getApplication(), NewsSetDetailActivity.class);
        // By day, under a dark skin and at night: the word, blended on the skin's colour, reads; a tap follows the set, another leaves it.
        for (int look = 0; look < 3; look++) {
            // Pass 0 is the default skin by day, pass 1 the RU_YU skin, and pass 2 the default
            // skin at night.
            SkinManager.setSkin(RuntimeEnvironment.getApplication(), look == 1 ? Skin.RU_YU : Skin.DEFAULT);
            FeatureSwitch.setNightMode(RuntimeEnvironment.getApplication(), look == 2 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
            try {
                Activity set = program.run(link, program.screens.size() + 1, holds("App tips", "Follow"));
                TextView follow = set.findViewById(R.id.textView_newSetDetail_concern);
                // Each pass starts unfollowed, because the previous pass ends by unfollowing.
                assertEquals(set.getString(R.string.concern), follow.getText().toString());
                // compositeColors lays the text colour over the skin's primary colour, so a
                // half-transparent white over a dark colour gives a lighter tone of that colour,
                // the colour the word actually shows in.
                ScreenViews.assertReads(set, follow, ColorUtils.compositeColors(follow.getCurrentTextColor(), SkinManager.getSkin(set).getPrimaryColor()));
                ScreenViews.tap(set, follow);
                ScreenViews.until(program, set, () -> set.getString(R.string.concerned).equals(follow.getText().toString()), "not followed");
                // The second tap unfollows, which leaves the server state as it was at the start
                // of the pass.
                ScreenViews.tap(set, follow);
                ScreenViews.until(program, set, () -> set.getString(R.string.concern).equals(follow.getText().toString()), "still followed");
            } finally {
                // The finally block resets night mode and skin even if a pass fails, so later
                // tests start on the default look.
                FeatureSwitch.setNightMode(RuntimeEnvironment.getApplication(), Configuration.UI_MODE_NIGHT_NO);
                SkinManager.setSkin(RuntimeEnvironment.getApplication(), Skin.DEFAULT);
            }
        }
    }

    @Test
    public void followingANewsSetSignedOutSignsInAndReloadsTheSet() throws Exception {
        // No signIn here, so the follow tap meets a signed-out account.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://newsSetDetail?id=2"), RuntimeEnvironment.getApplication(), NewsSetDetailActivity.class);
        Activity set = program.run(link, program.screens.size() + 1, holds("App tips", "Follow"));
        ScreenViews.tap(set, set.findViewById(R.id.textView_newSetDetail_concern));
        // The tap starts the login screen for a result, and that intent is taken from the set's
        // shadow.
        Intent login = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The session is stored before the result is delivered, so the reload sees the account.
        signIn();
        // The login page's RESULT_OK comes back to the set, which reloads for the signed-in account.
        shadowOf(set).receiveResult(login, Activity.RESULT_OK, null);
        android.support.v4.widget.SwipeRefreshLayout refresh = set.findViewById(R.id.refresh_darkListFragment_refresh);
        // The reload has finished once the refresh layout stops refreshing.
        ScreenViews.until(program, set, () -> !refresh.isRefreshing(), "still reloading");
        assertFalse(set.isFinishing());
        assertTrue(shows(set, "App tips").contains("App tips"));
    }

    /** The bar's back and first menu marks, white, read on what the page draws behind them. */
    private static void assertMarksRead(Activity page) {
        // Index 0 of the menu group is the first menu mark.
        ScreenViews.assertReads(page, ((BaseActivity2) page).toolbarHelper.toolbar.getBackImageView(), Color.WHITE);
        ScreenViews.assertReads(page, ((BaseActivity2) page).toolbarHelper.toolbar.getMenuViewGroup().getChildAt(0), Color.WHITE);
    }

    @Test
    public void theGoogleCheckerOffersTheInstallerWhenThePlayServicesAreMissing() throws Exception {
        // This intent names no class, so the link is resolved by the app's own link handling.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://googleChecker"));
        // Two screens are expected, and the wait ends when the newest is the installer page with
        // its download button visible.
        Activity checker = program.run(link, 2, () -> program.current() instanceof GoogleInstallerActivity
                && program.current().findViewById(R.id.btn_download_googleinstaller).getVisibility() == View.VISIBLE);
        assertEquals(GoogleInstallerActivity.class, checker.getClass());
        // The check's status line reads on the header, below the title bar.
        View status = ScreenViews.assertReads(checker, checker.getString(R.string.text_googleInstaller_not_install));
        // Window positions again; index 1 is the top edge.
        int[] bar = new int[2], line = new int[2];
        ((BaseActivity2) checker).toolbarHelper.toolbar.getLocationInWindow(bar);
        status.getLocationInWindow(line);
        // The status line's top must not lie above the bottom of the title bar.
        assertTrue(line[1] >= bar[1] + ((BaseActivity2) checker).toolbarHelper.toolbar.getHeight());
        // The error icon shows on the header.
        android.widget.ImageView result = checker.findViewById(R.id.image_checkHeaderView_result);
        // The icon is checked against a colour sampled from its own bitmap.
        ScreenViews.assertReads(checker, result, ((android.graphics.drawable.BitmapDrawable) result.getDrawable()).getBitmap().getPixel(12, 12));
        program.show(checker);
        // assertReads returns the view that holds the text, and that view is then tapped.
        ScreenViews.tap(checker, ScreenViews.assertReads(checker, checker.getString(R.string.label_btn_download_googleinstaller)));
        Intent detail = program.settle(checker, ProgramStart.BOUND_MILLIS);
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The download button opens the installer's market detail by package name.
        assertEquals("com.goplaycn.googleinstall", detail.getStringExtra("KEY_REQUEST_PACKAGE_NAME"));
        // The market holds the installer: its page shows it, and its download runs to the end.
        // The download manager is made once a process: an earlier test's would keep that test's Application.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.syrimex.market.download.DownloadManager2.class, "instance", null);
        // The installer's detail is the third screen.
        Activity page = program.run(detail, 3, holds("Google Installer"));
        ScreenViews.waitFor(program, page, "Google Installer");
        ScreenViews.tap(page, page.findViewById(R.id.button_appDetail_download));
        // The download service that the tap started runs it.
        Intent started;
        // The loop drains started services until it reaches the download service or runs out, so
        // services started earlier do not match.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !com.syrimex.market.download.DownloadService.class.getName().equals(started.getComponent().getClassName()));
        // A null here means the tap started no download service.
        assertNotNull(started);
        org.robolectric.android.controller.ServiceController<com.syrimex.market.download.DownloadService> downloads =
                org.robolectric.Robolectric.buildService(com.syrimex.market.download.DownloadService.class).create().startCommand(0, 1);
        // The download has run to its end once the server reports the installer's apk as finished.
        ScreenViews.until(program, page, () -> program.server().finishReports().contains("/apk/com.goplaycn.googleinstall-30.apk"), "the installer's download ran");
        // The service's update thread ends with this test.
        downloads.destroy();
        // The static updateThread returning to null shows that the service has stopped before the
        // next test.
        ScreenViews.until(program, page, () -> org.robolectric.util.ReflectionHelpers.getStaticField(com.syrimex.market.download.DownloadService.class, "updateThread") == null, "the download service ended");
    }
}
