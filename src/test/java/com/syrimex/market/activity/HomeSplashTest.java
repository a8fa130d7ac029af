/*
 * Runs the app twice against the test server and checks the splash advert end to end. The first
 * start's condition waits until SplashAdvertManager says an advert can be shown, so the advert and
 * its image are kept before the second start begins. The second start must then put a
 * SplashAdvertFragment in the splash frame. Tapping the advert image is checked by polling started
 * activities and broadcasts until the home screen has opened and the newest broadcast carries a
 * jump URI.
 */
package com.syrimex.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.syrimex.market.R;
import com.syrimex.market.feature.splash.SplashAdvertManager;
import com.syrimex.market.fragment.SplashAdvertFragment;
import com.syrimex.market.start.ProgramStart;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The splash advert: fetched from the server on one start, shown on the next, and its tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeSplashTest {
    private final ProgramStart program = new ProgramStart(false);

    @After
    public void tearDown() {
        // Pairs with program.serve() at the start of the test, so no test leaves the program
        // running for the next.
        program.stop();
    }

    @Test
    public void nextStartShowsServerAdvertAndItsTapOpensTarget() throws Exception {
        program.serve();
        // The first start has the server's advert and its image kept.
        program.run(ProgramStart.intentFromProperties(), 2,
                () -> program.screens.size() == 2 && SplashAdvertManager.getInstance(program.current()).canShowAdvert());
        // The second start waits for a third screen and for the fragment in frame_splash_content,
        // which shows the advert was taken from the first start's kept data.
        program.run(ProgramStart.intentFromProperties(), 3, () -> program.screens.size() == 3
                && ((FragmentActivity) program.current()).getSupportFragmentManager().findFragmentById(R.id.frame_splash_content) instanceof SplashAdvertFragment);
        // Index 2 is the third screen overall, the splash of the second start, because
        // program.screens keeps the screens of both starts.
        FragmentActivity splash = (FragmentActivity) program.screens.get(2);
        assertEquals(SplashActivity.class, splash.getClass());
        assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.frame_splash_content)
                instanceof SplashAdvertFragment);

        splash.findViewById(R.id.image_splash_advert).performClick();
        List<String> opened = new ArrayList<String>();
        // The advert's own jump (showList of the server's splash data) goes out as a jump link.
        List<Intent> sent = new ArrayList<Intent>();
        program.until(() -> {
            // Each poll drains the queue of started activities, so opened accumulates across
            // polls, while sent is rebuilt from the full broadcast list and its last element is
            // always the newest broadcast.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // An intent with no component records its data string instead, so implicit
                // launches can still be seen.
                opened.add(next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString());
            }
            sent.clear();
            sent.addAll(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents());
            return opened.contains(MainActivity.class.getName()) && sent.get(sent.size() - 1).hasExtra("PARAM_REQUIRED_STRING_JUMP_URI");
        }, "the home screen and the advert's jump link");
        // The jump URI is parsed so its parts can be checked: for example host showList and query
        // distinctId=9015, both taken from the server's splash data.
        Uri link = Uri.parse(sent.get(sent.size() - 1).getStringExtra("PARAM_REQUIRED_STRING_JUMP_URI"));
        assertEquals("showList", link.getHost());
        assertEquals("9015", link.getQueryParameter("distinctId"));
    }
}
