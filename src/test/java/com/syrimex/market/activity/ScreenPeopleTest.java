package com.syrimex.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.widget.AccountEditText;
import com.syrimex.market.widget.PasswordEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** People and content: comments, groups, news sets, logging in and the screens that need an account. */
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
        assertTrue(text, text.contains("Best puzzle of the year?"));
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

    private Activity logIn(String account, String password) throws Exception {
        Activity login = program.run(LoginActivity.createIntent(RuntimeEnvironment.getApplication()), 1, 3000);
        login.findViewById(R.id.text_loginFragment_accountLogin).performClick();
        ((AccountEditText) login.findViewById(R.id.edit_loginFragment_account)).setText(account);
        ((PasswordEditText) login.findViewById(R.id.edit_loginFragment_password)).setText(password);
        login.findViewById(R.id.button_loginFragment_login).performClick();
        program.settle(login, 4000);
        return login;
    }

    @Test
    public void loginWithTheRightPasswordSignsIn() throws Exception {
        Activity login = logIn("alice", "alice123");
        assertTrue(AccountManager.isLoggedIn(login));
        assertEquals("alice", AccountManager.getUserName(login));
    }

    @Test
    public void loginWithAWrongPasswordShowsTheServerMessage() throws Exception {
        Activity login = logIn("alice", "wrong-password");
        assertFalse(AccountManager.isLoggedIn(login));
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast);
        assertEquals("Wrong account or password", toast.getText().toString());
    }
}
