/*
 * Runs the message centre against the local server and checks what the device keeps from it. One
 * test opens the screen and waits until the welcome message shows. It then counts the stored rows
 * straight from the message table, clears everything through the toolbar title and the confirm
 * dialog, and reads the deletion toast. The other test fixes the default time zone to UTC and
 * checks the send time that the list shows.
 */
package com.syrimex.market.feature.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.MessageCenterActivity;
import com.syrimex.market.activity.ScreenViews;
import com.syrimex.market.fragment.MessageListFragment;
import com.syrimex.market.mainui.HomeScreen;
import com.syrimex.market.start.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message centre: messages fetched from the server are stored on the device, listed, and cleared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureMessageTest {
    private final ProgramStart program = new ProgramStart(false);

    @After
    public void tearDown() {
        program.stop();
    }

    @Test
    public void messageCentreStoresListsAndClearsTheServerMessages() throws Exception {
        program.serve();
        // The screen counts as ready once its decor view's text contains the welcome line.
        Activity center = program.run(new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class), 1,
                () -> HomeScreen.textOf(program.current().getWindow().getDecorView(), new StringBuilder()).toString().contains("Welcome to the market"));

        assertTrue(program.texts.get(0), program.texts.get(0).contains("Welcome to the market"));
        MessageDao dao = new MessageDao(RuntimeEnvironment.getApplication());
        // Queries the messages table through the DAO's database directly, without going through
        // the screen.
        Cursor cursor = dao.database.query("messages", null, null, null, null, null, null);
        try {
            assertEquals(1, cursor.getCount());
        } finally {
            cursor.close();
            // Both the cursor and the database are closed even when the count assertion fails.
            dao.database.close();
        }
        // Clear all, confirmed, deletes the guest's one message and says how many went.
        ShadowToast.reset();
        // Tapping the second toolbar's title asks to clear everything; the dialog's confirm button
        // carries it out.
        ScreenViews.tap(center, ((MessageListFragment.ToolbarHost) center).getToolbar2().titleView);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_confirm).performClick();
        program.until(() -> ShadowToast.getLatestToast() != null, "no toast");
        assertEquals("Messages deleted: 1", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString());
    }

    @Test
    public void aMessageFromTheAfternoonShowsItsHourOnTheDaysClock() throws Exception {
        // The stand-in's welcome message was sent at 16:00 UTC.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Set before serve and run so that the shown time is formatted in UTC; the finally block
        // restores the previous zone so later tests keep the machine's zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        try {
            program.serve();
            program.run(new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class), 1,
                    () -> HomeScreen.textOf(program.current().getWindow().getDecorView(), new StringBuilder()).toString().contains("Welcome to the market"));
            // Entry 0 of texts holds the screen's text, and 16:00 appears only if the send time
            // was formatted in UTC.
            assertTrue(program.texts.get(0), program.texts.get(0).contains("2025-11-24 16:00"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }
}
