package com.syrimex.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.fragment.LoginFragment;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.widget.AccountEditText;
import com.syrimex.market.widget.CaptchaEditText;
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

    @Test
    public void anAccountRegisteredByEmailIsSignedIn() throws Exception {
        Activity login = program.run(LoginActivity.createIntent(RuntimeEnvironment.getApplication()), 1, 1000);
        // As the login page's register menu starts it, from the login fragment.
        for (Fragment fragment : ((FragmentActivity) login).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoginFragment) {
                fragment.startActivityForResult(EmailRegisterActivity.launch(login, false), 931);
            }
        }
        Intent registerIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity register = program.run(registerIntent, 2, 1000);
        register.findViewById(R.id.button_emailRegisterFragment_register).performClick();
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast);
        assertEquals(register.getString(R.string.edit_hint_account), toast.getText().toString());

        ((AccountEditText) register.findViewById(R.id.edit_emailRegisterFragment_email)).setText("dora@mail.example");
        // The code goes to the e-mail address, and the toast says so.
        register.findViewById(R.id.edit_emailRegisterFragment_captcha).findViewById(R.id.text_captchaEdit_getButton).performClick();
        program.settle(register, 2000);
        assertEquals(register.getString(R.string.toast_text_captcha_send_to_email_success), ScreenViews.toast());
        ((CaptchaEditText) register.findViewById(R.id.edit_emailRegisterFragment_captcha)).setText(program.server().captcha("dora@mail.example"));
        ((PasswordEditText) register.findViewById(R.id.edit_emailRegisterFragment_password)).setText("dora1234");
        register.findViewById(R.id.button_emailRegisterFragment_register).performClick();
        for (int i = 0; i < 50 && !register.isFinishing(); i++) {
            program.settle(register, 100);
        }
        assertTrue(register.isFinishing());

        shadowOf(login).receiveResult(registerIntent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(AccountManager.isLoggedIn(login));
        assertEquals("dora", AccountManager.getUserName(login));
    }

    @Test
    public void findingThePasswordOfAnUnknownPhoneShowsTheServersMessage() throws Exception {
        Activity login = program.run(LoginActivity.createIntent(RuntimeEnvironment.getApplication()), 1, 1000);
        login.findViewById(R.id.text_loginFragment_findPassword).performClick();
        Activity find = program.run(shadowOf(login).getNextStartedActivity(), 2, 1000);
        ((AccountEditText) find.findViewById(R.id.edit_findPasswordFragment_phone)).setText("13800000000");
        ((CaptchaEditText) find.findViewById(R.id.edit_findPasswordFragment_phoneCaptcha)).setText("000000");
        ((PasswordEditText) find.findViewById(R.id.edit_findPasswordFragment_password)).setText("newpass1");
        ((PasswordEditText) find.findViewById(R.id.edit_findPasswordFragment_passwordConfirm)).setText("newpass1");
        find.findViewById(R.id.button_findPasswordFragment_cofirm).performClick();
        program.settle(find, 2000);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast);
        assertEquals("No such account", toast.getText().toString());
    }
}
