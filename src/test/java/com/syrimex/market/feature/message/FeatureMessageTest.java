package com.syrimex.market.feature.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.syrimex.market.activity.MessageCenterActivity;
import com.syrimex.market.mainui.HomeScreen;
import com.syrimex.market.start.ProgramStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The message centre: messages fetched from the server are stored on the device and listed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureMessageTest {
    private final ProgramStart program = new ProgramStart(false);

    @After
    public void tearDown() {
        program.stop();
    }

    @Test
    public void messageCentreStoresAndListsTheServerMessages() throws Exception {
        program.serve();
        program.run(new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class), 1,
                () -> HomeScreen.textOf(program.current().getWindow().getDecorView(), new StringBuilder()).toString().contains("Welcome to the market"));

        assertTrue(program.texts.get(0), program.texts.get(0).contains("Welcome to the market"));
        MessageDao dao = new MessageDao(RuntimeEnvironment.getApplication());
        Cursor cursor = dao.database.query("messages", null, null, null, null, null, null);
        try {
            assertEquals(1, cursor.getCount());
        } finally {
            cursor.close();
            dao.database.close();
        }
    }
}
