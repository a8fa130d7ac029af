/*
 * Exercises the network check screen and two of its probes against sockets on this machine. Screen
 * tests open the screen through NetCheckActivity.start, take the started intent from the shadow
 * application, and wait until the check button is enabled again and the expected result text
 * shows. Failure comes from pointing ApiUrls.hostOverride at a port that was bound and then
 * released. Probe tests call PingTask and NetworkInfoTask synchronously and read the returned
 * NetInfo: a status of 0 on success or 1 on failure, plus per-address JSON.
 */
package com.syrimex.market.feature.netcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.NetCheckActivity;
import com.syrimex.market.activity.ScreenViews;
import com.syrimex.market.mainui.HomeScreen;
import com.syrimex.market.net.ApiUrls;
import com.syrimex.market.start.ProgramStart;

import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The network check screen and the probes it runs, all against this machine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureNetcheckTest {
    /**
     * Only the tests that need the server call serve; the unreachable-server test never does.
     */
    private final ProgramStart program = new ProgramStart(false);
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        program.stop();
    }

    /** Opens the screen as the manage centre does, and waits for both probes: the result shows and the check button is back. */
    private Activity openCheck(int result) throws Exception {
        // start only asks the application to open the screen; the intent is taken from the
        // shadow's queue and launched through the program so the test can wait on it.
        NetCheckActivity.start(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return program.run(intent, 1, () -> program.current().findViewById(R.id.button_netCheck_check).isEnabled()
                && HomeScreen.textOf(program.current().getWindow().getDecorView(), new StringBuilder()).toString().contains(app.getString(result)));
    }

    private static String closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void checkProbesTheServerAndUploadsTheResult() throws Exception {
        program.serve();
        Activity screen = openCheck(R.string.text_netCheck_success);

        assertTrue(program.texts.get(0), program.texts.get(0).contains(screen.getString(R.string.text_netCheck_success)));
        // On the success header, the status line, the title and the result icon read.
        ScreenViews.assertReads(screen, screen.getString(R.string.text_netCheck_success));
        ScreenViews.assertReads(screen, screen.getString(R.string.text_manageCenter_netCheckTitle));
        ImageView result = screen.findViewById(R.id.image_checkHeaderView_result);
        // The colour of the result icon's bitmap at pixel (12, 12) is what is checked for on
        // screen.
        ScreenViews.assertReads(screen, result, ((BitmapDrawable) result.getDrawable()).getBitmap().getPixel(12, 12));
        TextView button = screen.findViewById(R.id.button_netCheck_check);
        assertTrue(button.isEnabled());

        // The feedback button is found by its text and tapped; the report goes to the server and
        // the screen then finishes.
        ScreenViews.tap(screen, ScreenViews.assertReads(screen, screen.getString(R.string.text_netCheck_feedback)));
        program.until(screen::isFinishing, "the report sent and the screen closed");
        // The stand-in accepts the report, and the screen closes.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unreachableServerMarksTheCheckFailedButLetsTheUserReport() throws Exception {
        // Without serve, the host points at a closed port, so the probes fail and the screen shows
        // the network exception text.
        ApiUrls.hostOverride = closedPort();
        Activity screen = openCheck(R.string.text_netCheck_net_exception);

        assertTrue(program.texts.get(0), program.texts.get(0).contains(screen.getString(R.string.text_netCheck_net_exception)));
        // The check button is enabled again after the failure, so the user can rerun the check or
        // report.
        assertTrue(screen.findViewById(R.id.button_netCheck_check).isEnabled());
    }

    @Test
    public void pingReportsEachAddressAndFailsWhenAnyIsUnreachable() throws Exception {
        program.serve();
        String server = ApiUrls.hostOverride;
        String closed = closedPort();
        // The server address is saved first, then the setting is cleared so the ping targets the
        // listed addresses instead of the server setting.
        ApiUrls.hostOverride = null;
        PingTask ping = new PingTask();
        // The empty string is skipped: the JSON ends up with two entries, one for each real
        // address.
        ping.setAddresses(new String[]{server, "", closed});

        NetInfo result = ping.probe();

        // A single unreachable address makes the status of the whole result 1.
        assertEquals(1, result.status);
        assertTrue(((JSONObject) result.json.get(server)).getBoolean("reachable"));
        assertFalse(((JSONObject) result.json.get(closed)).getBoolean("reachable"));
        assertEquals(2, result.json.length());

        ping.setAddresses(new String[]{server});
        // When every address is reachable the status is 0, while an empty list gives 1, so having
        // nothing to ping counts as a failure.
        assertEquals(0, ping.probe().status);
        ping.setAddresses(new String[0]);
        assertEquals(1, ping.probe().status);
    }

    @Test
    public void pingGoesToTheServerSettingWhenOneIsSet() throws Exception {
        program.serve();
        PingTask ping = new PingTask();
        // The market's own hosts, which the setting replaces by this machine.
        NetInfo result = ping.probe();

        // With hostOverride still set, the first entry's target is the local server rather than
        // the market's default hosts.
        assertEquals(0, result.status);
        JSONObject first = result.json.getJSONObject(result.json.keys().next());
        assertEquals(ApiUrls.hostOverride, first.getString("target"));
    }

    @Test
    public void networkInfoFailsWithoutAConnection() throws Exception {
        program.serve();
        // The task probes once with the shadow's default active network and again after that
        // network is removed.
        NetworkInfoTask task = new NetworkInfoTask(app);
        NetInfo connected = task.probe();
        assertEquals(0, connected.status);
        // The apiUrl in the result equals the base URL that ApiUrls gives for this application.
        assertEquals(ApiUrls.getBaseUrl(app), connected.json.getString("apiUrl"));

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next probe reports status 1.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(1, task.probe().status);
    }
}
