package com.syrimex.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.fragment.AppSetDetailFragment;
import com.syrimex.market.model.UserTitle;
import com.syrimex.market.net.NetReply;
import com.syrimex.market.net.request.AccountLoginRequest;
import com.syrimex.market.net.response.AccountLoginParser;

import com.syrimex.market.start.ProgramStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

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

    private String open(Class<? extends Activity> screen, String link) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        program.run(intent, 1, 6000);
        return program.texts.get(0);
    }

    @Test
    public void commentLinkShowsTheCommentWithItsReplies() throws Exception {
        String text = open(CommentDetailActivity.class, "syrimexmarket://commentDetail?id=1");
        assertTrue(text, text.contains("Great game, the new planet is beautiful."));
        assertTrue(text, text.contains("Agreed!"));
    }

    @Test
    public void groupLinkShowsTheGroupAndItsTopComments() throws Exception {
        String text = open(GroupContentActivity.class, "syrimexmarket://groupDetail?id=1");
        assertTrue(text, text.contains("Talk about puzzles and strategy games."));
        // The header counts the group's reads (3400 in the stand-in's data) and its posts.
        assertTrue(text, text.contains("3400 reads · 2 posts"));
        assertTrue(text, text.contains("Best puzzle of the year?"));
    }

    @Test
    public void theGroupHeaderOpensTheGroupsDetail() throws Exception {
        open(GroupContentActivity.class, "syrimexmarket://groupDetail?id=1");
        Activity group = program.screens.get(0);
        group.findViewById(R.id.layout_groupContent_header).performClick();
        Intent detail = shadowOf(group).getNextStartedActivity();
        assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
        program.run(detail, 2, 3000);
        assertTrue(program.texts.get(1), program.texts.get(1).contains("Talk about puzzles and strategy games."));
    }

    @Test
    public void aPullToRefreshKeepsTheOwnersRowOnTheSetsDetail() throws Exception {
        // Signed in as alice, the set's owner, as LoginFragment does on success.
        NetReply<AccountLoginParser> reply = new NetReply<AccountLoginParser>();
        new AccountLoginRequest(RuntimeEnvironment.getApplication(), "alice", "alice123", reply).commit2();
        AccountManager.onLoginSuccess(RuntimeEnvironment.getApplication(), reply.get().data, "alice");
        open(AppSetDetailActivity.class, "syrimexmarket://appsetDetail?id=1");
        AppSetDetailActivity detail = (AppSetDetailActivity) program.screens.get(0);
        ((AppSetDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.frame_appSetDetail_content)).onRefresh();
        program.settle(detail, 3000);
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
        String text = open(NewsSetDetailActivity.class, "syrimexmarket://newsSetDetail?id=1");
        assertTrue(text, text.contains("Game news"));
        assertTrue(text, text.contains("Puzzle Garden reaches 1000 levels"));
    }

    @Test
    public void collectionListAsksAGuestToLogIn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCollectListActivity.class);
        program.run(intent, 2, 6000);
        assertEquals(2, program.screens.size());
        assertEquals(LoginActivity.class, program.screens.get(1).getClass());
    }

    @Test
    public void activityLinkListsTheActivities() throws Exception {
        String text = open(ActListActivity.class, "syrimexmarket://actList");
        assertTrue(text, text.contains("Post your best Star Runner run"));
        assertTrue(text, text.contains("What is on your notes list?"));
    }

    @Test
    public void godWorksLinkShowsTheListsAppsPageByPage() throws Exception {
        String text = open(GodWorksActivity.class, "syrimexmarket://godWorks?showPlace=feature&distinctId=7002&title=Picks");
        assertTrue(text, text.contains("Puzzle Garden"));
        assertTrue(text, text.contains("Match flowers, grow a garden"));
    }

    @Test
    public void anArticleOfANewsSetOpensItsPage() throws Exception {
        open(NewsSetDetailActivity.class, "syrimexmarket://newsSetDetail?id=1");
        Activity set = program.screens.get(0);
        View row = find(set.getWindow().getDecorView(), "Puzzle Garden reaches 1000 levels");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent article = shadowOf(set).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        Activity detail = program.run(article, 2, 3000);
        // The page opens on the article's address (a link without one is turned away with a toast).
        assertTrue(article.getStringExtra("url"), article.getStringExtra("url").endsWith("/news/5.html"));
        assertFalse(detail.isFinishing());
        assertTrue(detail.findViewById(R.id.web_webFragment).isShown());
    }

    @Test
    public void aTappedHonorBecomesTheShownTitle() throws Exception {
        // Signed in as alice (Newcomer and Reviewer, Reviewer shown), opened as UserInfoActivity opens it.
        NetReply<AccountLoginParser> reply = new NetReply<AccountLoginParser>();
        new AccountLoginRequest(RuntimeEnvironment.getApplication(), "alice", "alice123", reply).commit2();
        AccountManager.onLoginSuccess(RuntimeEnvironment.getApplication(), reply.get().data, "alice");
        Activity honors = program.run(HonorListActivity.createIntent(RuntimeEnvironment.getApplication()), 1, 4000);
        // The banner for the newest title shows over the list until Got is tapped.
        ScreenViews.tap(honors, honors.findViewById(R.id.text_honorList_got));
        ScreenViews.tap(honors, find(honors.getWindow().getDecorView(), honors.getString(R.string.menu_honorList_chooseTag)));
        View newcomer = find(honors.getWindow().getDecorView(), "Newcomer");
        while (newcomer.findViewById(R.id.honor_center_honor_select) == null) {
            newcomer = (View) newcomer.getParent();
        }
        ScreenViews.tap(honors, newcomer.findViewById(R.id.honor_center_honor_select));
        ScreenViews.tap(honors, find(honors.getWindow().getDecorView(), honors.getString(R.string.menu_honorList_chooseTag_complete)));
        ScreenViews.until(program, honors, honors::isFinishing, "the page did not close after saving");
        for (UserTitle title : AccountManager.loadAccount(honors).titles) {
            assertEquals(title.level, "1".equals(title.level), title.show);
        }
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
