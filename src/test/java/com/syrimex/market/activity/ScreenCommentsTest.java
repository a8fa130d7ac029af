/*
 * Drives the market's people-and-content screens under Robolectric against a program served
 * locally, signed in as alice before every test. Each test opens a screen in one of three ways: a
 * jump link, an explicit intent carrying the extras the screen reads, or an activity captured from
 * the application shadow. It hands that screen to program.run with a screen count and a condition,
 * then waits for text or a view to appear. Results from chooser, dialog or album activities are
 * passed back to the composer by hand with receiveResult. The tests that run in night mode draw
 * views into bitmaps and check colour contrast.
 */
package com.syrimex.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.theme.FeatureSwitch;
import com.syrimex.market.fragment.AppNewsListFragment;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.NetReply;
import com.syrimex.market.net.request.AccountLoginRequest;
import com.syrimex.market.net.response.AccountLoginParser;
import com.syrimex.market.start.ProgramStart;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/** People and content, signed in as alice: news lists, comment lists, replies, activities, praise. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ScreenCommentsTest {
    /**
     * JUnit builds a new test object for each test, so each test gets its own program; setUp
     * starts it serving and tearDown stops it.
     */
    private final ProgramStart program = new ProgramStart(false);
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Serving starts before the login request below, so the request runs with the program
        // already up.
        program.serve();
        // Signed in as LoginFragment does on success.
        NetReply<AccountLoginParser> reply = new NetReply<AccountLoginParser>();
        // commit2 fills reply; its data then goes to onLoginSuccess together with the user name,
        // so every test starts with alice's account stored.
        new AccountLoginRequest(context, "alice", "alice123", reply).commit2();
        AccountManager.onLoginSuccess(context, reply.get().data, "alice");
    }

    @After
    public void tearDown() {
        program.stop();
    }

    /**
     * These helpers forward to ScreenViews; the waiting ones also pass the shared program, along
     * with the screen, condition and label.
     */
    private static String toast() {
        return ScreenViews.toast();
    }

    private static View find(View root, String text) {
        return ScreenViews.find(root, text);
    }

    private void until(Activity screen, BooleanSupplier condition, String what) throws Exception {
        ScreenViews.until(program, screen, condition, what);
    }

    private View waitFor(Activity screen, String text) throws Exception {
        return ScreenViews.waitFor(program, screen, text);
    }

    /** The row (the parent with a click listener) that holds the text. */
    private View row(Activity screen, String text) throws Exception {
        // Walks up from the view holding the text until it reaches a view with a click listener.
        // For example, a title TextView inside a row layout that has the listener returns the
        // layout after one step. Some ancestor must have a listener, since the loop only stops
        // there.
        View row = waitFor(screen, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The newest screen shows a view with the text. */
    private BooleanSupplier shows(String text) {
        // The lambda is evaluated each time it is polled, and always against program.current(), so
        // it follows whichever screen is newest rather than the one first opened.
        return () -> find(program.current().getWindow().getDecorView(), text) != null;
    }

    /** The newest screen shows the view. */
    private BooleanSupplier shown(int id) {
        // The null check comes first because a screen that has not built the view yet returns null
        // from findViewById; isShown is only asked after that.
        return () -> program.current().findViewById(id) != null && program.current().findViewById(id).isShown();
    }

    /** Opens a jump link as the system does, then the pages it starts (up to screens), until the text shows. */
    private Activity link(String link, int screens, String text) throws Exception {
        return program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://" + link)), screens, shows(text));
    }

    @Test
    public void theNewsTabListsTheServersArticles() throws Exception {
        Activity main = link("newsList", 1, "Back up your phone in ten minutes：A step-by-step guide.");
        waitFor(main, "Back up your phone in ten minutes：A step-by-step guide.");
    }

    @Test
    public void anAppsNewsListsTheArticlesThatMentionIt() throws Exception {
        // As AppDetailActivity.onArticleMoreClick builds it: the title is the app's name, the argument its package.
        Activity page = program.run(FragmentContainerActivity.createIntent(context, "Star Runner",
                AppNewsListFragment.newInstance("com.example.starrunner")), 1,
                shows("Star Runner adds the Ice Moon：A frozen planet with slippery tracks."));
        waitFor(page, "Star Runner adds the Ice Moon：A frozen planet with slippery tracks.");
    }

    @Test
    public void myPostedNewsListsMyArticles() throws Exception {
        Activity page = link("myPostNewsList", 2, "Sky Racer opens reservations：Race planes in the clouds this winter.");
        waitFor(page, "Sky Racer opens reservations：Race planes in the clouds this winter.");
        waitFor(page, "Star Runner adds the Ice Moon：A frozen planet with slippery tracks.");
        // The list's footer leads to the news tab of the running home screen.
        waitFor(page, page.getString(R.string.text_userNewsFooter_viewMore)).performClick();
        assertEquals("newsList", program.settle(page, ProgramStart.BOUND_MILLIS).getData().getHost());
    }

    @Test
    public void aNewsArticlesCommentsShow() throws Exception {
        // Nothing in the app starts this page: opened with the extra its isValidIntent reads.
        Activity page = program.run(new Intent(context, NewsCommentListActivity.class).putExtra("PARAM_REQUIRED_INT_NEWS_ID", 1), 1,
                shows(context.getString(R.string.text_loadMore_end)));
        waitFor(page, "Waiting for the Ice Moon.");
        // One page holds them all: the list ends there instead of asking for more.
        waitFor(page, page.getString(R.string.text_loadMore_end));
    }

    @Test
    public void anAppSetsCommentsShow() throws Exception {
        // Nothing in the app starts this page: opened with the extra its isValidIntent reads.
        Activity page = program.run(new Intent(context, AppSetCommentListActivity.class).putExtra("PARAM_REQUIRED_INT_APP_SET_ID", 1), 1, shows("Useful set, thanks."));
        waitFor(page, "Useful set, thanks.");
    }

    @Test
    public void anAppsMoreCommentsBarOpensItsCommentList() throws Exception {
        // The bar shows for more than three comments: the stand-in starts again with two more on Star Runner.
        File data = java.nio.file.Files.createTempDirectory("marketstub-comments").toFile();
        data.deleteOnExit();
        for (File file : new File("stubs/server/data").listFiles()) {
            java.nio.file.Files.copy(file.toPath(), new File(data, file.getName()).toPath());
            new File(data, file.getName()).deleteOnExit();
        }
        File stored = new File(data, "comments.json");
        String list = new String(java.nio.file.Files.readAllBytes(stored.toPath()), "UTF-8").trim();
        // The stored list is a JSON array. Dropping its last character (the closing bracket) and
        // appending two objects plus a new bracket keeps it valid: [{…}] becomes [{…},{id 90},{id
        // 91}]. Both comments target app 101, the id the detail link below opens.
        java.nio.file.Files.write(stored.toPath(), (list.substring(0, list.length() - 1)
                + ",{\"id\":90,\"target\":\"app\",\"targetId\":101,\"userName\":\"carol\",\"time\":1764100000000,\"content\":\"Fun on the bus.\",\"up\":[]}"
                + ",{\"id\":91,\"target\":\"app\",\"targetId\":101,\"userName\":\"bob\",\"time\":1764100000001,\"content\":\"Short levels.\",\"up\":[]}]").getBytes("UTF-8"));
        // The program is stopped and served again while marketstub.data names the copy. The
        // property is cleared straight after serve so it does not stay set for the tests that
        // follow.
        program.stop();
        System.setProperty("marketstub.data", data.getPath());
        program.serve();
        System.clearProperty("marketstub.data");
        Activity detail = link("appDetail?id=101", 1, "More comments");
        row(detail, "More comments").performClick();
        // The tap starts the comment list through the application; the captured intent is then run
        // as the second screen.
        Activity comments = program.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 2,
                shows("Great game, the new planet is beautiful."));
        assertEquals(AppCommentListActivity.class, comments.getClass());
        waitFor(comments, "Great game, the new planet is beautiful.");
    }

    @Test
    public void anAppsActivityOpensWithItsComments() throws Exception {
        // ActListActivity shows one app's activities when given its package (no link sets it).
        Activity list = program.run(new Intent(context, ActListActivity.class).putExtra("packageName", "com.example.starrunner"), 1,
                shows("Post your best Star Runner run"));
        row(list, "Post your best Star Runner run").performClick();
        // Clicking the activity's row starts its detail page, which is captured from the
        // application and run as the second screen.
        Activity act = program.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 2, shows("Three gift codes"));
        waitFor(act, "Three gift codes");
        // The comments follow the activity's header, below the fold.
        ListView comments = (ListView) act.findViewById(R.id.list_actDetail_content);
        // Selecting the last row scrolls the list, so the comment rows at its end get laid out and
        // can be found.
        comments.setSelection(comments.getCount() - 1);
        waitFor(act, "My best run: 12 km!");
    }

    @Test
    public void aCommentOnAnActivityWithoutAnImageShowsTheAppsMessage() throws Exception {
        // Nothing in the app starts the composer: opened with the extras its checkIntent reads.
        Intent post = new Intent(context, PostCommentActivity.class).putExtra("type", 263)
                .putExtra("PARAM_OPTIONAL_INT_ACT_ID", 1).putExtra("PARAM_OPTIONAL_INT_APP_ID", 101)
                .putExtra("PARAM_OPTIONAL_STRING_APP_PACKAGE_NAME", "com.example.starrunner")
                .putExtra("PARAM_OPTIONAL_STRING_APP_NAME", "Star Runner");
        // The wait ends once the post button is shown, which means the composer has accepted the
        // extras it was given.
        Activity composer = program.run(post, 1, shown(R.id.image_postCommentActivity_post));
        ((EditText) composer.findViewById(R.id.edit_postCommentActivity_content)).setText("My run: 14 km on the Ice Moon.");
        ScreenViews.tap(composer, composer.findViewById(R.id.image_postCommentActivity_post));
        // The wait passes only when the toast equals the message asking for an image; the composer
        // must also still be open afterwards.
        until(composer, () -> composer.getString(R.string.reply_comment_act_must_upload_image).equals(toast()), "no image warning");
        assertFalse(composer.isFinishing());
    }

    @Test
    public void aCommentOnAnAppOffersAGroupOnceAndThenShowsInMySentComments() throws Exception {
        // These are the same app extras as the activity comment above, but without an activity id
        // and with a different type.
        Intent post = new Intent(context, PostCommentActivity.class).putExtra("type", 259)
                .putExtra("PARAM_OPTIONAL_INT_APP_ID", 101)
                .putExtra("PARAM_OPTIONAL_STRING_APP_PACKAGE_NAME", "com.example.starrunner")
                .putExtra("PARAM_OPTIONAL_STRING_APP_NAME", "Star Runner");
        Activity composer = program.run(post, 1, shown(R.id.image_postCommentActivity_post));
        ((EditText) composer.findViewById(R.id.edit_postCommentActivity_content)).setText("Runs smoothly on my old phone.");
        ScreenViews.tap(composer, composer.findViewById(R.id.image_postCommentActivity_post));
        // The first app comment asks whether to share it to a group; skipping sends it as it is.
        Intent ask = shadowOf(composer).getNextStartedActivityForResult().intent;
        Activity dialog = program.run(ask, 2, shown(R.id.button_dialog_cancel));
        ScreenViews.tap(dialog, dialog.findViewById(R.id.button_dialog_cancel));
        // After cancel, the dialog's result code and intent are handed to the composer by hand
        // with receiveResult; the composer is only expected to finish after this.
        shadowOf(composer).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        until(composer, composer::isFinishing, "the composer stays open");

        // The sent comment must then appear in the list the mySendCommentList link opens, counted
        // as the fourth screen.
        link("mySendCommentList", 4, "Runs smoothly on my old phone.");
    }

    @Test
    public void praiseListsShowWhatIGaveAndGot() throws Exception {
        // As the myReceivePraiseList and mySendPraiseList links open them.
        Activity got = program.run(FragmentContainerActivity.createIntent(context, context.getString(R.string.title_upComment_receive),
                UserPraiseListFragment.newInstance("alice", false)), 1, shows("Great game, the new planet is beautiful."));
        // The false argument goes with the received-praise title, and true further down with the
        // sent-praise title.
        waitFor(got, "Great game, the new planet is beautiful.");
        // A post that one person liked counts them as one.
        ScreenViews.assertReads(got, "Bob liked this (1 in all)");
        Activity gave = program.run(FragmentContainerActivity.createIntent(context, context.getString(R.string.title_upComment_send),
                UserPraiseListFragment.newInstance("alice", true)), 2, shows("I keep all my lists here."));
        waitFor(gave, "I keep all my lists here.");
        // A reply I liked (the oldest, at the list's end) opens its thread at the root comment.
        ListView liked = (ListView) gave.findViewById(R.id.list_listFragment_content);
        // The liked reply is the oldest, so the list is scrolled to its last row before the row is
        // looked up.
        liked.setSelection(liked.getCount() - 1);
        row(gave, "Agreed!").performClick();
        // The click starts the thread through the application; that intent is run as the third
        // screen and must be a CommentDetailActivity.
        Activity thread = program.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 3, shows("1 comment"));
        assertEquals(CommentDetailActivity.class, thread.getClass());
        waitFor(thread, "Great game, the new planet is beautiful.");
        // Its one reply is counted as one.
        ScreenViews.assertReads(thread, "1 comment");
    }

    @Test
    public void mySentCommentsOpenOnTheTabTheLinkNamesAndSwitchTabs() throws Exception {
        // With tab=square the page opens on that tab, so the other tab's comment is absent until
        // the amazing radio is tapped, after which the reverse holds.
        Activity page = link("mySendCommentList?tab=square", 2, "Best puzzle of the year?");
        waitFor(page, "Best puzzle of the year?");
        assertNull(find(page.getWindow().getDecorView(), "Great game, the new planet is beautiful."));
        ScreenViews.tap(page, page.findViewById(R.id.radio_postedCommentFragment_amazing));
        waitFor(page, "Great game, the new planet is beautiful.");
        assertNull(find(page.getWindow().getDecorView(), "Best puzzle of the year?"));
    }

    @Test
    public void aSetsFavouritePeopleShowAndOfflineTheReloadButtonFetchesThem() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // The current network info is kept so it can be restored; setting null makes the page load
        // with no network and show its reload button.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        // Nothing in the app starts this page: opened with the set its onCreate reads.
        AppSet set = new AppSet();
        // Only appSetId is set on the set passed as the "appset" extra.
        set.appSetId = 1;
        Activity page = program.run(new Intent(context, AppSetFavoritePersonListActivity.class).putExtra("appset", set), 1, shows(context.getString(R.string.button_reload)));
        View reload = waitFor(page, page.getString(R.string.button_reload));
        // The network comes back before the click, so the reload can fetch the list and Bob
        // appears.
        network.setActiveNetworkInfo(online);
        reload.performClick();
        waitFor(page, "Bob");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void atNightAnAppInItsOwnColoursSaysItHasNoCommentsInItsColours() throws Exception {
        // Dragon Cards keeps its light ground at night; its empty comment section says so in the page's words colour.
        FeatureSwitch.setNightMode(context, Configuration.UI_MODE_NIGHT_YES);
        // Night mode is on only while the detail page is created, then switched back off.
        Activity page = link("appDetail?id=105", 1, "No comments yet");
        FeatureSwitch.setNightMode(context, Configuration.UI_MODE_NIGHT_NO);
        TextView words = (TextView) waitFor(page, "No comments yet");
        // The box above the words, as drawn, reads on the page's ground; so do the words, drawn in the same colour.
        int[] at = ScreenViews.whereShown(page, words);
        int[] box = new int[2];
        words.getLocationInWindow(box);
        Bitmap shot = Bitmap.createBitmap(page.getWindow().getDecorView().getWidth(), page.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
        page.getWindow().getDecorView().draw(new Canvas(shot));
        // For example, top 400, padding 8 and a drawable 48 high give y = 400 + 8 + 24 = 432. The
        // colour sampled there from the drawn window is what assertReads checks the words against.
        ScreenViews.assertReads(page, words, shot.getPixel(at[0], box[1] + words.getPaddingTop() + words.getCompoundDrawables()[1].getBounds().height() / 2));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void atNightTheComposersRemoveMarkReadsAndTakesTheSetOff() throws Exception {
        FeatureSwitch.setNightMode(context, Configuration.UI_MODE_NIGHT_YES);
        // The composer is created in night mode with the group extras, and the switch is turned
        // back off once it shows.
        Activity composer = program.run(new Intent(context, PostCommentActivity.class).putExtra("type", 262).putExtra("PARAM_OPTIONAL_INT_GROUP_ID", 1), 1,
                shown(R.id.image_postCommentActivity_post));
        FeatureSwitch.setNightMode(context, Configuration.UI_MODE_NIGHT_NO);
        ScreenViews.tap(composer, composer.findViewById(R.id.layout_postCommentActivity_addAppSet));
        // Tapping the add-set area starts a chooser for a result. The chooser is run, a set is
        // selected, and its result is handed back to the composer by hand.
        Intent choose = shadowOf(composer).getNextStartedActivityForResult().intent;
        Activity chooser = program.run(choose, 2, shows("Tools we like"));
        ScreenViews.tap(chooser, row(chooser, "Tools we like").findViewById(R.id.operation_sppset_selected));
        shadowOf(composer).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        View remove = composer.findViewById(R.id.image_postCommentActivity_removeAddedAppSet);
        // Contrast is checked while the added set is still shown; the tap after it must hide the
        // added-set layout.
        assertCrossReads(composer, remove);
        ScreenViews.tap(composer, remove);
        assertFalse(composer.findViewById(R.id.layout_postCommentActivity_addedAppSet).isShown());
    }

    /** The remove mark's white cross (its middle) reads against its square (a corner), as drawn. */
    private static void assertCrossReads(Activity screen, View remove) {
        ScreenViews.whereShown(screen, remove);
        Bitmap shot = Bitmap.createBitmap(remove.getWidth(), remove.getHeight(), Bitmap.Config.ARGB_8888);
        remove.draw(new Canvas(shot));
        // The middle pixel samples the cross, and pixel (1, 1) samples a corner of the square.
        int cross = shot.getPixel(remove.getWidth() / 2, remove.getHeight() / 2), square = shot.getPixel(1, 1);
        // This is the ratio of relative luminances with 0.05 added to each, cross over square. A
        // white cross (1.0) on a square of 0.2 gives 1.05 / 0.25 = 4.2 and passes. Because the
        // cross is the numerator, a cross darker than its square gives a ratio below 1 and fails.
        float ratio = (Color.luminance(cross) + 0.05f) / (Color.luminance(square) + 0.05f);
        // On failure, the message shows both colours as eight-digit ARGB hex.
        assertTrue(String.format("#%08X on #%08X", cross, square), ratio >= 3);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedPicturesRemoveMarkReadsAndTakesItOff() throws Exception {
        Activity composer = program.run(new Intent(context, PostCommentActivity.class).putExtra("type", 262).putExtra("PARAM_OPTIONAL_INT_GROUP_ID", 1), 1,
                shown(R.id.image_postCommentActivity_post));
        ScreenViews.tap(composer, composer.findViewById(R.id.layout_postCommentActivity_addImage));
        Intent album = shadowOf(composer).getNextStartedActivityForResult().intent;
        File picture = new File(context.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 64×64 PNG, fully transparent because a new ARGB_8888 bitmap starts at zero, is
            // written to the cache directory to serve as the picked picture.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The album hands back the picked picture (FeatureImagePickerTest goes through its folders), which uploads at once.
        shadowOf(composer).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra(ImagePickerActivity.RETURN_MULTIPLE_CHOICE_STRING_ARRAY_IMAGE_PATH, new String[] {picture.getPath()}));
        ViewGroup pictures = (ViewGroup) composer.findViewById(R.id.recycler_postCommentActivity_addedImage);
        // The first child is the picked picture; the wait needs more than one child and that
        // picture's status text hidden before the remove mark is tested.
        until(composer, () -> pictures.getChildCount() > 1 && !pictures.getChildAt(0).findViewById(R.id.text_commentImageView_status).isShown(), "the picture uploaded");
        View remove = pictures.getChildAt(0).findViewById(R.id.image_commentImageView_cancel);
        assertCrossReads(composer, remove);
        ScreenViews.tap(composer, remove);
        // With its only picture removed, the test expects the whole image-and-app area to be
        // hidden.
        assertFalse(composer.findViewById(R.id.layout_postCommentActivity_imageAndApp).isShown());
    }
}
