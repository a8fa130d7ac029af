package com.syrimex.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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

/** Account: logging in with an account and password against the stand-in's users. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenAccountTest {
    private final ProgramStart program = new ProgramStart(false);

    @Before
    public void setUp() throws Exception {
        program.serve();
    }

    @After
    public void tearDown() {
        program.stop();
    }

    private void logIn(Activity login, String account, String password) throws Exception {
        ((AccountEditText) login.findViewById(R.id.edit_loginFragment_account)).setText(account);
        ((PasswordEditText) login.findViewById(R.id.edit_loginFragment_password)).setText(password);
        login.findViewById(R.id.button_loginFragment_login).performClick();
        program.settle(login, 4000);
    }

    @Test
    public void aWrongPasswordShowsTheServerMessageAndTheRightOneSignsIn() throws Exception {
        Activity login = program.run(LoginActivity.createIntent(RuntimeEnvironment.getApplication()), 1, 3000);
        login.findViewById(R.id.text_loginFragment_accountLogin).performClick();

        logIn(login, "alice", "wrong-password");
        assertFalse(AccountManager.isLoggedIn(login));
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast);
        assertEquals("Wrong account or password", toast.getText().toString());

        logIn(login, "alice", "alice123");
        assertTrue(AccountManager.isLoggedIn(login));
        assertEquals("alice", AccountManager.getUserName(login));
        assertTrue(login.isFinishing());
    }
}
