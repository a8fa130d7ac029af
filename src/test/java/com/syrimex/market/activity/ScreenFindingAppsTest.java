package com.syrimex.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.syrimex.market.activity.ScreenViews.find;
import static com.syrimex.market.activity.ScreenViews.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.syrimex.market.R;
import com.syrimex.market.download.InstalledVersionPrefs;
import com.syrimex.market.feature.theme.FeatureSwitch;
import com.syrimex.market.fragment.CategoryDetailFragment;
import com.syrimex.market.mainui.DownloadStateRegistry;
import com.syrimex.market.mainui.LazyLoadController;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.widget.SearchBarView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Finding apps: app detail, topics and rankings open from the app's jump links with server data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenFindingAppsTest {
    private final ProgramStart program = new ProgramStart(false);

    @Before
    public void setUp() throws Exception {
        program.serve();
        // A new Application each test: the download state registry listens again through it.
        ReflectionHelpers.setField(DownloadStateRegistry.getInstance(), "receiver", null);
    }

    @After
    public void tearDown() {
        SkinManager.setSkin(RuntimeEnvironment.getApplication(), Skin.DEFAULT);
        program.stop();
    }

    /** Opens the link on the screen and waits until it holds the state. */
    private Activity open(Class<? extends Activity> screen, String link, BooleanSupplier ready) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return program.run(intent, 1, ready);
    }

    /** Whether the newest screen's shown words hold each of the texts. */
    private BooleanSupplier shown(String... texts) {
        return () -> {
            String words = words(program.current().getWindow().getDecorView());
            for (String text : texts) {
                if (!words.contains(text)) {
                    return false;
                }
            }
            return true;
        };
    }

    /** Whether the newest screen shows the text on a ground of its own (a rank's badge). */
    private boolean badged(String text) {
        View view = find(program.current().getWindow().getDecorView(), text);
        return view != null && view.getBackground() != null;
    }

    /** The view that shows the text where the window shows it, if any. */
    private static View inView(Activity screen, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect()) && text.contentEquals(((android.widget.TextView) view).getText())) {
                return view;
            }
        }
        return null;
    }

    private static String words(View view) {
        StringBuilder words = new StringBuilder();
        if (view instanceof android.widget.TextView && view.isShown()) {
            words.append(((android.widget.TextView) view).getText()).append('\n');
        } else if (view instanceof android.view.ViewGroup && view.isShown()) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                words.append(words(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return words.toString();
    }

    @Test
    public void appDetailLinkShowsTheAppAndItsComments() throws Exception {
        Activity detail = open(AppDetailActivity.class, "syrimexmarket://appDetail?id=101", shown("Star Runner", "Great game, the new planet is beautiful."));
        assertFalse(detail.isFinishing());
        String text = program.texts.get(0);
        assertTrue(text, text.contains("Star Runner"));
        assertTrue(text, text.contains("Great game, the new planet is beautiful."));
        // The header's back and download-manager icons show on the page: their ink stands out from it.
        for (int id : new int[] {R.id.imageView_appDetail_header_back, R.id.imageView_appDetail_header_download}) {
            View icon = detail.findViewById(id);
            android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            icon.draw(new android.graphics.Canvas(drawn));
            int ink = 0;
            for (int x = 0; x < drawn.getWidth() * drawn.getHeight(); x++) {
                int pixel = drawn.getPixel(x % drawn.getWidth(), x / drawn.getWidth());
                ink = android.graphics.Color.alpha(pixel) > android.graphics.Color.alpha(ink) ? pixel : ink;
            }
            ScreenViews.assertReads(detail, icon, ink | 0xFF000000);
        }
        // At the page's end, the old versions' entry reads "Version".
        android.support.v7.widget.RecyclerView list = detail.findViewById(R.id.recycler_appDetail);
        String version = detail.getString(R.string.label_textView_appDetail_more_find_old_version);
        program.until(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return find(detail.getWindow().getDecorView(), version) != null;
        }, "the old versions' entry");
        ScreenViews.assertReads(detail, version);
    }

    @Test
    public void anInstalledAppsPageOffersOpenThatReadsAndOpensIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The download manager reads the installed versions through this test's application.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.syrimex.market.download.DownloadManager2.class, "instance", null);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.starrunner";
        installed.versionCode = 230;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.applicationInfo.sourceDir = context.getCacheDir() + "/starrunner.apk";
        shadowOf(context.getPackageManager()).installPackage(installed);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = installed.packageName;
        main.activityInfo.name = "com.example.starrunner.Main";
        main.activityInfo.applicationInfo = installed.applicationInfo;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed.packageName), main);
        // The system tells the app, which listens once a page follows downloads.
        DownloadStateRegistry.getInstance().start(context);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + installed.packageName)));
        program.until(() -> InstalledVersionPrefs.getInstalledVersion(context, installed.packageName) == 230, "the installed version recorded");
        // "Open" reads on its button in the default skin, under a dark skin and at night; its tap opens the app.
        for (int look = 0; look < 3; look++) {
            SkinManager.setSkin(context, look == 1 ? Skin.RU_YU : Skin.DEFAULT);
            FeatureSwitch.setNightMode(context, look == 2 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
            Activity detail = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://appDetail?id=101"))
                    .setClass(context, AppDetailActivity.class), look + 1,
                    () -> find(program.current().findViewById(R.id.button_appDetail_download), context.getString(R.string.buttonStatus_open)) != null);
            FeatureSwitch.setNightMode(context, Configuration.UI_MODE_NIGHT_NO);
            android.widget.TextView open = (android.widget.TextView) find(detail.findViewById(R.id.button_appDetail_download), context.getString(R.string.buttonStatus_open));
            assertNotNull(program.show(detail), open);
            // It reads at least as well as the skin's colour does on white.
            int[] at = ScreenViews.whereShown(detail, open);
            int ink = open.getCurrentTextColor();
            open.setTextColor(android.graphics.Color.TRANSPARENT);
            int behind = shot(detail).getPixel(at[0], at[1]);
            open.setTextColor(ink);
            assertTrue(String.format("#%08X on #%08X", ink, behind),
                    contrast(ink, behind) >= contrast(SkinManager.getSkin(context).getPrimaryColor(), android.graphics.Color.WHITE));
            ScreenViews.tap(detail, open);
            Intent started = shadowOf(detail).getNextStartedActivity();
            assertEquals(installed.packageName, started.getComponent().getPackageName());
        }
    }

    private static float contrast(int one, int other) {
        float a = android.graphics.Color.luminance(one) + 0.05f;
        float b = android.graphics.Color.luminance(other) + 0.05f;
        return Math.max(a, b) / Math.min(a, b);
    }

    @Test
    public void appDetailsHistoryListsTheOlderVersionsWithADownloadButtonUnderTipsThatCloseForGood() throws Exception {
        // As the detail's "old versions" row opens it: the shown app in "mAsset".
        AppInfo app = new AppInfo();
        app.appId = 101;
        app.category = "com.example.starrunner";
        Intent history = new Intent(RuntimeEnvironment.getApplication(), AppHistoryVersionActivity.class);
        history.putExtra("mAsset", app);
        Activity versions = program.run(history, 1, () -> shown("v2.2.0", "v2.0.0").getAsBoolean()
                && program.current().findViewById(R.id.button_appHistoryVersionItem_operation) != null);
        String text = program.show(versions);
        assertTrue(text, text.contains("v2.2.0") && text.contains("v2.0.0"));
        View download = versions.findViewById(R.id.button_appHistoryVersionItem_operation);
        assertTrue(text, download != null && download.isShown());
        // The tips' close mark shows and takes them off, and a later visit shows them no more.
        View close = versions.findViewById(R.id.image_appHistoryVersion_closeTips);
        assertNotNull("the tips' close mark has no image", ((android.widget.ImageView) close).getDrawable());
        ScreenViews.tap(versions, close);
        assertFalse("the tips or their close mark still show", versions.findViewById(R.id.layout_appHistoryVersion_tips).isShown() || close.isShown());
        Activity again = program.run(history, 2, shown("v2.2.0"));
        assertFalse(again.findViewById(R.id.layout_appHistoryVersion_tips).isShown());
    }

    /** At night an app's page takes the night colours, its words reading; an app whose data gives page colours keeps them. */
    @Test
    public void appPagesFollowNightModeUnlessTheirDataGivesTheirColours() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FeatureSwitch.setNightMode(context, Configuration.UI_MODE_NIGHT_YES);
        try {
            String[][] apps = {{"101", "Star Runner", "Endless running through the stars"}, {"105", "Dragon Cards", "Collect dragons, win duels"}};
            for (String[] app : apps) {
                Activity detail = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://appDetail?id=" + app[0])),
                        program.screens.size() + 1, () -> find(program.current().getWindow().getDecorView(), app[2]) != null);
                android.widget.TextView name = (android.widget.TextView) ScreenViews.assertReads(detail, app[1]);
                ScreenViews.assertReads(detail, app[2]);
                if (app[0].equals("101")) {
                    assertEquals(detail.getResources().getColor(R.color.text_title), name.getCurrentTextColor());
                } else {
                    assertEquals(0xFF4E2A12, name.getCurrentTextColor());
                    assertEquals(0xFFFFF3E0, ((android.graphics.drawable.ColorDrawable) detail.findViewById(R.id.layout_appDetail_root).getBackground()).getColor());
                }
            }
        } finally {
            FeatureSwitch.setNightMode(context, Configuration.UI_MODE_NIGHT_NO);
        }
    }

    @Test
    public void appDetailLinkForAnUnknownAppClosesThePage() throws Exception {
        Activity detail = open(AppDetailActivity.class, "syrimexmarket://appDetail?id=999999", () -> program.current().isFinishing());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void topicLinkShowsTheTopicAndItsApps() throws Exception {
        Activity topic = open(TopicDetailActivity.class, "syrimexmarket://topicDetail?id=1", shown("Games that make you think", "Puzzle Garden", "2 players"));
        String text = program.texts.get(0);
        assertTrue(text, text.contains("Games that make you think"));
        assertTrue(text, text.contains("Puzzle Garden"));
        // The players' portraits stand in one row, and the topic's app opens its detail.
        assertEquals(ScreenViews.whereShown(topic, topic.findViewById(R.id.image_topicDetailListItem_userPortrait1))[1],
                ScreenViews.whereShown(topic, topic.findViewById(R.id.image_topicDetailListItem_userPortrait2))[1]);
        ScreenViews.tap(topic, topic.findViewById(R.id.text_topicDetailListItem_appName));
        assertEquals(AppDetailActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
        // The banner shows whole, below the title bar.
        Rect bar = new Rect();
        Rect banner = new Rect();
        ((TopicDetailActivity) topic).getToolbar().getGlobalVisibleRect(bar);
        topic.findViewById(R.id.image_topicDetailListItem_banner).getGlobalVisibleRect(banner);
        assertTrue(bar + " over " + banner, banner.top >= bar.bottom && banner.width() == bar.width());
        // Its two players are counted as several; a topic of one player counts one, and so does its members' page.
        ScreenViews.assertReads(topic, "2 players");
        Activity one = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://topicDetail?id=2"))
                .setClass(RuntimeEnvironment.getApplication(), TopicDetailActivity.class), 2, shown("1 player"));
        ScreenViews.assertReads(one, "1 player");
        ScreenViews.tap(one, one.findViewById(R.id.linear_topicDetailListItem_users));
        Activity members = program.run(shadowOf(one).getNextStartedActivity(), 3, shown("1 member"));
        ScreenViews.assertReads(members, "1 member");
    }

    @Test
    public void rankLinkPicksTheRankFromItsHost() throws Exception {
        Activity rank = open(HonorRankActivity.class, "syrimexmarket://amazingRank", () -> shown("Alice").getAsBoolean()
                && badged("1") && badged("2"));
        program.until(() -> !ScreenViews.hintShown(rank.getWindow().getDecorView()), "the rank list's loading hint gone");
        String text = program.texts.get(0);
        assertTrue(text, text.contains("Alice"));
        // The first two ranks' white numbers read on their badges.
        ScreenViews.assertReads(rank, "1");
        ScreenViews.assertReads(rank, "2");
    }

    /** Whether the category's shown page has no list load going or waiting. */
    private static boolean loadsDone(CategoryDetailActivity category) {
        for (android.support.v4.app.Fragment page : category.getSupportFragmentManager().getFragments()) {
            if (page instanceof CategoryDetailFragment && ((CategoryDetailFragment) page).position == category.checkedPosition) {
                LazyLoadController loads = ReflectionHelpers.getField(page, "lazyLoadController");
                return !loads.loading && !(Boolean) ReflectionHelpers.getField(loads.loadController, "taskScheduled");
            }
        }
        return false;
    }

    @Test
    public void tagCategoryLinkShowsTheChildCategoriesAndTheFirstChildsApps() throws Exception {
        // The list loads up to three times (the filter's sort, then its page's lazy load 300 ms after it shows): its last load is shown.
        Activity category = open(CategoryDetailActivity.class, "syrimexmarket://tagCategoryDetail?id=10", () -> shown("Strategy", "Star Runner").getAsBoolean()
                && program.current().findViewById(R.id.image_categoryBannerItem_icon) != null && loadsDone((CategoryDetailActivity) program.current()));
        String text = program.texts.get(0);
        assertTrue(text, text.contains("Strategy"));
        // Action, the first child, lists the stand-in's runner game.
        assertTrue(text, text.contains("Star Runner"));
        // The banner stands whole in the window, just under the sort bar; the app's row under the bar opens its detail.
        View banner = category.findViewById(R.id.image_categoryBannerItem_icon);
        int[] at = new int[2];
        banner.getLocationInWindow(at);
        int[] bar = new int[2];
        category.findViewById(R.id.layout_categoryFilter_sort).getLocationInWindow(bar);
        assertTrue(at[0] >= 0 && at[0] + banner.getWidth() <= category.getWindow().getDecorView().getWidth());
        assertTrue(at[1] - bar[1] < 2 * category.getResources().getDimension(R.dimen.category_filter_height));
        // The filter's mark stands left of its word.
        assertNotNull("the filter mark has no icon", ((android.widget.ImageView) category.findViewById(R.id.image_categoryFilter_icon)).getDrawable());
        // The row in view (the pager keeps the next child's page, which may list it too, beside it).
        View[] row = new View[1];
        program.until(() -> (row[0] = inView(category, "Star Runner")) != null, "Star Runner's row in view");
        ScreenViews.tap(category, row[0]);
        assertEquals(AppDetailActivity.class.getName(), program.settle(category, ProgramStart.BOUND_MILLIS).getComponent().getClassName());
    }

    @Test
    public void timeAxisLinkShowsTheShowListsAppsUnderTheirDates() throws Exception {
        open(TimeAxisAppListActivity.class, "syrimexmarket://timeaxis?showPlace=feature&distinctId=20013&title=New",
                shown("2026-12-01", "Puzzle Garden", "2026-11-20", "Star Runner"));
        String text = program.texts.get(0);
        assertTrue(text, text.indexOf("2026-12-01") < text.indexOf("Puzzle Garden"));
        assertTrue(text, text.contains("2026-11-20") && text.contains("Star Runner"));
    }

    @Test
    public void searchShowsTheAppsThatMatchTheKeyword() throws Exception {
        // Under a dark skin: the checked filters stand on the skin's colour.
        SkinManager.setSkin(RuntimeEnvironment.getApplication(), Skin.RU_YU);
        Activity search = program.run(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class), 1, () -> program.current().findViewById(R.id.search_bar) != null);
        ((SearchBarView) search.findViewById(R.id.search_bar)).setQueryText("puzzle", true);
        program.until(() -> shown("1 result found").getAsBoolean() && search.findViewById(R.id.downloadButton_listItemAppSearch_downloadButton) != null, "the search's result");
        String text = program.show(search);
        // Only Puzzle Garden of the stand-in's apps matches.
        assertTrue(text, text.contains("1 result found"));
        // The count stands on the bar over the top of the list, not under it.
        ListView results = search.findViewById(R.id.lv_search_result);
        assertTrue(ScreenViews.whereShown(search, ScreenViews.assertReads(search, "1 result found"))[1] < ScreenViews.whereShown(search, results)[1] + results.getHeight() / 2);
        // The filters wait in the bar's panel; its icon opens it, checked as the search was made.
        assertEquals(null, find(search.getWindow().getDecorView(), "All types"));
        View download = search.findViewById(R.id.downloadButton_listItemAppSearch_downloadButton);
        int[] at = new int[2];
        download.getLocationInWindow(at);
        int shown = shot(search).getPixel(at[0] + download.getWidth() / 2, at[1] + 4);
        ScreenViews.tap(search, search.findViewById(R.id.filter_click_area));
        assertTrue(((RadioButton) ScreenViews.assertReads(search, "All types")).isChecked());
        // The opened panel has a ground: the result's button under it no longer shows.
        assertTrue(shown != shot(search).getPixel(at[0] + download.getWidth() / 2, at[1] + 4));
        // Each group shows one check, the one the results were made with.
        ScreenViews.tap(search, ScreenViews.assertReads(search, "Games"));
        program.until(() -> !search.findViewById(R.id.hint_resultSearch_hint).isShown() && !shown("All types").getAsBoolean()
                && shown("1 result found").getAsBoolean(), "the games' search");
        ScreenViews.tap(search, search.findViewById(R.id.bar_overlay_search_filter).findViewById(R.id.filter_click_area));
        assertTrue(((RadioButton) ScreenViews.assertReads(search, "Games")).isChecked());
        assertFalse(((RadioButton) ScreenViews.assertReads(search, "All types")).isChecked());
        ScreenViews.tap(search, ScreenViews.assertReads(search, "All types"));
        program.until(() -> !search.findViewById(R.id.hint_resultSearch_hint).isShown() && !shown("All types").getAsBoolean()
                && shown("1 result found").getAsBoolean(), "the search of all types");
        // Tapped, the result opens the app's detail by its id and package.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            if (results.getAdapter().getItem(i) instanceof AppInfo) {
                results.getAdapter().getView(i, null, results).performClick();
            }
        }
        Intent detail = program.settle(search, ProgramStart.BOUND_MILLIS);
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.puzzlegarden", detail.getStringExtra("KEY_REQUEST_PACKAGE_NAME"));

        // The type switch beside the bar offers apps and app sets; app sets search the same word again.
        ScreenViews.tap(search, ScreenViews.assertReads(search, "Apps"));
        tapInPopup(find(((SearchActivity) search).typePopup.getContentView(), "App sets"));
        ScreenViews.assertReads(search, "App sets");
        View set = waitFor(program, search, "Puzzle nights");
        assertEquals(null, find(search.getWindow().getDecorView(), search.getString(R.string.tips_searchReusltEmpty_noAppsetTitle)));
        // The set of two apps shows a placeholder in its third icon slot.
        ScreenViews.whereShown(search, ((View) set.getParent()).findViewById(R.id.view_appset_emptyIcon3));
        // Typed, the word suggests app sets under their count, which opens the whole list.
        ((SearchBarView) search.findViewById(R.id.search_bar)).setQueryText("nights", false);
        ScreenViews.tap(search, waitFor(program, search, "1 app set found"));
        waitFor(program, search, "1 app set");
    }

    @Test
    public void searchThatFindsNothingSaysSo() throws Exception {
        Activity search = program.run(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class), 1, () -> program.current().findViewById(R.id.search_bar) != null);
        ((SearchBarView) search.findViewById(R.id.search_bar)).setQueryText("zzz", true);
        waitFor(program, search, "Recommended apps");
        ScreenViews.assertReads(search, "No apps found");
        ScreenViews.assertReads(search, "Recommended apps");
        assertFalse(search.findViewById(R.id.tv_search_result_tips).isShown());
        // An app set search for the same word says so at the top of the page, under no blank band.
        ScreenViews.tap(search, ScreenViews.assertReads(search, "Apps"));
        tapInPopup(find(((SearchActivity) search).typePopup.getContentView(), "App sets"));
        waitFor(program, search, "No app sets found");
        ScreenViews.until(program, search, () -> !search.findViewById(R.id.hint_resultSearch_appSet_hint).isShown(), "loading shown");
        int[] bar = ScreenViews.whereShown(search, search.findViewById(R.id.search_bar));
        assertTrue(ScreenViews.whereShown(search, ScreenViews.assertReads(search, "No app sets found"))[1] < bar[1] + 100);
        // Typed, the word that matches no set leaves the suggestions' title reading as a title once the search is done.
        ((SearchBarView) search.findViewById(R.id.search_bar)).setQueryText("qqq", false);
        ScreenViews.until(program, search, () -> search.findViewById(R.id.listView_search_appset_progress) != null
                && ((ListView) search.findViewById(R.id.listView_search_appset_progress)).getAdapter() != null, "suggestions not shown");
        android.widget.TextView title = search.findViewById(R.id.search_appset_progress_title);
        ScreenViews.assertReads(search, title, title.getCurrentTextColor());
        assertEquals("App sets", title.getText().toString());
    }

    private static Bitmap shot(Activity screen) {
        View window = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        return shot;
    }

    /** Taps the view as a finger does in the popup window that shows it. */
    private static void tapInPopup(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void searchSuggestionOpensTheAppDetailByIdAndPackage() throws Exception {
        Activity search = program.run(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class), 1, () -> program.current().findViewById(R.id.search_bar) != null);
        // Typing without submitting shows the suggested apps.
        ((SearchBarView) search.findViewById(R.id.search_bar)).setQueryText("puzzle", false);
        program.until(() -> search.findViewById(R.id.layout_listItemAppSearch_appContent) != null, "the suggested apps");
        String text = program.show(search);
        View app = search.findViewById(R.id.layout_listItemAppSearch_appContent);
        assertNotNull(text, app);
        app.performClick();
        Intent detail = program.settle(search, ProgramStart.BOUND_MILLIS);
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(103, detail.getIntExtra("KEY_REQUEST_APP_ID", 0));
        assertEquals("com.example.puzzlegarden", detail.getStringExtra("KEY_REQUEST_PACKAGE_NAME"));
    }
}
