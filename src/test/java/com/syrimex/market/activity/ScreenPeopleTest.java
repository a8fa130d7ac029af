package com.syrimex.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.image.ImageConfigManager;
import com.syrimex.market.feature.imagepicker.FeatureImagePickerTest;
import com.syrimex.market.feature.loginscene.LoginSceneLoader;
import com.syrimex.market.fragment.AppSetDetailFragment;
import com.syrimex.market.model.UserTitle;
import com.syrimex.market.net.ApiUrls;
import com.syrimex.market.net.NetReply;
import com.syrimex.market.net.request.AccountLoginRequest;
import com.syrimex.market.net.request.UploadUserBackgImageRequest;
import com.syrimex.market.net.response.AccountLoginParser;
import com.syrimex.market.net.response.BackgroundResponse;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinManager;

import com.syrimex.market.start.ProgramStart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** People and content: comments, groups and news sets open from their links; account-only screens send a guest to log in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenPeopleTest {
    private final ProgramStart program = new ProgramStart(false);

    @Before
    public void setUp() throws Exception {
        program.serve();
    }

    @After
    public void tearDown() {
        program.stop();
    }

    /** Opens the link on the screen and waits until each text shows on it; returns its text. */
    private String open(Class<? extends Activity> screen, String link, String... texts) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        program.run(intent, 1, shown(texts));
        return program.texts.get(0);
    }

    /** Whether a view whose text starts with each of the texts shows on the newest screen. */
    private BooleanSupplier shown(String... texts) {
        return () -> {
            for (String text : texts) {
                if (find(program.current().getWindow().getDecorView(), text) == null) {
                    return false;
                }
            }
            return true;
        };
    }

    @Test
    public void commentLinkShowsTheCommentWithItsReplies() throws Exception {
        // A coloured skin, the one signing in through the login page applies: the title bar is that colour, its texts white.
        wearLoginSkin();
        String text = open(CommentDetailActivity.class, "syrimexmarket://commentDetail?id=1", "Great game, the new planet is beautiful.", "Agreed!");
        Activity page = program.screens.get(0);
        // The top comment's name, device and time stand in its header, in the title bar's colours.
        for (int id : new int[] {R.id.text_rootCommentItem_userName, R.id.text_rootCommentItem_deviceName, R.id.text_rootCommentItem_time}) {
            assertReadsOnBar(page, page.findViewById(id));
        }
        assertTrue(text, text.contains("Great game, the new planet is beautiful."));
        assertTrue(text, text.contains("Agreed!"));
    }

    /** As signing in through the login page does: the custom skin in the colour of assets/login_scene.json. */
    private static void wearLoginSkin() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        SkinManager.setCustomColor(app, Color.parseColor(LoginSceneLoader.loadScenes(app, null).get(0).themeColor));
        SkinManager.setSkin(app, Skin.USER_CUSTOM);
    }

    /** A word drawn in a see-through white reads as that white laid on the skin's bar. */
    private static void assertReadsOnBar(Activity page, View word) {
        int bar = SkinManager.getSkin(page).getPrimaryColor();
        ScreenViews.assertReads(page, word, ColorUtils.compositeColors(((TextView) word).getCurrentTextColor(), bar));
    }

    @Test
    public void groupLinkShowsTheGroupAndItsTopComments() throws Exception {
        open(GroupContentActivity.class, "syrimexmarket://groupDetail?id=1", "Talk about puzzles and strategy games.", "3400 reads · 2 posts",
                RuntimeEnvironment.getApplication().getString(R.string.text_groupComment_head), "Best puzzle of the year?");
        Activity group = program.screens.get(0);
        ScreenViews.assertReads(group, "Talk about puzzles and strategy games.");
        // The header counts the group's reads (3400 in the stand-in's data) and its posts.
        ScreenViews.assertReads(group, "3400 reads · 2 posts");
        ScreenViews.assertReads(group, group.getString(R.string.text_groupComment_head));
        // Its three members' avatars stand in one row.
        ViewGroup members = (ViewGroup) group.findViewById(R.id.group_content_header_mid_area);
        assertEquals(3, members.getChildCount());
        assertEquals(members.getChildAt(0).getTop(), members.getChildAt(2).getTop());
        // A pinned post shows above the tabs and opens its comment.
        ScreenViews.tap(group, ScreenViews.assertReads(group, "Best puzzle of the year?"));
        assertEquals(CommentDetailActivity.class.getName(), shadowOf(group).getNextStartedActivity().getComponent().getClassName());
        // The group's apps show their icons.
        ImageView icon = (ImageView) ((ViewGroup) group.findViewById(R.id.group_content_header_bot_area)).getChildAt(0);
        ScreenViews.until(program, group, () -> icon.getDrawable() instanceof BitmapDrawable, "no app icon");
        // A finger's drag up collapses the header: the title then reads on the bar.
        long now = SystemClock.uptimeMillis();
        group.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 400, 0));
        for (int y = 380; y >= 0; y -= 20) {
            group.dispatchTouchEvent(MotionEvent.obtain(now, now + 400 - y, MotionEvent.ACTION_MOVE, 160, y, 0));
        }
        group.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 160, 0, 0));
        TextView title = ((GroupContentActivity) group).getToolbar().getTitleTextView();
        ScreenViews.assertReads(group, title, title.getCurrentTextColor());
    }

    @Test
    public void aGroupWithNoPostsSaysSo() throws Exception {
        open(GroupContentActivity.class, "syrimexmarket://groupDetail?id=2", RuntimeEnvironment.getApplication().getString(R.string.hint_groupContent_empty));
        Activity group = program.screens.get(0);
        ScreenViews.waitFor(program, group, group.getString(R.string.hint_groupContent_empty));
        ScreenViews.assertReads(group, group.getString(R.string.hint_groupContent_empty));
    }

    @Test
    public void aMissingGroupsBarReadsOnItsHeader() throws Exception {
        open(GroupContentActivity.class, "syrimexmarket://groupDetail?id=7171", RuntimeEnvironment.getApplication().getString(R.string.hint_groupContent_empty));
        GroupContentActivity group = (GroupContentActivity) program.screens.get(0);
        ScreenViews.waitFor(program, group, group.getString(R.string.hint_groupContent_empty));
        program.show(group);
        ScreenViews.assertReads(group, group.getString(R.string.title_groupContent));
        ScreenViews.assertReads(group, group.getToolbar().getBackImageView(), Color.WHITE);
    }

    @Test
    public void countsOfOneReadInTheSingular() throws Exception {
        // The account help group holds one post; the reading corner set one app.
        open(GroupContentActivity.class, "syrimexmarket://groupDetail?id=11", "1200 reads · 1 post");
        ScreenViews.assertReads(program.screens.get(0), "1200 reads · 1 post");
        Activity set = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://appsetDetail?id=3")), 2, shown("1 app, 41 views"));
        ScreenViews.assertReads(set, "1 app, 41 views");
        // Signed in as alice, who wants to play one game and owns set 1: her list's count, and one character past an app's 200 in her set.
        NetReply<AccountLoginParser> reply = new NetReply<AccountLoginParser>();
        new AccountLoginRequest(RuntimeEnvironment.getApplication(), "alice", "alice123", reply).commit2();
        AccountManager.onLoginSuccess(RuntimeEnvironment.getApplication(), reply.get().data, "alice");
        Activity wanted = program.run(new Intent(RuntimeEnvironment.getApplication(), WantPlayListActivity.class), 3, shown("Sky Racer", "Games you want to play: 1"));
        ScreenViews.assertReads(wanted, "Games you want to play: 1");
        Activity own = program.run(new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://appsetDetail?id=1")), 4, shown("Quick Notes"));
        ScreenViews.tap(own, own.findViewById(R.id.textview_appsetApp_description));
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.edittext_appset_description_edit)).setText(new String(new char[201]).replace('\0', 'a'));
        assertEquals("Characters over the limit: 1", ((TextView) edit.findViewById(R.id.textview_appset_description_info)).getText().toString());
    }

    @Test
    public void thePictureChooserOfAPostWithOneSlotLeftSaysSo() throws Exception {
        // A group post holds three of its four pictures; the chooser then takes one of the camera's two.
        Activity composer = program.run(new Intent(RuntimeEnvironment.getApplication(), PostCommentActivity.class).putExtra("type", 262)
                .putExtra("PARAM_OPTIONAL_INT_GROUP_ID", 1), 1, () -> program.current().findViewById(R.id.image_postCommentActivity_post) != null);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        String[] attached = new String[3];
        for (int i = 0; i < 5; i++) {
            File picture = i < 3 ? new File(composer.getCacheDir(), i + ".png") : new File(camera, i + ".png");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (i < 3) {
                attached[i] = picture.getPath();
            }
        }
        ScreenViews.tap(composer, composer.findViewById(R.id.layout_postCommentActivity_addImage));
        shadowOf(composer).receiveResult(shadowOf(composer).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(ImagePickerActivity.RETURN_MULTIPLE_CHOICE_STRING_ARRAY_IMAGE_PATH, attached));
        ScreenViews.tap(composer, composer.findViewById(R.id.layout_postCommentActivity_addImage));
        FeatureImagePickerTest.MediaIndex.image = new File(camera, "3.png");
        Robolectric.setupContentProvider(FeatureImagePickerTest.MediaIndex.class, MediaStore.AUTHORITY);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, shadowOf(composer).getNextStartedActivityForResult().intent).setup().visible().get();
        program.until(() -> ((ListView) picker.findViewById(R.id.list_listFragment_content)).getChildCount() > 0, "the camera folder listed");
        ListView folders = (ListView) picker.findViewById(R.id.list_listFragment_content);
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        Activity folder = Robolectric.buildActivity(ImagePickerFolderDetailActivity.class, shadowOf(picker).getNextStartedActivityForResult().intent).setup().visible().get();
        RecyclerView grid = (RecyclerView) folder.findViewById(R.id.recycler_recyclerFragment_content);
        program.until(() -> grid.getChildCount() == 2, "the camera's two pictures shown");
        for (int i = 0; i < 2; i++) {
            ScreenViews.tap(folder, grid.getChildAt(i).findViewById(R.id.image_imagePickerGridItem_check));
        }
        assertEquals("Images you can choose: up to 1", ScreenViews.toast());
    }

    @Test
    public void theGroupHeaderOpensTheGroupsDetail() throws Exception {
        open(GroupContentActivity.class, "syrimexmarket://groupDetail?id=1", "Talk about puzzles and strategy games.");
        Activity group = program.screens.get(0);
        group.findViewById(R.id.layout_groupContent_header).performClick();
        Intent detail = shadowOf(group).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity page = program.run(detail, 2, shown("Talk about puzzles and strategy games."));
        assertTrue(program.texts.get(1), program.texts.get(1).contains("Talk about puzzles and strategy games."));
        // The group's apps stand in rows, both on the first screen.
        View second = ScreenViews.waitFor(program, page, "Block Castle");
        int[] at = new int[2];
        second.getLocationInWindow(at);
        assertTrue(at[1] + second.getHeight() <= page.getWindow().getDecorView().getHeight());
        // The header row opens the group's app list.
        ScreenViews.tap(page, ScreenViews.assertReads(page, page.getString(R.string.title_groupAppList)));
        Activity apps = program.run(shadowOf(page).getNextStartedActivity(), 3, shown(page.getString(R.string.text_loadMore_end)));
        assertEquals(FragmentContainerActivity.class, apps.getClass());
        // The list holds the group's two apps and then ends.
        ScreenViews.waitFor(program, apps, apps.getString(R.string.text_loadMore_end));
    }

    @Test
    public void aPullToRefreshKeepsTheOwnersRowOnTheSetsDetail() throws Exception {
        // Signed in as alice, the set's owner, as LoginFragment does on success.
        NetReply<AccountLoginParser> reply = new NetReply<AccountLoginParser>();
        new AccountLoginRequest(RuntimeEnvironment.getApplication(), "alice", "alice123", reply).commit2();
        AccountManager.onLoginSuccess(RuntimeEnvironment.getApplication(), reply.get().data, "alice");
        open(AppSetDetailActivity.class, "syrimexmarket://appsetDetail?id=1", "Tools we like", "3 apps, 321 views");
        AppSetDetailActivity detail = (AppSetDetailActivity) program.screens.get(0);
        ((AppSetDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.frame_appSetDetail_content)).onRefresh();
        program.until(shown("3 apps, 322 views", detail.getString(R.string.text_appsetAppManage_add)), "the refreshed set with its owner's row");
        String text = program.show(detail);
        assertTrue(text, text.contains("Tools we like"));
        // Each load of the set is one more view: 320 in the stand-in's data, then two loads.
        assertTrue(text, text.contains("3 apps, 322 views"));
        // The set's count shows below the see-through title bar and reads on the header.
        int[] at = new int[2];
        int[] bar = new int[2];
        ScreenViews.assertReads(detail, "3 apps, 322 views").getLocationInWindow(at);
        detail.getToolbar().getLocationInWindow(bar);
        assertTrue(at[1] >= bar[1] + detail.getToolbar().getHeight());
        assertTrue(text, text.contains(detail.getString(R.string.text_appsetAppManage_add)));
    }

    @Test
    public void newsSetLinkShowsTheSetAndItsArticles() throws Exception {
        String text = open(NewsSetDetailActivity.class, "syrimexmarket://newsSetDetail?id=1", "Game news", "Puzzle Garden reaches 1000 levels");
        assertTrue(text, text.contains("Game news"));
        assertTrue(text, text.contains("Puzzle Garden reaches 1000 levels"));
        assertEquals(0, program.screens.get(0).findViewById(R.id.imageView_newSetDetail_banner).getLeft());
    }

    @Test
    public void collectionListAsksAGuestToLogIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCollectListActivity.class);
        program.run(intent, 2, () -> program.screens.size() == 2);
        assertEquals(2, program.screens.size());
        assertEquals(LoginActivity.class, program.screens.get(1).getClass());
    }

    @Test
    public void activityLinkListsTheActivities() throws Exception {
        String text = open(ActListActivity.class, "syrimexmarket://actList", "Post your best Star Runner run", "What is on your notes list?");
        assertTrue(text, text.contains("Post your best Star Runner run"));
        assertTrue(text, text.contains("What is on your notes list?"));
        // A row's enter pill opens the activity, whose white title stands on its banner.
        Activity list = program.screens.get(0);
        program.until(() -> !ScreenViews.hintShown(list.getWindow().getDecorView()), "the activity list's loading hint gone");
        ScreenViews.tap(list, ScreenViews.find(list.getWindow().getDecorView(), list.getString(R.string.button_list_enter)));
        Activity act = program.run(program.settle(list, ProgramStart.BOUND_MILLIS), 2, shown("Three gift codes"));
        ScreenViews.waitFor(program, act, "Three gift codes");
        ScreenViews.assertReads(act, act.getString(R.string.title_act_detail));
    }

    @Test
    public void anActivityWithNoPlayersShowsItsSummaryUnderItsTitle() throws Exception {
        open(ActContentActivity.class, "syrimexmarket://actContent?id=2", "What is on your notes list?");
        Activity act = program.screens.get(0);
        View title = ScreenViews.waitFor(program, act, "What is on your notes list?");
        View summary = ScreenViews.assertReads(act, "Tell us how you use Quick Notes.");
        // No empty portraits stand between them.
        assertTrue(summary.getTop() - title.getBottom() < 48);
    }

    @Test
    public void anActivityLinkWithoutANumericIdClosesThePage() {
        Activity act = Robolectric.buildActivity(ActContentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://actContent?from_page=banner"))).setup().get();
        assertTrue(act.isFinishing());
    }

    @Test
    public void godWorksLinkShowsTheListsAppsPageByPage() throws Exception {
        String text = open(GodWorksActivity.class, "syrimexmarket://godWorks?showPlace=feature&distinctId=7002&title=Picks", "Puzzle Garden", "Match flowers, grow a garden");
        assertTrue(text, text.contains("Puzzle Garden"));
        assertTrue(text, text.contains("Match flowers, grow a garden"));
    }

    @Test
    public void anArticleOfANewsSetOpensItsPage() throws Exception {
        open(NewsSetDetailActivity.class, "syrimexmarket://newsSetDetail?id=1", "Puzzle Garden reaches 1000 levels");
        Activity set = program.screens.get(0);
        View row = find(set.getWindow().getDecorView(), "Puzzle Garden reaches 1000 levels");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent article = shadowOf(set).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        Activity detail = program.run(article, 2, () -> program.current().findViewById(R.id.web_webFragment) != null
                && program.current().findViewById(R.id.web_webFragment).isShown());
        // The page opens on the article's address (a link without one is turned away with a toast).
        assertTrue(article.getStringExtra("url"), article.getStringExtra("url").endsWith("/news/5.html"));
        assertFalse(detail.isFinishing());
        assertTrue(detail.findViewById(R.id.web_webFragment).isShown());
    }

    @Test
    public void aTappedHonorBecomesTheShownTitle() throws Exception {
        // Signed in as alice (Newcomer and Reviewer, Reviewer shown): her own page's honors row shows its arrow and opens her honors.
        NetReply<AccountLoginParser> reply = new NetReply<AccountLoginParser>();
        new AccountLoginRequest(RuntimeEnvironment.getApplication(), "alice", "alice123", reply).commit2();
        AccountManager.onLoginSuccess(RuntimeEnvironment.getApplication(), reply.get().data, "alice");
        Activity user = program.run(UserInfoActivity.createIntent(RuntimeEnvironment.getApplication(), "alice"), 1,
                () -> program.current().findViewById(R.id.arrow_honorsItem) != null);
        ImageView arrow = user.findViewById(R.id.arrow_honorsItem);
        assertTrue("the honors row's arrow has no image", arrow.getDrawable() != null);
        ScreenViews.assertDrawnReads(user, arrow);
        ScreenViews.tap(user, arrow);
        Activity honors = program.run(shadowOf(user).getNextStartedActivity(), 2, () -> shown("Newcomer").getAsBoolean()
                && program.current().findViewById(R.id.text_honorList_got).isShown());
        // The banner for the newest title shows over the list until Got is tapped.
        ScreenViews.tap(honors, honors.findViewById(R.id.text_honorList_got));
        ScreenViews.tap(honors, find(honors.getWindow().getDecorView(), honors.getString(R.string.menu_honorList_chooseTag)));
        View newcomer = find(honors.getWindow().getDecorView(), "Newcomer");
        while (newcomer.findViewById(R.id.honor_center_honor_select) == null) {
            newcomer = (View) newcomer.getParent();
        }
        ScreenViews.tap(honors, newcomer.findViewById(R.id.honor_center_honor_select));
        program.show(honors);
        // The menu's word leaves the page's title whole.
        assertEquals(0, ((TextView) ScreenViews.find(honors.getWindow().getDecorView(), honors.getString(R.string.title_honorList))).getLayout().getEllipsisCount(0));
        ScreenViews.tap(honors, find(honors.getWindow().getDecorView(), honors.getString(R.string.menu_honorList_chooseTag_complete)));
        ScreenViews.until(program, honors, honors::isFinishing, "the page did not close after saving");
        // The stand-in now shows Newcomer for alice: the account a new sign-in gets says so.
        NetReply<AccountLoginParser> again = new NetReply<AccountLoginParser>();
        new AccountLoginRequest(honors, "alice", "alice123", again).commit2();
        assertEquals(2, again.get().data.titles.size());
        for (UserTitle title : again.get().data.titles) {
            assertEquals(title.level, "1".equals(title.level), title.show);
        }
    }

    @Test
    public void honorsThatCannotLoadOfferAReloadThatShowsThem() throws Exception {
        NetReply<AccountLoginParser> reply = new NetReply<AccountLoginParser>();
        new AccountLoginRequest(RuntimeEnvironment.getApplication(), "alice", "alice123", reply).commit2();
        AccountManager.onLoginSuccess(RuntimeEnvironment.getApplication(), reply.get().data, "alice");
        // No network: the server's port is closed while the page loads.
        String server = ApiUrls.hostOverride;
        try (ServerSocket closed = new ServerSocket(0)) {
            ApiUrls.hostOverride = "127.0.0.1:" + closed.getLocalPort();
        }
        String reload = RuntimeEnvironment.getApplication().getString(R.string.button_reload);
        Activity honors = program.run(HonorListActivity.createIntent(RuntimeEnvironment.getApplication()), 1, shown(reload));
        ApiUrls.hostOverride = server;
        ScreenViews.tap(honors, find(honors.getWindow().getDecorView(), reload));
        ScreenViews.until(program, honors, shown("Newcomer"), "the honors after the reload");
    }

    @Test
    public void theUserDynamicTabsAndFiltersShowBelowTheTitleBar() throws Exception {
        // As UserInfoActivity's dynamic row opens it, under the skin that signing in applies.
        wearLoginSkin();
        Activity page = program.run(UserDynamicActivity.createIntent(RuntimeEnvironment.getApplication(), "alice"), 1,
                shown(RuntimeEnvironment.getApplication().getString(R.string.radio_postedComment_square), "Best puzzle of the year?"));
        View filters = (View) ScreenViews.assertReads(page, page.getString(R.string.radio_postedComment_square)).getParent();
        ScreenViews.assertReads(page, "Best puzzle of the year?");
        // The first post stands right under the filter row, with no blank band between.
        int[] bar = new int[2];
        int[] post = new int[2];
        filters.getLocationInWindow(bar);
        ((ViewGroup) page.findViewById(R.id.list_listFragment_content)).getChildAt(0).getLocationInWindow(post);
        assertTrue(post[1] - bar[1] - filters.getHeight() < 8);
        View praise = ScreenViews.find(page.getWindow().getDecorView(), page.getString(R.string.text_praise));
        assertReadsOnBar(page, praise);
        ScreenViews.tap(page, praise);
        // The tab turns the pager, whose scroll moves as frames are drawn (the host draws them only for a picture).
        assertEquals(1, ((ViewPager) page.findViewById(R.id.pager_viewPagerFragment_content)).getCurrentItem());
        // alice's praise: her comments that others liked.
        ScreenViews.waitFor(program, page, "My best run: 12 km!");
        program.show(page);
        ScreenViews.assertReads(page, "My best run: 12 km!");
    }

    @Test
    public void aUsersPageReadsOnTheirPictureAndOpensTheirPostsWhereAGroupPostOpensItsGroup() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        NetReply<AccountLoginParser> reply = new NetReply<AccountLoginParser>();
        new AccountLoginRequest(app, "bob", "bob123", reply).commit2();
        AccountManager.onLoginSuccess(app, reply.get().data, "bob");
        // bob's background is a white picture, uploaded as the profile editor does.
        Bitmap white = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        white.compress(Bitmap.CompressFormat.PNG, 100, picture);
        NetReply<BackgroundResponse> uploaded = new NetReply<BackgroundResponse>();
        new UploadUserBackgImageRequest(app, AccountManager.getTicket(app), picture.toByteArray(), uploaded).commit2();
        AccountManager.updateBackUrl(app, uploaded.get().background);
        // With "Show large images" off (the data traffic settings page), then on: the header holds the picture back, then shows it.
        Activity user = null;
        for (boolean large : new boolean[] {false, true}) {
            PrefsHelper.putBoolean(app, null, "checkbox_load_large_image", large);
            ImageConfigManager.applyLoadSettings(app, me.evdanor.sketch.Sketch.with(app).configuration);
            user = program.run(UserInfoActivity.createIntent(app, "bob"), program.screens.size() + 1, () -> program.current().findViewById(R.id.image_userInfoItem_background) != null
                    && ((ImageView) program.current().findViewById(R.id.image_userInfoItem_background)).getDrawable() instanceof BitmapDrawable);
            program.show(user);
            // The see-through bar's white title, back mark and Edit read on the picture, and Edit opens the editor.
            TextView title = ((UserInfoActivity) user).getToolbar().getTitleTextView();
            assertEquals("Bob", title.getText().toString());
            ScreenViews.assertReads(user, title, title.getCurrentTextColor());
            ScreenViews.assertReads(user, ((UserInfoActivity) user).getToolbar().getBackImageView(), Color.WHITE);
            ScreenViews.assertReads(user, user.getString(R.string.text_edit));
        }
        ScreenViews.tap(user, ScreenViews.assertReads(user, user.getString(R.string.text_edit)));
        assertEquals(FragmentContainerActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());
        // The banner spans the page from its top left corner.
        View banner = user.findViewById(R.id.image_userInfoItem_background);
        int[] at = new int[2];
        banner.getLocationInWindow(at);
        assertEquals("0,0," + user.getWindow().getDecorView().getWidth(), at[0] + "," + at[1] + "," + banner.getWidth());
        // The row that opens the posts is below the header: scrolled to, as a finger does.
        ((RecyclerView) user.findViewById(R.id.recycler_recyclerActivity_content)).scrollBy(0, 400);
        ScreenViews.waitFor(program, user, user.getString(R.string.text_dynamic));
        ScreenViews.tap(user, ScreenViews.assertReads(user, user.getString(R.string.text_dynamic)));
        Activity page = program.run(shadowOf(user).getNextStartedActivity(), 2, shown(user.getString(R.string.text_praise)));
        ScreenViews.tap(page, ScreenViews.assertReads(page, page.getString(R.string.text_praise)));
        // bob liked alice's post in the puzzle group: it reads where it was posted, and that opens.
        ScreenViews.waitFor(program, page, "Puzzle club");
        program.show(page);
        // The row says that bob liked alice's post.
        ScreenViews.assertReads(page, "Liked Alice's post");
        View from = ScreenViews.assertReads(page, page.getString(R.string.text_comment_fromGroup));
        // The words stand in the area that the row shows and hides, beside the avatar: the row reads as one entry.
        assertEquals(R.id.layout_upCommentItem_fromArea, ((View) from.getParent()).getId());
        View row = from;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        View avatar = row.findViewById(R.id.image_upCommentItem_profile);
        int[] words = new int[2], face = new int[2];
        from.getLocationInWindow(words);
        avatar.getLocationInWindow(face);
        assertTrue(words[0] >= face[0] + avatar.getWidth());
        ScreenViews.tap(page, ScreenViews.assertReads(page, "Puzzle club"));
        assertEquals(GroupContentActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** The first shown view under root whose text starts with the given one. */
    private static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
