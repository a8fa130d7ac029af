/*
 * Drives AccountManager the way the login screen would and reads the results back through its own
 * getters, SysPreferStore and LoginNameHistory. Each test logs in with accounts built by account.
 * Two subscribers on the default EventBus count the login and logout events posted in the
 * meantime. setUp registers this instance and tearDown unregisters it, so each test's counts come
 * only from that test.
 */
package com.syrimex.market.feature.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Environment;

import com.syrimex.market.eventbus.LoginSuccessEvent;
import com.syrimex.market.eventbus.LogoutEvent;
import com.syrimex.market.feature.SysPreferStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

/** Login state: what a login stores and announces, what logout clears, and the login-name history. */
@RunWith(RobolectricTestRunner.class)
public class FeatureAccountTest {
    private Context context;
    /**
     * JUnit makes a new instance for each test, so both counters start at zero and only see events
     * posted while that instance is registered.
     */
    private int logins;
    private int logouts;

    @Subscribe
    public void onEvent(LoginSuccessEvent event) {
        logins++;
    }

    @Subscribe
    public void onEvent(LogoutEvent event) {
        logouts++;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a valid account whose ticket and nickname come from the name, e.g. "alice" gives
     * ticket "ticket-alice" and nickname "Nick alice"; "yyhaccount" is the type a login accepts
     * here, unlike "unknown" below.
     */
    private static AccountInfo account(String name) {
        AccountInfo account = new AccountInfo();
        account.accountType = "yyhaccount";
        account.userName = name;
        account.ticket = "ticket-" + name;
        account.nickName = "Nick " + name;
        return account;
    }

    @Test
    public void loginIsStoredAnnouncedAndClearedByLogout() {
        // The third argument is the login name as typed, which the history keeps.
        AccountManager.onLoginSuccess(context, account("alice"), "alice@example.com");

        assertTrue(AccountManager.isLoggedIn(context));
        assertEquals("alice", AccountManager.getUserName(context));
        assertEquals("ticket-alice", AccountManager.loadAccount(context).ticket);
        assertEquals("Nick alice", AccountManager.loadAccount(context).nickName);
        // Checked straight after the call with no waiting, so the event has been delivered by the
        // time onLoginSuccess returns.
        assertEquals(1, logins);

        AccountManager.logout(context);

        assertFalse(AccountManager.isLoggedIn(context));
        // After logout the ticket reads as an empty string, not null.
        assertEquals("", AccountManager.getTicket(context));
        assertEquals(1, logouts);
        // The login names typed before survive logout.
        assertEquals(Arrays.asList("alice@example.com"), LoginNameHistory.loadLoginNameHistory(context));
    }

    @Test
    public void theTicketCopyIsKeptPrivateAndReadBackUntilLogout() {
        // With external storage mounted a copy could be written there, so the absent file below
        // shows the ticket copy was kept elsewhere.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A null login name is accepted.
        AccountManager.onLoginSuccess(context, account("dave"), null);

        assertEquals("ticket-dave", SysPreferStore.loadTicket(context));
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".sys_prefer/illidan.sr").exists());

        AccountManager.logout(context);
        assertEquals("", SysPreferStore.loadTicket(context));
    }

    @Test
    public void anAccountWithoutTicketOrKnownTypeIsRefused() {
        AccountInfo noTicket = account("bob");
        noTicket.ticket = "";
        AccountInfo strange = account("carol");
        strange.accountType = "unknown";
        // Each bad account must throw IllegalArgumentException; fail() is reached only if one is
        // accepted.
        for (AccountInfo bad : new AccountInfo[]{noTicket, strange}) {
            try {
                AccountManager.onLoginSuccess(context, bad, null);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        // Refused logins leave no session and post no event.
        assertFalse(AccountManager.isLoggedIn(context));
        assertEquals(0, logins);
    }

    @Test
    public void loginNameHistoryKeepsTheFourLatestWithoutRepeats() {
        // History is newest first, cut to four, and a repeat moves to the front: after "e" it
        // holds e, d, c, b with "a" dropped, and the second "c" makes it c, e, d, b.
        for (String name : new String[]{"a", "b", "c", "d", "e", "c"}) {
            // The same account each time; only the typed name changes.
            AccountManager.onLoginSuccess(context, account("user"), name);
        }
        assertEquals(Arrays.asList("c", "e", "d", "b"), LoginNameHistory.loadLoginNameHistory(context));
    }
}
