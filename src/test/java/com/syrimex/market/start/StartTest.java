package com.syrimex.market.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syrimex.market.activity.MainActivity;
import com.syrimex.market.activity.SplashActivity;
import com.syrimex.market.mainui.HomeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The program's start: the launcher opens the splash, which hands over to the home tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private final ProgramStart program = new ProgramStart(false);

    @After
    public void tearDown() {
        program.stop();
    }

    @Test
    public void launcherOpensSplashThenHomeWithServerData() throws Exception {
        program.serve();
        Activity last = program.run(ProgramStart.intentFromProperties(), 2, () -> program.screens.size() == 2
                && HomeScreen.textOf(program.current().getWindow().getDecorView(), new StringBuilder()).toString().contains("Quick Notes"));

        assertEquals(SplashActivity.class, program.screens.get(0).getClass());
        assertEquals(MainActivity.class, last.getClass());
        // The recommend feed's app rows come from the market server stand-in's data.
        assertTrue(program.texts.get(1), program.texts.get(1).contains("Quick Notes"));
    }
}
