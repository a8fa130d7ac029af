/*
 * Drives the market app's signed-in screens end to end under Robolectric: app sets, gifts, group
 * posts, the profile, collections, password change, messages and the user's own pages. Each test
 * starts its screens through the shared ProgramStart, waits on conditions over the newest screen's
 * views, then taps or clicks as a user would. Results that would go between screens are handed
 * across by hand with Robolectric's shadows (next started activity, receiveResult, result intent).
 * Each test runs against the state that program.serve() sets up in setUp and that program.stop()
 * ends in tearDown. Server state changed by one step, such as an added app or a posted comment, is
 * checked by a later screen or a direct request.
 */
package com.syrimex.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.theme.FeatureSwitch;
import com.syrimex.market.fragment.GroupCommentFragment;
import com.syrimex.market.fragment.UserInfoEditFragment;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.NetReply;
import com.syrimex.market.net.request.AccountLoginRequest;
import com.syrimex.market.net.request.CommentListRequest;
import com.syrimex.market.net.response.CommentListResponse;
import com.syrimex.market.net.response.AccountLoginParser;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.PasswordEditText;
import com.syrimex.market.widget.WordLimitHintEdit;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** People and content, signed in as alice: app sets, gifts, comments, profile, collections, password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenContentTest {
    /**
     * One ProgramStart per test instance, shared by every helper below; its run count argument
     * tracks how many screens the test expects to have opened so far.
     */
    private final ProgramStart program = new ProgramStart(false);
    /**
     * The Robolectric application, set in setUp before any intent or resource lookup uses it.
     */
    private Context context;

    /**
     * The server side must be up before the login request is sent, so serve() comes first.
     */
    @Before
    public void setUp() throws Exception {
        // Taken fresh for each test, since Robolectric makes a new application per test.
        context = RuntimeEnvironment.getApplication();
        program.serve();
        // Signed in as LoginFragment does on success.
        NetReply<AccountLoginParser> reply = new NetReply<AccountLoginParser>();
        // The reply is read right after commit2, and both the titles and the account data come
        // from it.
        new AccountLoginRequest(context, "alice", "alice123", reply).commit2();
        // Titles are stored before onLoginSuccess; the link-permission test later depends on the
        // titles held here.
        AccountManager.currentTitles = reply.get().data.titles;
        AccountManager.onLoginSuccess(context, reply.get().data, "alice");
    }

    /**
     * Stops what setUp served, so the next test starts from a fresh program.
     */
    @After
    public void tearDown() {
        program.stop();
    }

    /**
     * Thin delegates to ScreenViews, kept so the test bodies read short; each waiting helper
     * passes this test's program along.
     */
    private static String toast() {
        return ScreenViews.toast();
    }

    private static View find(View root, String text) {
        return ScreenViews.find(root, text);
    }

    /**
     * Repeats through the program until the condition holds; the message names what went wrong
     * when it never does.
     */
    private void until(Activity screen, BooleanSupplier condition, String what) throws Exception {
        ScreenViews.until(program, screen, condition, what);
    }

    /**
     * Returns the view that shows the text on the screen once it appears.
     */
    private View waitFor(Activity screen, String text) throws Exception {
        return ScreenViews.waitFor(program, screen, text);
    }

    /** The newest screen shows a view with the text. */
    private BooleanSupplier shows(String text) {
        // Looked up afresh on each call, so it follows whichever screen the program opened last.
        return () -> find(program.current().getWindow().getDecorView(), text) != null;
    }

    /** As shows, with no list hint over the page (a touch would go to the hint). */
    private BooleanSupplier listed(String text) {
        // Built on shows, so it also tracks the newest screen on every call.
        return () -> shows(text).getAsBoolean() && !ScreenViews.hintShown(program.current().getWindow().getDecorView());
    }

    /**
     * Compares with equals against the latest toast, so a null toast just keeps the wait going.
     */
    private void waitForToast(Activity screen, String text) throws Exception {
        until(screen, () -> text.equals(toast()), "no toast " + text);
    }

    /** The row (the clickable parent) that holds the text. */
    private View row(Activity screen, String text, boolean longClick) throws Exception {
        // Climbs from the text's view through its parents until one takes the wanted kind of
        // click. The text must sit inside such an ancestor, or the climb reaches a parent that is
        // not a View.
        View row = waitFor(screen, text);
        while (longClick ? !row.isLongClickable() : !row.isClickable()) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * The fixed 360 by 800 dp screen gives the layout checks below a known size.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void aNewAppSetOpensItsDetailAndShowsTheAppAddedToIt() throws Exception {
        // As UserAppSetListFragment.onCreateClick starts it.
        Activity create = program.run(new Intent(context, AppSetCreateActivity.class), 1,
                shows(context.getString(R.string.label_button_createAppset_confirm)));
        // The first tap with no name must give the empty-name toast; only after a title is typed
        // does the confirm lead to the set's detail page.
        View confirm = ScreenViews.assertReads(create, create.getString(R.string.label_button_createAppset_confirm));
        ScreenViews.tap(create, confirm);
        waitForToast(create, create.getString(R.string.toast_appSetCreate_name_empty));

        ((WordLimitHintEdit) create.findViewById(R.id.edit_createAppset_title)).setText("Racing picks");
        ScreenViews.tap(create, confirm);
        // The set is created on the server, and the intent the create screen starts next is the
        // one returned here.
        Intent created = program.settle(create, ProgramStart.BOUND_MILLIS);
        assertEquals(AppSetDetailActivity.class.getName(), created.getComponent().getClassName());

        // The owner's row on the new set's page opens the app chooser.
        Activity detail = program.run(created, 2, shows("Racing picks"));
        // This click starts the chooser for a result, so its intent is read back from the detail
        // screen's shadow.
        waitFor(detail, detail.getString(R.string.text_appsetAppManage_add)).performClick();
        Intent add = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The chooser counts as the third screen; it is ready once its search box exists.
        Activity chooser = program.run(add, 3, () -> program.current().findViewById(R.id.edittext_appChooseSearch_edit) != null);
        ((EditText) chooser.findViewById(R.id.edittext_appChooseSearch_edit)).setText("Quick Notes");
        ((View) waitFor(chooser, "Quick Notes").getParent()).findViewById(R.id.text_chooseAppItem_confirm).performClick();
        // The confirm mark sits in the same parent as the app's name, so the row is found from the
        // name's view.
        waitForToast(chooser, chooser.getString(R.string.toast_appSetChoose_add_success));
        // The server knows the app is in the set now.
        ((View) waitFor(chooser, "Quick Notes").getParent()).findViewById(R.id.text_chooseAppItem_confirm).performClick();
        // A second confirm on the same app yields the repeat toast, which shows the first add
        // reached the server.
        waitForToast(chooser, chooser.getString(R.string.toast_appSetChoose_app_add_repeat));

        // Back on the set's page, which reloads on the chooser's result.
        shadowOf(detail).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(detail, "Quick Notes");
    }

    @Test
    public void theOwnerRenamesASetFromItsDescriptionPage() throws Exception {
        // The deep link opens set 1's detail page directly, and the test waits until the set's
        // description is shown.
        Activity detail = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://appsetDetail?id=1")), 1,
                shows("Small apps that do one thing well."));
        find(detail.getWindow().getDecorView(), "Small apps that do one thing well.").performClick();
        // The description click starts the about page with a plain start, so the intent comes from
        // the application's shadow.
        Activity about = program.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 2,
                shows(context.getString(R.string.text_edit)));
        row(about, about.getString(R.string.text_edit), false).performClick();
        Intent editIntent = shadowOf(about).getNextStartedActivityForResult().intent;
        // The editor is started for a result from the about page, and that intent is kept so the
        // result can be handed back.
        Activity edit = program.run(editIntent, 3, shows(context.getString(R.string.menu_appSetInfoEdit_finish)));
        // An empty name is refused, as creating a set refuses it, and the editor stays open.
        ((WordLimitHintEdit) edit.findViewById(R.id.WordLimitHintEdit_appsetInfoEdite_name)).setText("");
        row(edit, edit.getString(R.string.menu_appSetInfoEdit_finish), false).performClick();
        // The refusal comes as a toast carrying the server's text, and the editor must not start
        // finishing.
        waitForToast(edit, "missing field name");
        assertFalse(edit.isFinishing());
        ((WordLimitHintEdit) edit.findViewById(R.id.WordLimitHintEdit_appsetInfoEdite_name)).setText("Small tools we like");
        // The name's line shows whole in its field.
        EditText name = (EditText) edit.findViewById(R.id.WordLimitHintEdit_appsetInfoEdite_name).findViewById(R.id.edittext_wordLimitEdit_edit);
        // Checks the name reads against its own text colour before the height check below.
        ScreenViews.assertReads(edit, name, name.getCurrentTextColor());
        // The laid-out text plus both paddings must fit the field's height, so no line is clipped
        // at top or bottom.
        assertTrue(name.getLayout().getHeight() + name.getTotalPaddingTop() + name.getTotalPaddingBottom() <= name.getHeight());
        row(edit, edit.getString(R.string.menu_appSetInfoEdit_finish), false).performClick();
        until(edit, edit::isFinishing, "the editor stays open");

        // The edited set goes back through the description page to the detail page.
        shadowOf(about).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(about.isFinishing());
        // The about page returns the whole edited set under the appset extra, so its name can be
        // checked without a request.
        AppSet edited = (AppSet) shadowOf(about).getResultIntent().getSerializableExtra("appset");
        assertEquals("Small tools we like", edited.name);
        // A fresh open of the same link, as the fourth screen, proves the new name is stored on
        // the server.
        program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://appsetDetail?id=1")), 4, shows("Small tools we like"));
    }

    @Test
    public void aGiftTakenFromTheGiftZoneShowsItsCodeAndIsListedInMyGifts() throws Exception {
        // The gift's game is installed, so the code is handed out at once.
        PackageInfo installed = new PackageInfo();
        // The shadow package manager is told the gift's game is present, so the detail page takes
        // the installed path.
        installed.packageName = "com.example.starrunner";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        installed.applicationInfo.sourceDir = context.getCacheDir() + "/starrunner.apk";
        shadowOf(context.getPackageManager()).installPackage(installed);

        // The gift zone opens from its deep link and is ready once the gift's text shows.
        Activity zone = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://giftZone?title=Gifts")), 1, shows("500 stars and a red suit."));
        row(zone, "500 stars and a red suit.", false).performClick();
        Activity detail = program.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 2,
                () -> shows("Star Runner starter pack").getAsBoolean() && shows(context.getString(R.string.text_giftDetail_buttonGet)).getAsBoolean()
                        && !ScreenViews.hintShown(program.current().getWindow().getDecorView()));
        ScreenViews.tap(detail, ScreenViews.assertReads(detail, detail.getString(R.string.text_giftDetail_buttonGet)));
        waitForToast(detail, detail.getString(R.string.toast_giftDetail_receive_success));
        program.show(detail);
        // The handed-out code is read from the detail screen and must not be empty before it is
        // looked for elsewhere.
        String code = ((TextView) detail.findViewById(R.id.activity_code)).getText().toString();
        assertTrue(code, code.length() > 0);
        ScreenViews.assertReads(detail, code);

        // A tap on the code in My gifts copies it and opens no gift page.
        Activity mine = program.run(new Intent(context, MyGiftActivity.class), 3, shows(code));
        ScreenViews.tap(mine, ScreenViews.assertReads(mine, code));
        // The copy toast embeds the code through a format string, so it is built with the same
        // arguments.
        waitForToast(mine, mine.getString(R.string.toast_copy_clipboard, code));
        android.content.ClipboardManager clip = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The primary clip's first item must hold exactly the code that was shown.
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        // No activity may have been started by the tap, so the code's row copies instead of
        // opening the gift.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aCommentPostedToAGroupShowsInTheGroupsList() throws Exception {
        // The group id extra ties the post to group 1.
        Intent post = new Intent(context, PostCommentActivity.class).putExtra("type", 262).putExtra("PARAM_OPTIONAL_INT_GROUP_ID", 1);
        // The composer is ready once its post button exists.
        Activity composer = program.run(post, 1, () -> program.current().findViewById(R.id.image_postCommentActivity_post) != null);
        EditText content = (EditText) composer.findViewById(R.id.edit_postCommentActivity_content);
        View send = composer.findViewById(R.id.image_postCommentActivity_post);
        // An empty or too short comment can't be sent: the post button stays off.
        assertFalse(send.isEnabled());
        content.setText("Nice");
        assertFalse(send.isEnabled());
        content.setText("Chess puzzles every morning keep me sharp.");
        assertTrue(send.isEnabled());
        ScreenViews.tap(composer, send);
        // The composer finishes after a successful post, so waiting for that means the post was
        // sent.
        until(composer, composer::isFinishing, "the composer stays open");

        // Opening the group from its link must show the new comment in the group's list.
        Activity group = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://groupDetail?id=1")), 2, shows("Chess puzzles every morning keep me sharp."));
    }

    /** Group 1's composer, opened as the group's post mark opens it, with the words typed. */
    private Activity groupComposer(String words) throws Exception {
        // The expected screen count is one more than the screens open now, so this helper works at
        // any point in a test.
        Intent post = new Intent(context, PostCommentActivity.class).putExtra("type", 262).putExtra("PARAM_OPTIONAL_INT_GROUP_ID", 1);
        Activity composer = program.run(post, program.screens.size() + 1, () -> program.current().findViewById(R.id.image_postCommentActivity_post) != null);
        ((EditText) composer.findViewById(R.id.edit_postCommentActivity_content)).setText(words);
        return composer;
    }

    @Test
    public void aGroupPostWithAnAppSetStaysInTheGroup() throws Exception {
        Activity composer = groupComposer("The tools I use for puzzle nights.");
        // The add-set control starts a chooser for a result; the chooser is the second screen.
        ScreenViews.tap(composer, composer.findViewById(R.id.layout_postCommentActivity_addAppSet));
        Intent choose = shadowOf(composer).getNextStartedActivityForResult().intent;
        Activity chooser = program.run(choose, 2, listed("Tools we like"));
        // Only the selected mark in the set's row is tapped, not the row itself.
        ScreenViews.tap(chooser, row(chooser, "Tools we like", false).findViewById(R.id.operation_sppset_selected));
        // The chooser's own result code and intent go back to the composer as the real result
        // delivery would.
        shadowOf(composer).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The post is sent with the chosen set attached, then the test waits for the composer to
        // close.
        ScreenViews.tap(composer, composer.findViewById(R.id.image_postCommentActivity_post));
        until(composer, composer::isFinishing, "the composer stays open");
        // The group had two posts: the third is this one.
        program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://groupDetail?id=1")), 3,
                () -> shows("The tools I use for puzzle nights.").getAsBoolean() && shows("3400 reads · 3 posts").getAsBoolean());
    }

    @Test
    public void aTitleAllowingLinksAddsOneToAGroupPostAndAnAccountWithoutItIsRefused() throws Exception {
        // Typed first, then the link is added through a dialog before posting.
        Activity composer = groupComposer("Today's puzzle, solved step by step.");
        // alice's shown title, Reviewer, holds the link permission.
        ScreenViews.tap(composer, composer.findViewById(R.id.layout_postCommentActivity_addLink));
        // The tap opens a dialog at once, so the latest dialog is the link prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edit_dialogContent)).setText("http://puzzles.example.org/daily");
        dialog.findViewById(R.id.button_dialog_confirm).performClick();
        // The link-added flag must show on the composer after confirming the dialog.
        assertTrue(composer.findViewById(R.id.view_postCommentActivity_linkAddedFlag).isShown());
        ScreenViews.tap(composer, composer.findViewById(R.id.image_postCommentActivity_post));
        until(composer, composer::isFinishing, "the composer stays open");
        program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://groupDetail?id=1")), 2, shows("Today's puzzle, solved step by step."));
        // The group's list carries the post's link.
        NetReply<CommentListResponse> list = new NetReply<CommentListResponse>();
        // A direct list request for group 1 checks the stored post, with its reply read right
        // after commit2.
        CommentListRequest.createGroupRequest(context, 1, 2, list).commit2();
        // Any comment in the returned list carrying the exact link is enough.
        assertTrue(list.get().list.stream().anyMatch(c -> "http://puzzles.example.org/daily".equals(c.url)));

        // bob's only title, Newcomer, doesn't: the composer refuses the link.
        NetReply<AccountLoginParser> bob = new NetReply<AccountLoginParser>();
        // The second account signs in the same way setUp does, replacing the current titles and
        // account.
        new AccountLoginRequest(context, "bob", "bob123", bob).commit2();
        AccountManager.currentTitles = bob.get().data.titles;
        AccountManager.onLoginSuccess(context, bob.get().data, "bob");
        // No words are typed, since only the link control is tried.
        Activity refused = groupComposer("");
        ScreenViews.tap(refused, refused.findViewById(R.id.layout_postCommentActivity_addLink));
        // The toast is read without waiting, so the refusal must come straight from the tap.
        assertEquals(context.getString(R.string.url_permission_deny_msg), toast());
    }

    @Test
    public void aMissingGroupsPageSaysItIsEmptyAndItsMenuMarkOpensNothing() throws Exception {
        // Group 7171 has no data, so the page is ready once the content hint shows with the empty
        // text.
        Activity group = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://groupDetail?id=7171")), 1,
                () -> ((HintView) program.current().findViewById(R.id.hint_groupContent_hint)).isShown()
                        && shows(context.getString(R.string.hint_groupContent_empty)).getAsBoolean());
        ViewGroup menus = (ViewGroup) ((GroupContentActivity) group).getToolbar().findViewById(R.id.stb_linear_simpleToolbar_menus);
        // The first child of the toolbar's menu row is the mark under test.
        ScreenViews.tap(group, menus.getChildAt(0));
        // With no group to show, the group's detail page closes as it opens.
        program.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 2,
                () -> program.current() instanceof GroupDetailActivity && program.current().isFinishing());
    }

    @Test
    public void aPullOnAnEmptyGroupShowsThePostMadeSince() throws Exception {
        // Group 2 starts empty, so its page first shows the empty hint.
        String empty = context.getString(R.string.hint_groupContent_empty);
        GroupContentActivity group = (GroupContentActivity) program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://groupDetail?id=2")), 1, shows(empty));
        // A post to group 2 goes out from a separate composer while the group page stays as the
        // first screen.
        Intent post = new Intent(context, PostCommentActivity.class).putExtra("type", 262).putExtra("PARAM_OPTIONAL_INT_GROUP_ID", 2);
        Activity composer = program.run(post, 2, () -> program.current().findViewById(R.id.image_postCommentActivity_post) != null);
        ((EditText) composer.findViewById(R.id.edit_postCommentActivity_content)).setText("Back up your notes every Sunday.");
        ScreenViews.tap(composer, composer.findViewById(R.id.image_postCommentActivity_post));
        until(composer, composer::isFinishing, "the composer stays open");
        // The first tab's pull, as its refresh layout hands it on.
        ((GroupCommentFragment) group.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GroupCommentFragment).findFirst().get()).onRefresh();
        // After the pull, the group page lists the post made while it was showing empty.
        waitFor(group, "Back up your notes every Sunday.");
    }

    /** Clicks a row of the profile page, types into the dialog it opens and confirms. */
    private void editProfile(Activity page, int row, String text) throws Exception {
        // Depends on the tap opening a dialog straight away, so the latest dialog is the row's
        // editor.
        ScreenViews.tap(page, page.findViewById(row));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialogContent)).setText(text);
        dialog.findViewById(R.id.button_dialog_confirm).performClick();
    }

    @Test
    public void theProfileTakesANewNicknameAndSignatureAndRefusesAnEmptyNickname() throws Exception {
        // The profile fragment is hosted in a container activity titled Profile; the page is ready
        // once the nickname shows.
        Intent edit = FragmentContainerActivity.createIntent(context, "Profile", new UserInfoEditFragment());
        Activity page = program.run(edit, 1, shows("Alice"));

        // A nickname of blanks is refused with the nickname hint as a toast.
        editProfile(page, R.id.layout_userInfoEditFragment_nickName, "  ");
        waitForToast(page, page.getString(R.string.edit_hint_nick_name));

        editProfile(page, R.id.layout_userInfoEditFragment_nickName, "Alice Puzzler");
        waitFor(page, "Alice Puzzler");
        editProfile(page, R.id.layout_userInfoEditFragment_signature, "One puzzle a day");
        waitFor(page, "One puzzle a day");
        // The stored account is reloaded to prove the new nickname was saved, not only shown.
        assertEquals("Alice Puzzler", AccountManager.loadAccount(context).nickName);

        // The gender row: its label once, the gender beside it; tapped, it takes another.
        ScreenViews.assertReads(page, "Gender");
        // The gender word is the tappable part of the row, and tapping it opens a choice dialog.
        ScreenViews.tap(page, ScreenViews.assertReads(page, "Female"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radio_dialogContent_man).performClick();
        dialog.findViewById(R.id.button_dialog_confirm).performClick();
        waitFor(page, "Male");
        // The saved account must report the new gender after confirming.
        assertTrue(AccountManager.loadAccount(context).isMale());
    }

    /** The profile's avatar and background from the album: the crop page's frame stands over the picture, Confirm crops what it covers and uploads it. */
    @Test
    public void theAvatarAndBackgroundTakeWhatTheCropFrameCoversOfWideSquarishAndTallPictures() throws Exception {
        // Each pass writes a picture into the cache, picks it through the album, crops it and
        // uploads it, for both rows and three sizes.
        Activity page = program.run(FragmentContainerActivity.createIntent(context, "Profile", new UserInfoEditFragment()), 1, shows("Alice"));
        File picture = new File(context.getCacheDir(), "picture.png");
        // The two arrays are parallel: row i's upload gives toast i.
        int[] rows = {R.id.layout_userInfoEditFragment_portrait, R.id.layout_userInfoEditFragment_background};
        int[] uploaded = {R.string.tips_uploadimage_success, R.string.tips_upload_back_image_success};
        // The four quarter colours let any sampled point tell which quarter it came from.
        int[] quarters = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < rows.length; i++) {
            // Three sizes: wide 640 by 360, squarish 640 by 480 and tall 360 by 640.
            for (int[] size : new int[][] {{640, 360}, {640, 480}, {360, 640}}) {
                int[] pixels = new int[size[0] * size[1]];
                for (int p = 0; p < pixels.length; p++) {
                    // The column part (x times 2 over width) is 0 or 1, and the row part (y times
                    // 2 over height, times 2) is 0 or 2. For 640 by 360 at x 500, y 200: 1000/640
                    // gives 1, 400/360 gives 1 then 2, so index 3, yellow; the top left quarter is
                    // red.
                    pixels[p] = quarters[p % size[0] * 2 / size[0] + p / size[0] * 2 / size[1] * 2];
                }
                try (FileOutputStream out = new FileOutputStream(picture)) {
                    // A PNG at quality 100 keeps the quarter colours exact in the file.
                    Bitmap.createBitmap(pixels, size[0], size[1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                ScreenViews.tap(page, page.findViewById(rows[i]));
                ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list_dialogContent_list);
                // The album entry is found by its text inside the choice list and clicked through
                // the list.
                choices.performItemClick(find(choices, context.getString(R.string.arr_account_center_from_album)), 0, 0);
                Intent album = shadowOf(page).getNextStartedActivityForResult().intent;
                assertEquals(ImagePickerActivity.class.getName(), album.getComponent().getClassName());
                // The album hands back the tapped picture (FeatureImagePickerTest goes through its folders).
                shadowOf(page).receiveResult(album, Activity.RESULT_OK,
                        new Intent().putExtra(ImagePickerActivity.RETURN_SINGLE_CHOICE_STRING_IMAGE_PATH, picture.getPath()));
                Intent cut = shadowOf(page).getNextStartedActivityForResult().intent;
                // The crop page is ready once it is the newest screen.
                Activity crop = program.run(cut, program.screens.size() + 1, () -> program.current() instanceof ImageCutActivity);
                // What shows inside the frame's corners is what the cropped pictures hold there.
                View window = crop.getWindow().getDecorView();
                // The whole window is drawn into a bitmap so the frame's corners can be compared
                // with the crop's pixels.
                Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                window.draw(new Canvas(screen));
                int[] at = new int[2];
                // The crop view's position in the window offsets the frame edges, which are in the
                // crop view's own space.
                crop.findViewById(R.id.crop_imageCutActivity).getLocationInWindow(at);
                ScreenViews.tap(crop, ScreenViews.assertReads(crop, crop.getString(R.string.label_button_imageCutActivity_confirm)));
                Intent result = shadowOf(crop).getResultIntent();
                // Both outputs are checked, the main picture and the optional second one.
                for (String output : new String[] {ImageCutActivity.RETURN_REQUIRED_STRING_MAIN_IMAGE_PATH, ImageCutActivity.RETURN_OPTIONAL_STRING_VICE_IMAGE_PATH}) {
                    // The background's crop has no vice picture.
                    String path = result.getStringExtra(output);
                    Bitmap cropped = path == null ? null : BitmapFactory.decodeFile(path);
                    // The corner runs 0.1 then 0.9 (0.1 plus 0.8), then 1.7 ends the loop: two
                    // points near the frame's top left and bottom right.
                    for (float corner = 0.1f; cropped != null && corner < 1; corner += 0.8f) {
                        // A point at a fraction of the frame's width and height on screen is
                        // matched with the same fraction of the cropped picture.
                        int shown = screen.getPixel(at[0] + (int) (Edge.LEFT.getCoordinate() + corner * Edge.getWidth()),
                                at[1] + (int) (Edge.TOP.getCoordinate() + corner * Edge.getHeight()));
                        int held = cropped.getPixel((int) (corner * cropped.getWidth()), (int) (corner * cropped.getHeight()));
                        // The summed difference of red, green and blue must stay under 48, so the
                        // two points fall in the same colour quarter.
                        assertTrue(Integer.toHexString(shown) + " shown, " + Integer.toHexString(held) + " cropped",
                                Math.abs(Color.red(shown) - Color.red(held)) + Math.abs(Color.green(shown) - Color.green(held))
                                        + Math.abs(Color.blue(shown) - Color.blue(held)) < 48);
                    }
                }
                // Cleared because each pass expects the same upload toast, and an earlier one
                // would satisfy the wait at once.
                ShadowToast.reset();
                // The crop's result goes back to the profile page, which uploads it and shows the
                // row's success toast.
                shadowOf(page).receiveResult(cut, shadowOf(crop).getResultCode(), result);
                waitForToast(page, page.getString(uploaded[i]));
            }
        }
    }

    @Test
    public void changingThePasswordWithAWrongOldOneShowsTheServersMessage() throws Exception {
        // The password row is the page's ready mark here.
        Activity page = program.run(FragmentContainerActivity.createIntent(context, "Profile", new UserInfoEditFragment()), 1,
                () -> program.current().findViewById(R.id.layout_userInfoEditFragment_password) != null);
        ScreenViews.tap(page, page.findViewById(R.id.layout_userInfoEditFragment_password));
        // The password page is started with a plain start, so its intent is read from the
        // application's shadow.
        Activity modify = program.run(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 2,
                () -> program.current().findViewById(R.id.button_modifyPassword_confirm) != null);
        ((PasswordEditText) modify.findViewById(R.id.edit_modifyPassword_oldPassword)).setText("not-my-password");
        ((PasswordEditText) modify.findViewById(R.id.edit_modifyPassword_newPassword)).setText("puzzle456");
        ((PasswordEditText) modify.findViewById(R.id.edit_modifyPassword_confirmNewPassword)).setText("puzzle456");
        // New and confirm match, so only the wrong old password can be refused.
        modify.findViewById(R.id.button_modifyPassword_confirm).performClick();
        // The toast carries the server's message text as it is.
        waitForToast(modify, "Wrong password");
        // A refused change leaves the account signed in.
        assertTrue(AccountManager.isLoggedIn(context));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void anAppRemovedFromTheCollectionStaysOffTheList() throws Exception {
        // The collection page is ready when both the user's name in the header and the collected
        // app show.
        Activity list = program.run(new Intent(context, MyCollectListActivity.class), 1,
                () -> shows("Alice").getAsBoolean() && shows("Puzzle Garden").getAsBoolean());
        // The page's title reads over the header (the title bar is see-through), and the header fits.
        ScreenViews.assertReads(list, list.getString(R.string.title_appSetCollect));
        View header = list.findViewById(R.id.rl_app_set_collect_detail_head);
        int[] at = new int[2];
        header.getLocationInWindow(at);
        // The header's right edge may not pass the window's width.
        assertTrue(at[0] + header.getWidth() <= list.getWindow().getDecorView().getWidth());
        // A long click on the app's row opens a confirm dialog; confirming removes the app.
        row(list, "Puzzle Garden", true).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_confirm).performClick();
        until(list, () -> find(list.getWindow().getDecorView(), "Puzzle Garden") == null, "Puzzle Garden still listed");

        // Its list has loaded when the header counts what is left.
        Activity again = program.run(new Intent(context, MyCollectListActivity.class), 2,
                () -> shows("Alice").getAsBoolean() && shows("0 apps").getAsBoolean());
        // What program.show returns serves as the message if the removed app shows again.
        assertTrue(program.show(again), find(again.getWindow().getDecorView(), "Puzzle Garden") == null);
    }

    @Test
    public void aMessagesActionButtonOpensWhatItNames() throws Exception {
        // The stand-in's message to alice names a set, with its button's word in its show props.
        Activity center = program.run(new Intent(context, MessageCenterActivity.class), 1, shows(context.getString(R.string.title_messageCenter)));
        ScreenViews.tap(center, find(center.getWindow().getDecorView(), center.getString(R.string.title_messageCenter)));
        // The tab turns the pager, whose scroll moves as frames are drawn (the host draws them only for a picture).
        assertEquals(2, ((ViewPager) center.findViewById(R.id.pager_viewPagerFragment_content)).getCurrentItem());
        // Frames are drawn until the pager's scroll has reached the tab.
        ViewPager pager = (ViewPager) center.findViewById(R.id.pager_viewPagerFragment_content);
        View window = center.getWindow().getDecorView();
        // One bitmap is reused for every frame drawn while waiting.
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        program.until(() -> {
            window.draw(new android.graphics.Canvas(frame));
            // Page 2 is in place when the scroll equals two page widths.
            return pager.getScrollX() == 2 * pager.getWidth();
        }, "the pager not turned to the tab");
        program.show(center);
        // The list reloads under its loading hint, which takes taps until the list is back.
        View message = ((View) waitFor(center, "Your set was featured").getParent()).findViewById(R.id.msg_layout);
        // Climbs from the message row to the nearest ancestor that holds the list's hint; such an
        // ancestor must exist.
        View page = message;
        while (page.findViewById(R.id.hint_listFragment_hint) == null) {
            page = (View) page.getParent();
        }
        View hint = page.findViewById(R.id.hint_listFragment_hint);
        // Taps would go to the hint while it shows, so the test waits until it hides.
        until(center, () -> !hint.isShown(), "the list stays under its hint");
        // The row of the list as it shows now (a list shown again under the hint binds new rows).
        message = ((View) waitFor(center, "Your set was featured").getParent()).findViewById(R.id.msg_layout);
        // The freshly found row is tapped, as the earlier one may no longer be bound.
        ScreenViews.tap(center, message);
        // The started intent must open the message detail page.
        Intent open = program.settle(center, ProgramStart.BOUND_MILLIS);
        assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail page is ready once both the message and its button word show.
        Activity detail = program.run(open, 2, () -> shows("Tools we like is on the recommend list.").getAsBoolean() && shows("See the set").getAsBoolean());
        ScreenViews.assertReads(detail, "Tools we like is on the recommend list.");
        ScreenViews.tap(detail, ScreenViews.assertReads(detail, "See the set"));
        // The app's jump: a broadcast to its jump receiver naming the set's link.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        String jump = sent.get(sent.size() - 1).getStringExtra("PARAM_REQUIRED_STRING_JUMP_URI");
        assertTrue(jump, jump.contains("appsetDetail") && jump.contains("id=1"));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void anAppRemovedWithTheOwnersEditAppsIsGoneFromTheSet() throws Exception {
        // The set's detail page from its deep link, ready once the app's row shows.
        Activity detail = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://appsetDetail?id=1")), 1, shows("Quick Notes"));
        // A row shows its app's icon, and its review label stands over the start of its description.
        View quickNotes = row(detail, "Quick Notes", false);
        ImageView icon = (ImageView) quickNotes.findViewById(R.id.image_appsetApp_icon);
        // The icon loads later, so the test waits until a bitmap is in place.
        until(detail, () -> icon.getDrawable() instanceof BitmapDrawable, "no app icon");
        View review = waitFor(detail, detail.getString(R.string.appset_dianping));
        View description = quickNotes.findViewById(R.id.textview_appsetApp_description);
        // The review label starts at the description's left edge and ends no lower than it.
        assertEquals(description.getLeft(), review.getLeft());
        assertTrue(review.getBottom() <= description.getBottom());
        // The edit link starts the editor for a result, kept for handing back later.
        waitFor(detail, detail.getString(R.string.text_appsetAppManage_edit)).performClick();
        Intent editIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The editor is ready when a row shows without a list hint over it and the reviewed app's
        // description shows.
        Activity edit = program.run(editIntent, 2, () -> listed("File Keeper").getAsBoolean() && shows("Lists in one tap").getAsBoolean());
        // Each row's drag handle shows.
        ScreenViews.whereShown(edit, row(edit, "File Keeper", false).findViewById(R.id.iv_drag_appset_edit));
        // A reviewed app's Review chip stands beside its description, clear of its words.
        View reviewed = row(edit, "Quick Notes", false);
        android.graphics.Rect chip = new android.graphics.Rect();
        android.graphics.Rect words = new android.graphics.Rect();
        // The chip must show on screen before its rectangle is taken.
        ScreenViews.whereShown(edit, reviewed.findViewById(R.id.textview_appsetApp_dianping_edit));
        reviewed.findViewById(R.id.textview_appsetApp_dianping_edit).getGlobalVisibleRect(chip);
        ScreenViews.assertReads(edit, "Lists in one tap").getGlobalVisibleRect(words);
        // The chip's and the words' visible rectangles may not overlap.
        assertFalse(chip + " over " + words, android.graphics.Rect.intersects(chip, words));
        // Nothing chosen yet: the delete button stays off; its word reads either way.
        TextView delete = (TextView) edit.findViewById(R.id.button_appsetAppEdit_delete);
        // With no row ticked, delete starts disabled.
        assertFalse(delete.isEnabled());
        // The delete word must still read in its current colour while off.
        ScreenViews.assertReads(edit, delete, delete.getCurrentTextColor());
        // Its check box marks the row for Delete.
        ScreenViews.tap(edit, row(edit, "File Keeper", false).findViewById(R.id.checkbox_appsetApp_check_edit));
        // After a tick, the delete button is found again by its own text and tapped.
        ScreenViews.tap(edit, ScreenViews.assertReads(edit, delete.getText().toString()));
        // Confirming the dialog deletes and closes the editor with RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_confirm).performClick();
        until(edit, edit::isFinishing, "the editor stays open");
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // The detail page gets the editor's OK and reloads.
        shadowOf(detail).receiveResult(editIntent, Activity.RESULT_OK, null);
        // The deleted app leaves the list while the rest stay.
        until(detail, () -> find(detail.getWindow().getDecorView(), "File Keeper") == null, "File Keeper still listed");
        waitFor(detail, "Radio Wave");
    }

    /** Where the view with the text shows in the window, from the top; -1 when none shows. */
    private static int topOf(Activity screen, String text) {
        // Returns the y of the view's top in the window, so rows can be compared by where they
        // show.
        View view = find(screen.getWindow().getDecorView(), text);
        int[] at = new int[2];
        if (view != null) {
            view.getLocationInWindow(at);
        }
        // -1 when the text is absent, so a comparison against it fails while a row is missing.
        return view == null ? -1 : at[1];
    }

    @Test
    public void aDragOnARowsHandleMovesItAndBackSavesTheNewOrder() throws Exception {
        Activity detail = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://appsetDetail?id=1")), 1,
                shows(context.getString(R.string.text_appsetAppManage_edit)));
        // The editor opens from the detail page's edit link, started for a result.
        find(detail.getWindow().getDecorView(), detail.getString(R.string.text_appsetAppManage_edit)).performClick();
        // The set's one page is its last: the footer ends.
        Activity edit = program.run(shadowOf(detail).getNextStartedActivityForResult().intent, 2, listed(context.getString(R.string.text_loadMore_end)));
        // Quick Notes's handle, dragged past Radio Wave (the last row).
        int bottom = ScreenViews.whereShown(edit, row(edit, "Radio Wave", false).findViewById(R.id.iv_drag_appset_edit))[1] + 24;
        // The drag starts on the handle of the row being moved.
        int[] from = ScreenViews.whereShown(edit, row(edit, "Quick Notes", false).findViewById(R.id.iv_drag_appset_edit));
        android.support.v7.widget.RecyclerView rows = edit.findViewById(R.id.recyclerview_appsetAppEdit_list);
        // One base time is shared by the whole gesture.
        long now = android.os.SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // The move walks down in 8 pixel steps, its time growing with y so events stay in order.
        for (int y = from[1]; y < bottom; y += 8) {
            edit.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + y, android.view.MotionEvent.ACTION_MOVE, from[0], y + 8, 0));
            // A move that swaps two rows is laid out before the next (the drag skips a move while the list waits for its layout).
            program.until(() -> !rows.isLayoutRequested() && !rows.hasPendingAdapterUpdates(), "the list laid out after the move");
        }
        // The lift happens at the target below the last row.
        edit.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + bottom + 8, android.view.MotionEvent.ACTION_UP, from[0], bottom, 0));
        // The test waits until the moved row shows below the last row.
        program.until(() -> topOf(edit, "Quick Notes") > topOf(edit, "Radio Wave"), "Quick Notes not moved past Radio Wave");
        program.show(edit);
        // The rows' own tops confirm the new order in the list.
        assertTrue(row(edit, "Quick Notes", false).getTop() > row(edit, "Radio Wave", false).getTop());
        // Back saves the order and closes the editor with RESULT_OK.
        edit.onBackPressed();
        until(edit, edit::isFinishing, "the editor stays open");
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // A fresh detail page must keep the new order, showing it came from the server.
        Activity again = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://appsetDetail?id=1")), 3,
                () -> shows("Quick Notes").getAsBoolean() && shows("Radio Wave").getAsBoolean());
        assertTrue(row(again, "Quick Notes", false).getTop() > row(again, "Radio Wave", false).getTop());
    }

    @Test
    public void theUsersOwnPagesOpenFromTheirJumpLinksWithWhatTheServerHolds() throws Exception {
        // Each link goes through MainActivity's login check to its page.
        String[][] links = {
                {"myHonorList", "HonorListActivity", "Newcomer"},
                {"myDynamicList", "UserDynamicActivity", "Best puzzle of the year?"},
                {"myLikeAppList", "FragmentContainerActivity", "Quick Notes"},
                {"mySendCommentList", "FragmentContainerActivity", "Great game, the new planet is beautiful."},
                {"myReceiveCommentList", "FragmentContainerActivity", "Block Castle, easily."},
                {"amazingRank", "HonorRankActivity", "Carol"},
                {"topUp", "TopUpActivity", "App bean recharge"}};
        // Each link opens two screens, the login check and its page, so the expected count grows
        // by two per link.
        int screens = 0;
        for (String[] link : links) {
            // Each link must land on its page and show what the server holds for it.
            Activity page = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://" + link[0])), screens += 2, shows(link[2]));
            // The failure message is the link name.
            assertEquals(link[0], link[1], page.getClass().getSimpleName());
            // Each reads whole: the top-up title isn't cut by a menu word beside it.
            assertEquals(link[2], 0, ((TextView) waitFor(page, link[2])).getLayout().getEllipsisCount(0));
        }
    }

    @Test
    public void myAppSetsEditDeletesTheTickedSetAndTheListLosesIt() throws Exception {
        // This link also opens two screens.
        Uri link = Uri.parse("syrimexmarket://myAppSet");
        Activity mine = program.run(new Intent(Intent.ACTION_VIEW, link), 2, shows("Tools we like"));
        // The edit mark's click starts the manage page, whose intent is read back next.
        mine.findViewById(R.id.textview_appsetTitle_edit).performClick();
        Intent manageIntent = program.settle(mine, ProgramStart.BOUND_MILLIS);
        assertEquals(AppSetManageActivity.class.getName(), manageIntent.getComponent().getClassName());
        Activity manage = program.run(manageIntent, 3, shows("Tools we like"));
        TextView delete = (TextView) manage.findViewById(R.id.button_appsetManage_delete);
        ScreenViews.assertReads(manage, delete, delete.getCurrentTextColor());
        // A click on the set's row ticks it for delete.
        row(manage, "Tools we like", false).performClick();
        // The delete button is found again by its own text and tapped.
        ScreenViews.tap(manage, ScreenViews.assertReads(manage, delete.getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_confirm).performClick();
        // Confirming closes the manager with RESULT_OK.
        until(manage, manage::isFinishing, "the manager stays open");
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        // Opening the link again makes screens four and five, and the page must show its edit
        // word.
        Activity again = program.run(new Intent(Intent.ACTION_VIEW, link), 5, shows("Edit"));
        // What program.show returns serves as the message if the deleted set still shows.
        assertNull(program.show(again), find(again.getWindow().getDecorView(), "Tools we like"));
    }

    @Test
    public void myAppSetsFavouriteAppsRowSaysWhatItIsAndOpensMyCollections() throws Exception {
        // By day, under a dark skin and at night: the row's title and count read, and a tap opens My collections.
        for (int look = 0; look < 3; look++) {
            // Pass 1 uses the dark skin, pass 2 the night mode, pass 0 neither.
            SkinManager.setSkin(context, look == 1 ? Skin.RU_YU : Skin.DEFAULT);
            FeatureSwitch.setNightMode(context, look == 2 ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO);
            // The expected screen count is 2, 4 then 6, since each link opens two screens.
            Activity mine = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://myAppSet")), look * 2 + 2, shows("1 app"));
            // Both switches are reset to their defaults right after the page opens, so the next
            // pass starts from default.
            FeatureSwitch.setNightMode(context, Configuration.UI_MODE_NIGHT_NO);
            SkinManager.setSkin(context, Skin.DEFAULT);
            waitFor(mine, "1 app");
            program.show(mine);
            ScreenViews.assertReads(mine, "1 app");
            // The row's title is tapped, and the screen it starts must be My collections.
            ScreenViews.tap(mine, ScreenViews.assertReads(mine, mine.getString(R.string.title_appSetCollect)));
            Intent opened = program.settle(mine, ProgramStart.BOUND_MILLIS);
            assertEquals(MyCollectListActivity.class.getName(), opened.getComponent().getClassName());
        }
    }
}
