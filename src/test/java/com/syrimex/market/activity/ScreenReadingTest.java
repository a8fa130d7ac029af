package com.syrimex.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.AppDirs;
import com.syrimex.market.BaseActivity2;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.feature.image.ImageConfigManager;
import com.syrimex.market.fragment.SoftwareBoutiqueFragment;
import com.syrimex.market.model.MessageItem;
import com.syrimex.market.net.ApiUrls;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.evdanor.sketch.Sketch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Books and novels, image viewing and choosing, gifts, tool pages and help pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenReadingTest {
    /**
     * Shared by every helper and test; run's second argument is 1 for the first screen a test
     * opens, 2 for one that screen starts and 3 for the next.
     */
    private final ProgramStart program = new ProgramStart(false);
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The Robolectric application, used to build explicit intents and read strings before any
        // screen exists.
        context = RuntimeEnvironment.getApplication();
        program.serve();
    }

    @After
    public void tearDown() {
        program.stop();
    }

    private static String toast() {
        return ScreenViews.toast();
    }

    private static View find(View root, String text) {
        return ScreenViews.find(root, text);
    }

    /**
     * what describes the failure in the tests' own words, such as "no banners" or "not saved".
     */
    private void until(Activity screen, BooleanSupplier condition, String what) throws Exception {
        ScreenViews.until(program, screen, condition, what);
    }

    private View waitFor(Activity screen, String text) throws Exception {
        return ScreenViews.waitFor(program, screen, text);
    }

    /** The row (the clickable parent) that holds the text. */
    private View row(Activity screen, String text) throws Exception {
        // The text must sit inside a clickable ancestor: the climb stops at the first clickable
        // view, and above the window's root view the parent is no longer a View, so the cast would
        // fail.
        View row = waitFor(screen, text);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Whether a shown view's text on the newest screen holds the text. */
    private BooleanSupplier shows(String text) {
        // program.current() is read each time the supplier runs, not when it is made, so it can
        // serve as run's readiness condition before the new screen exists.
        return () -> holds(program.current().getWindow().getDecorView(), text);
    }

    private static boolean holds(View view, String text) {
        // A TextView, including a Button or EditText, counts only while shown and matches on a
        // substring, so "Comic" also matches "Comic Shelf"; hidden text never matches.
        if (view instanceof TextView) {
            return view.isShown() && ((TextView) view).getText().toString().contains(text);
        }
        // The instanceof test sits in the loop condition, so a view that is neither a TextView nor
        // a ViewGroup skips the loop and gives false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Fails unless the see-through bar's white title, back mark and download mark read on what the page draws behind them. */
    private static void assertBarReads(Activity page) {
        // The page must be a BaseActivity2, or the cast fails.
        SimpleToolbar bar = ((BaseActivity2) page).getToolbar();
        // The title is checked against its own current colour; the back mark and the first menu
        // mark are checked against white.
        ScreenViews.assertReads(page, bar.getTitleTextView(), bar.getTitleTextView().getCurrentTextColor());
        ScreenViews.assertReads(page, bar.getBackImageView(), Color.WHITE);
        ScreenViews.assertReads(page, ((ViewGroup) bar.findViewById(R.id.stb_linear_simpleToolbar_menus)).getChildAt(0), Color.WHITE);
    }

    private Intent started() {
        // Each call takes the oldest start the shadow application has recorded and removes it, so
        // a test calls this once per start it expects; with none left, Robolectric returns null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The novel page, the way the program opens it: nothing in the app starts it but its component. */
    private Activity novelPage() throws Exception {
        Activity novel = program.run(new Intent(context, NovelActivity.class), 1, shows("Comic Shelf"));
        waitFor(novel, "Comic Shelf");
        return novel;
    }

    @Test
    public void theNovelPageShowsItsBooksAndOpensABooksDetail() throws Exception {
        Activity novel = novelPage();
        // The selected books' row names each book's category, and a book opens by id and package.
        ListView list = novel.findViewById(R.id.list_listFragment_content);
        // A ListView only lays out rows near the visible part, so selecting the third row brings
        // the selected-books row into being before book_item0 is looked up.
        list.setSelection(2);
        until(novel, () -> novel.findViewById(R.id.book_item0) != null, "no selected books");
        View selected = novel.findViewById(R.id.book_item0);
        assertEquals("Books", ((TextView) selected.findViewById(R.id.list_book_item_category_0)).getText().toString());
        selected.performClick();
        Intent detail = started();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 205 and the package name come from the book row the server supplied for this list.
        assertEquals(205, detail.getIntExtra("KEY_REQUEST_APP_ID", 0));
        assertEquals("com.example.storyreader", detail.getStringExtra("KEY_REQUEST_PACKAGE_NAME"));
    }

    @Test
    public void theFreeBooksLinkListsTheFreeBooks() throws Exception {
        Activity novel = novelPage();
        waitFor(novel, novel.getString(R.string.title_books_recommend)).performClick();
        // The intent the link just started is replayed here as the second screen.
        Activity books = program.run(started(), 2, shows("Poem a Day"));
        waitFor(books, books.getString(R.string.title_books_recommend));
        waitFor(books, "Poem a Day");
        row(books, "Comic Shelf").performClick();
        assertEquals("com.example.comicshelf", started().getStringExtra("KEY_REQUEST_PACKAGE_NAME"));
    }

    @Test
    public void bookCategoriesShowUnderTheirGroupAndOpenTheirBooks() throws Exception {
        Activity novel = novelPage();
        waitFor(novel, novel.getString(R.string.title_bookCategory)).performClick();
        Activity categories = program.run(started(), 2, shows("Comic"));
        waitFor(categories, "Novel");
        waitFor(categories, "Comic");
        row(categories, "Romance").performClick();
        Intent books = started();
        // The Romance category's list id, 242, is passed as an int extra to the book list opened
        // next.
        assertEquals(242, books.getIntExtra("list_id", 0));
        Activity list = program.run(books, 3, shows("Story Reader"));
        waitFor(list, "Romance");
        waitFor(list, "Story Reader");
    }

    @Test
    public void theHistoryLinkListsTheBannersWhichOpenTheirLinks() throws Exception {
        Activity novel = novelPage();
        ListView rows = novel.findViewById(R.id.list_listFragment_content);
        // The history link is in the last row, which is laid out only after the list scrolls to
        // it.
        rows.setSelection(rows.getCount() - 1);
        waitFor(novel, novel.getString(R.string.title_books_history)).performClick();
        Intent historyIntent = started();
        assertEquals(NovelRecommendHistoryActivity.class.getName(), historyIntent.getComponent().getClassName());
        Activity history = program.run(historyIntent, 2, shows(context.getString(R.string.title_books_history)));
        waitFor(history, history.getString(R.string.title_books_history));
        ListView list = history.findViewById(R.id.list_darkListActivity_content);
        until(history, () -> list.getChildCount() > 0, "no banners");
        list.getChildAt(0).findViewById(R.id.book_item_img).performClick();
        // The banner's link goes to the app's jump receiver, marked as coming from the book pages.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The click sends a broadcast and starts no activity, so the newest recorded broadcast
        // carries the banner's link.
        String link = sent.get(sent.size() - 1).getStringExtra("PARAM_REQUIRED_STRING_JUMP_URI");
        assertTrue(link, link.startsWith("syrimexmarket://") && link.endsWith("from_page=book_free"));
    }

    @Test
    public void aScreenshotOfTheAppDetailOpensTheViewerWhichSavesIt() throws Exception {
        // The detail page comes from a link, so the condition reads program.current() to find the
        // screenshot view.
        Activity detail = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://appDetail?id=101")), 1,
                () -> program.current().findViewById(R.id.networkImage_appDetail_screenShort) != null);
        until(detail, () -> detail.findViewById(R.id.networkImage_appDetail_screenShort) != null, "no screenshots");
        detail.findViewById(R.id.networkImage_appDetail_screenShort).performClick();
        Intent viewerIntent = started();
        assertEquals(ImageViewerActivity.class.getName(), viewerIntent.getComponent().getClassName());
        // Ready once the progress view exists and is hidden, which holds after a load or after a
        // failure; the retry-button check below tells the two apart.
        BaseActivity2 viewer = (BaseActivity2) program.run(viewerIntent, 2, () -> program.current().findViewById(R.id.progress_imageFragment) != null
                && !program.current().findViewById(R.id.progress_imageFragment).isShown());
        String[] urls = viewerIntent.getStringArrayExtra("PARAM_REQUIRED_STRING_ARRAY_IMAGE_URL");
        // The title counts pages: the first of, say, 3 screenshot URLs reads "1/3".
        assertEquals("1/" + urls.length, viewer.getTitle().toString());
        until(viewer, () -> !viewer.findViewById(R.id.progress_imageFragment).isShown(), "the screenshot does not load");
        assertFalse(viewer.findViewById(R.id.text_imageFragment_retryButton).isShown());
        ViewGroup menus = (ViewGroup) viewer.getToolbar().findViewById(R.id.stb_linear_simpleToolbar_menus);
        // The second menu turns the shown image a quarter further.
        SelroVanImageView image = viewer.findViewById(R.id.image_imageFragment);
        int degrees = image.getImageZoomer().rotateDegrees;
        menus.getChildAt(1).performClick();
        // The modulo wraps a full turn, for example 270 becomes (270 + 90) % 360 = 0.
        assertEquals((degrees + 90) % 360, image.getImageZoomer().rotateDegrees);

        menus.getChildAt(0).performClick();
        File dir = AppDirs.getImageSaveDir(viewer);
        // toast() is null until a toast appears; the expected text embeds the save directory's
        // path.
        until(viewer, () -> toast() != null && toast().equals(viewer.getString(R.string.toast_imageViewer_save_success, dir.getPath())), "not saved");
        File[] saved = dir.listFiles();
        // Exactly one file is expected, so the save directory is taken to start each test empty.
        assertEquals(1, saved.length);
        // The copy is the screenshot the server serves.
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, so outWidth is positive only if the saved file
        // decodes as an image.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), size);
        assertTrue(size.outWidth > 0);
    }

    @Test
    public void posterChooserReturnsTheTappedScreenshot() throws Exception {
        // Nothing in the app starts the chooser: opened with the app id it reads.
        Intent intent = new Intent(context, PosterImageChooserActivity.class).putExtra("PARAM_REQUIRED_INT_APP_ID", 101);
        // At least two grid children must exist, because the second one, index 1, is tapped.
        Activity chooser = program.run(intent, 1, () -> program.current().findViewById(R.id.recycler_recyclerActivity_content) != null
                && ((RecyclerView) program.current().findViewById(R.id.recycler_recyclerActivity_content)).getChildCount() > 1);
        RecyclerView grid = chooser.findViewById(R.id.recycler_recyclerActivity_content);
        grid.getChildAt(1).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // A tapped screenshot comes back as its http URL to a .png file.
        String uri = shadowOf(chooser).getResultIntent().getStringExtra("RETURN_STRING_IMAGE_URI");
        assertTrue(uri, uri.startsWith("http://") && uri.endsWith(".png"));
    }

    @Test
    public void posterChooserHandsBackAPictureFromTheAlbum() throws Exception {
        Intent intent = new Intent(context, PosterImageChooserActivity.class).putExtra("PARAM_REQUIRED_INT_APP_ID", 101);
        Activity chooser = program.run(intent, 1, () -> program.current().findViewById(R.id.recycler_recyclerActivity_content) != null
                && ((RecyclerView) program.current().findViewById(R.id.recycler_recyclerActivity_content)).getAdapter() != null);
        RecyclerView grid = chooser.findViewById(R.id.recycler_recyclerActivity_content);
        // The album row is the grid's last item, so scrolling there lays it out before row()
        // searches for its text.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        row(chooser, chooser.getString(R.string.arr_account_center_from_album)).performClick();
        Intent picker = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        // Robolectric delivers this result to the chooser's onActivityResult as though the picker
        // had returned it.
        shadowOf(chooser).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(ImagePickerActivity.RETURN_SINGLE_CHOICE_STRING_IMAGE_PATH, "/sdcard/DCIM/cat.jpg"));
        assertTrue(chooser.isFinishing());
        // The album path is passed back exactly as the picker returned it, under the same extra
        // the screenshot tap uses.
        assertEquals("/sdcard/DCIM/cat.jpg", shadowOf(chooser).getResultIntent().getStringExtra("RETURN_STRING_IMAGE_URI"));
    }

    @Test
    public void theUninstallPagesToolOpensItsDisplayPageWhoseBarReadsOnItsPicture() throws Exception {
        Activity uninstall = program.run(new Intent(context, AppUninstallActivity.class), 1, shows("Keep your files"));
        row(uninstall, "Keep your files").performClick();
        Intent display = started();
        assertEquals(ToolsChangeDisplayActivity.class.getName(), display.getComponent().getClassName());
        Activity page = program.run(display, 2, shows("File Keeper"));
        waitFor(page, "Back up before you uninstall.");
        waitFor(page, "File Keeper");
        // The size is the APK size the server gave.
        MessageItem tool = display.getParcelableExtra("detail");
        assertTrue(tool.appInfo.sizeBytes > 0);
        // Formatter.formatFileSize turns the byte count into the localized short form, such as
        // "2.00 MB", and the page must show that exact text.
        waitFor(page, Formatter.formatFileSize(page, tool.appInfo.sizeBytes));
        // The server's light picture under the see-through bar is dimmed.
        ImageView picture = page.findViewById(R.id.image_appToolsDisplay_Detail);
        // The contrast check compares against what is drawn, so it waits until the picture has
        // loaded as a bitmap.
        until(page, () -> picture.getDrawable() instanceof BitmapDrawable, "no picture");
        assertBarReads(page);
    }

    @Test
    public void aListWithABannerShowsItDimmedUnderItsBarWithItsCaptionBelowTheBar() throws Exception {
        Activity page = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "syrimexmarket://showList?showPlace=feature&distinctId=11041&bannerDistinctId=11045&title=Banner")), 1, shows("Quick Notes"));
        ImageView banner = page.findViewById(R.id.image_bannerListItem_background);
        until(page, () -> banner.getDrawable() instanceof BitmapDrawable, "no banner");
        assertBarReads(page);
        int[] caption = new int[2];
        // getLocationInWindow fills {x, y}; the caption's top must lie at or below the bar's
        // bottom edge.
        page.findViewById(R.id.text_bannerLisItem_description).getLocationInWindow(caption);
        assertTrue("the caption stands in the bar at y=" + caption[1], caption[1] >= ((BaseActivity2) page).getToolbar().getBottom());
    }

    @Test
    public void aListWithABannerThatCouldNotLoadShowsItsAppsWhenPulled() throws Exception {
        // No network: the server's port is closed while the list loads.
        String server = ApiUrls.hostOverride;
        // Binding port 0 takes a free port, and try-with-resources closes it right away, so
        // requests to that port are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiUrls.hostOverride = "127.0.0.1:" + closed.getLocalPort();
        }
        Activity page = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "syrimexmarket://showList?showPlace=feature&distinctId=11041&bannerDistinctId=11045&title=Banner")), 1,
                shows(context.getString(R.string.button_reload)));
        // Restored after the reload button shows, so the refresh below reaches the server again.
        ApiUrls.hostOverride = server;
        // The pull runs the list's refresh, as SwipeRefreshLayout does.
        for (android.support.v4.app.Fragment list : ((ShowListActivity) page).getSupportFragmentManager().getFragments()) {
            if (list instanceof SoftwareBoutiqueFragment) {
                ((SoftwareBoutiqueFragment) list).onRefresh();
            }
        }
        waitFor(page, "Quick Notes");
    }

    @Test
    public void anActivitysBarReadsOnItsBannerWhileTheDataSaverHoldsPicturesBack() throws Exception {
        // As the data-traffic settings' large-picture switch does (SettingFlowlActivity): the banner keeps its light pause picture.
        PrefsHelper.putBoolean(context, null, "checkbox_load_large_image", false);
        ImageConfigManager.applyLoadSettings(context, Sketch.with(context).configuration);
        try {
            // setClass sends the link to ActContentActivity even if other components could handle
            // it.
            Activity act = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://actContent?id=1"))
                    .setClass(context, ActContentActivity.class), 1, shows("Three gift codes"));
            ImageView banner = act.findViewById(R.id.image_actBannerListItem_banner);
            until(act, () -> banner.getDrawable() instanceof BitmapDrawable, "no pause picture");
            assertBarReads(act);
        } finally {
            PrefsHelper.putBoolean(context, null, "checkbox_load_large_image", true);
            ImageConfigManager.applyLoadSettings(context, Sketch.with(context).configuration);
        }
    }

    @Test
    public void theHotGiftsPageListsTheHotGifts() throws Exception {
        // The zone is ready once its hot-gifts header shows; the header row then opens the full
        // hot list.
        Activity zone = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://giftZone?title=Gifts")), 1, shows(context.getString(R.string.title_giftDetail_hot)));
        // The zone shows three hot gifts; its header opens them all.
        row(zone, zone.getString(R.string.title_giftDetail_hot)).performClick();
        Activity more = program.run(started(), 2, shows("Three paper themes."));
        waitFor(more, more.getString(R.string.title_giftMore_hot));
        waitFor(more, "Ten seed bags.");
        waitFor(more, "Three paper themes.");
    }

    @Test
    public void myGiftsAskAStrangerToSignInFirst() throws Exception {
        Activity zone = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://giftZone?title=Gifts")), 1, shows(context.getString(R.string.my_gift)));
        row(zone, zone.getString(R.string.my_gift)).performClick();
        // A signed-out user starts sign-in for a result instead of the gift list.
        Intent login = shadowOf(zone).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Signed in, the zone goes on to the user's gifts.
        shadowOf(zone).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(MyGiftActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theInvitePageNamesTheHotspotAndTheAddressToOpen() throws Exception {
        // As InviteInstallActivity starts it (ZeroFlowInviteActivity.start) once the hotspot and the invite server are up.
        Activity invite = program.run(new Intent(context, ZeroFlowInviteActivity.class)
                .putExtra("ssid", "427").putExtra("url", "127.0.0.1:8090"), 1, shows("Open http://127.0.0.1:8090 in its browser"));
        // program.show returns the page's text, which the assertion messages print on failure.
        String text = program.show(invite);
        assertTrue(text, text.contains("hotspot whose name starts with 427"));
        assertTrue(text, text.contains("Open http://127.0.0.1:8090 in its browser"));
    }

    @Test
    public void theMountHelpPageShowsTheHelp() throws Exception {
        // As the install settings' row starts it (that row shows only with a second storage, which
        // the emulated device lacks).
        DataPackageMountHelpActivity.start(context);
        Activity help = program.run(started(), 1, shows(context.getString(R.string.text_dataPackageMountHelp_content)));
        waitFor(help, help.getString(R.string.text_dataPackageMountHelp_content));
    }
}
