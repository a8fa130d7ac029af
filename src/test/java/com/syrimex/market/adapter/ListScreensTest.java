/*
 * Robolectric tests of three list screens: the home recommend feed, an app's detail page with the
 * comment list it opens, and one horizontal app-set row bound outside any screen. Each test starts
 * the program's server before it runs and stops it after. The screen tests launch screens through
 * the program and wait on conditions built from the two helpers. These helpers search a screen's
 * view tree for shown views and for its text.
 */
package com.syrimex.market.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppCommentListActivity;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.adapter.itemfactory.HorizontalAppSetItemFactory;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.widget.DownloadButton;

import java.util.Collections;

import me.evdanor.adapter.ItemRecyclerAdapter;
import me.evdanor.adapter.RecyclerItemHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The lists the app's jobs show: the recommend feed, an app's detail and its comments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListScreensTest {
    /**
     * One ProgramStart per test instance; setUp and tearDown pair its serve and stop around every
     * test.
     */
    private final ProgramStart program = new ProgramStart(false);

    @Before
    public void setUp() throws Exception {
        program.serve();
    }

    @After
    public void tearDown() {
        program.stop();
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match that
     * is shown, or null when none is; a hidden match is passed over rather than returned.
     */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Gathers all text under the window's decor view into one string and checks for a substring,
     * so text split across several views may also match.
     */
    static boolean shows(Activity screen, String text) {
        return com.syrimex.market.mainui.HomeScreen.textOf(screen.getWindow().getDecorView(), new StringBuilder()).toString().contains(text);
    }

    @Test
    public void recommendFeedListsAppsWithTheirDownloadButtons() throws Exception {
        // The condition waits for the second screen, its feed text and a shown download button,
        // since the list fills in after the screen opens.
        Activity home = program.run(ProgramStart.intentFromProperties(), 2, () -> program.screens.size() == 2
                && shows(program.current(), "Notes and lists in one tap") && first(program.current().getWindow().getDecorView(), DownloadButton.class) != null);
        // In each run here, the texts entry read is at index one below the count passed to run.
        String text = program.texts.get(1);
        assertTrue(text, text.contains("Quick Notes"));
        assertTrue(text, text.contains("Notes and lists in one tap"));
        // No app of the stand-in is installed or downloading: the item's button offers the download.
        DownloadButton button = first(home.getWindow().getDecorView(), DownloadButton.class);
        assertNotNull(button);
        assertEquals("download", button.getTag());
    }

    @Test
    public void appDetailOpensItsCommentList() throws Exception {
        // The detail is ready only once the download button has a tag, which tells which action it
        // offers.
        Activity detail = program.run(AppDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 101, "com.example.starrunner"), 1,
                () -> shows(program.current(), "Endless running through the stars")
                        && program.current().findViewById(R.id.button_appDetail_download).getTag() != null);
        assertTrue(program.texts.get(0), program.texts.get(0).contains("Endless running through the stars"));
        assertEquals("download", detail.findViewById(R.id.button_appDetail_download).getTag());

        detail.findViewById(R.id.relativeLayout_appDetail_comment_header).performClick();
        // The tap only asks for the comment list; settle returns the intent it started, which the
        // next run opens as the second screen.
        Intent next = program.settle(detail, ProgramStart.BOUND_MILLIS);
        assertEquals(AppCommentListActivity.class.getName(), next.getComponent().getClassName());
        program.run(next, 2, () -> shows(program.current(), "Great game, the new planet is beautiful.")
                && shows(program.current(), "Controls feel much better now."));
        String comments = program.texts.get(1);
        assertTrue(comments, comments.contains("Great game, the new planet is beautiful."));
        assertTrue(comments, comments.contains("Controls feel much better now."));
    }

    @Test
    public void horizontalAppSetRowShowsItsLikeCount() {
        AppSet set = new AppSet();
        set.name = "Puzzle picks";
        set.viewCount = 34;
        set.favoritesCount = 12;
        // The adapter gets a single item; the factory added next must claim it so that view type 0
        // resolves to the set's row.
        ItemRecyclerAdapter adapter = new ItemRecyclerAdapter(Collections.singletonList(set));
        adapter.addItemFactory(new HorizontalAppSetItemFactory(null));
        RecyclerItemHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        TextView likeCount = (TextView) holder.itemView.findViewById(R.id.textView_horizontal_appSet_likeCount);
        assertEquals(View.VISIBLE, likeCount.getVisibility());
        // The like count shows favoritesCount (12), not viewCount (34).
        assertEquals("12", likeCount.getText().toString());
    }
}
