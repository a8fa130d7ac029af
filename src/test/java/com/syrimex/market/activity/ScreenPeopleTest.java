package com.syrimex.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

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
}
