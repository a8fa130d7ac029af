/*
 * Drives the account screens (login, e-mail register, find password, change password) against the
 * server that setUp starts. Each test opens a screen with program.run and a shown() condition. It
 * fills fields with type(), which taps first and then writes into whatever view took focus. It
 * waits for the server's answers with ScreenViews.until on login state, a toast or the page
 * finishing. Some steps also check through ScreenViews.assertReads that a text or a coloured chip
 * reads on its page.
 */
package com.syrimex.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.theme.FeatureSwitch;
import com.syrimex.market.fragment.LoginFragment;
import com.syrimex.market.util.CryptoUtils;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.widget.PasswordEditText;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Account: logging in with an account and password against the stand-in's users. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenAccountTest {
    /**
     * A new program per test: setUp serves it and tearDown stops it, so no test shares a running
     * program with another.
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

    /** The newest screen shows the views. */
    private java.util.function.BooleanSupplier shown(int... ids) {
        // Returned as a supplier so that run and until can re-check it on each poll; it reads
        // program.current() at check time, so it follows whichever screen is newest then.
        return () -> {
            for (int id : ids) {
                View view = program.current().findViewById(id);
                // One view that is missing from the layout or not shown makes the whole check
                // false until a later poll.
                if (view == null || !view.isShown()) {
                    return false;
                }
            }
            return true;
        };
    }

    /** Taps the field as a user does and types into what the tap focused; a password shows hidden. */
    static void type(Activity screen, View field, String text) {
        // The tap lets the field's own focus handling choose the inner EditText; for compound
        // fields such as the captcha or password widgets the focus lands on a child, which is why
        // findFocus is read instead of casting the field.
        ScreenViews.tap(screen, field);
        View focused = field.findFocus();
        assertTrue(field + " takes the typing", focused instanceof EditText);
        ((EditText) focused).setText(text);
        // Masking is tied to the field's class: a PasswordEditText must hide what was typed and
        // any other field must not, so a plain field that masks fails here too.
        assertEquals(field + " hides the password", field instanceof PasswordEditText,
                ((EditText) focused).getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    private void logIn(Activity login, String account, String password) throws Exception {
        type(login, login.findViewById(R.id.edit_loginFragment_account), account);
        type(login, login.findViewById(R.id.edit_loginFragment_password), password);
        // Clearing the toast record first means the wait below ends on this attempt's answer and
        // not on a toast left by an earlier step.
        ShadowToast.reset();
        ScreenViews.tap(login, login.findViewById(R.id.button_loginFragment_login));
        // The server's answer: signed in, or its message.
        ScreenViews.until(program, login, () -> AccountManager.isLoggedIn(login) || ShadowToast.getLatestToast() != null, "no answer to the login");
    }

    @Test
    public void aWrongPasswordShowsTheServerMessageAndTheRightOneSignsIn() throws Exception {
        // Opens in quick sign-in mode: run returns once the phone field, the captcha field and the
        // login button are all shown.
        Activity login = program.run(LoginActivity.createIntent(RuntimeEnvironment.getApplication()), 1,
                shown(R.id.edit_loginFragment_phone, R.id.edit_loginFragment_captcha, R.id.button_loginFragment_login));
        // As the page opens (quick sign-in): the phone, the code and its get-code button, and Log in show.
        for (int id : new int[] {R.id.edit_loginFragment_phone, R.id.edit_loginFragment_captcha, R.id.button_loginFragment_login}) {
            ScreenViews.whereShown(login, login.findViewById(id));
        }
        // The get-code chip sits inside the captcha widget, so it is found from that widget's
        // view.
        TextView getCode = (TextView) login.findViewById(R.id.edit_loginFragment_captcha).findViewById(R.id.text_captchaEdit_getButton);
        // The page's links and its get-code button wear the scene's colour (assets/login_scene.json) and read on its page.
        ScreenViews.assertReads(login, getCode, getCode.getCurrentTextColor());
        assertEquals(login.getString(R.string.regist_get_captcher), getCode.getText().toString());
        // Switching to account login brings in the find-password link, which is checked the same
        // way as the chip.
        ScreenViews.tap(login, login.findViewById(R.id.text_loginFragment_accountLogin));
        TextView findPassword = (TextView) login.findViewById(R.id.text_loginFragment_findPassword);
        ScreenViews.assertReads(login, findPassword, findPassword.getCurrentTextColor());

        logIn(login, "alice", "wrong-password");
        assertFalse(AccountManager.isLoggedIn(login));
        // The toast uses a custom layout, so its text is read from that layout's text_toast view.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast);
        assertEquals("Wrong account or password", toast.getText().toString());

        // The eye shows the typed password; a second tap hides it again.
        View password = login.findViewById(R.id.edit_loginFragment_password);
        // The right password is typed before the eye is toggled. The two taps must restore the
        // mask, because type() in logIn asserts that the password field hides its input.
        type(login, password, "alice123");
        View eye = password.findViewById(R.id.icon_passwordEdit_show);
        EditText input = (EditText) password.findViewById(R.id.edit_passwordEdit_input);
        ScreenViews.tap(login, eye);
        assertFalse(input.getTransformationMethod() instanceof PasswordTransformationMethod);
        ScreenViews.tap(login, eye);
        assertTrue(input.getTransformationMethod() instanceof PasswordTransformationMethod);
        logIn(login, "alice", "alice123");
        assertTrue(AccountManager.isLoggedIn(login));
        assertEquals("alice", AccountManager.getUserName(login));
        // A successful sign-in also finishes the login page.
        assertTrue(login.isFinishing());
        // Signing in wore the scene's colour as the skin: at night the bind page's get-code button, in that colour, reads.
        FeatureSwitch.setNightMode(login, Configuration.UI_MODE_NIGHT_YES);
        // Night mode is set before the bind page opens so the page is built in night mode; it is
        // switched back to day after the check.
        Activity bind = program.run(BindPhoneActivity.createIntent(login, false), 2, shown(R.id.edit_bindPhoneActivity_captcha));
        ScreenViews.assertReads(bind, login.getString(R.string.regist_get_captcher));
        FeatureSwitch.setNightMode(login, Configuration.UI_MODE_NIGHT_NO);
    }

    @Test
    public void anotherAppsSignInWithALongTicketSignsInAndHandsBackTheTicket() throws Exception {
        // As another app hands its sign-in over: a 64-character ticket, and it, the account and the password encrypted.
        String ticket = new String(new char[64]).replace('\0', '7');
        // The ticket is passed both plain and encrypted with CryptoUtils.encryptToBase64; the
        // account and password are passed encrypted only.
        Intent intent = new Intent("com.syrimex.market.intent.action.LOGIN").setClass(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("PARAM_REQUIRED_STRING_VERIFY_MESSAGE", ticket)
                .putExtra("PARAM_REQUIRED_STRING_ENCRYPT_RESULT", CryptoUtils.encryptToBase64(ticket))
                .putExtra("PARAM_OPTIONAL_STRING_GSOU_ACCOUNT", CryptoUtils.encryptToBase64("alice"))
                .putExtra("PARAM_OPTIONAL_STRING_GSOU_PASSWORD", CryptoUtils.encryptToBase64("alice123"))
                .putExtra("PARAM_NEW_LOGIN", true);
        Activity login = program.run(intent, 1, shown(R.id.text_loginFragment_gsouLogin));
        // Tapping the sign-in link for the handed-over account starts the sign-in; the wait that
        // follows ends when the page finishes.
        ScreenViews.tap(login, login.findViewById(R.id.text_loginFragment_gsouLogin));
        // Signed in, the page hands alice's ticket back to that app.
        ScreenViews.until(program, login, login::isFinishing, "no sign-in");
        // A non-empty RETURN_STRING_TICKET in the result is what the calling app gets back.
        assertFalse(shadowOf(login).getResultIntent().getStringExtra("RETURN_STRING_TICKET").isEmpty());
    }

    @Test
    public void anAccountRegisteredByEmailIsSignedIn() throws Exception {
        Activity login = program.run(LoginActivity.createIntent(RuntimeEnvironment.getApplication()), 1, shown(R.id.button_loginFragment_login));
        // As the login page's register menu starts it, from the login fragment.
        for (Fragment fragment : ((FragmentActivity) login).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoginFragment) {
                // Started from the LoginFragment with request code 931, so the result is routed
                // back to the login screen.
                fragment.startActivityForResult(EmailRegisterActivity.launch(login, false), 931);
            }
        }
        // The intent recorded for that result request is what run uses to build the register
        // screen.
        Intent registerIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity register = program.run(registerIntent, 2, shown(R.id.button_emailRegisterFragment_register));
        // The page's top image (topic_register.png) shows in its band.
        ImageView topic = register.findViewById(R.id.image_emailRegisterFragment_topic);
        // The top image may be set after the screen is shown, so the test waits for its drawable.
        ScreenViews.until(program, register, () -> topic.getDrawable() != null, "the top image shows");
        View registerButton = register.findViewById(R.id.button_emailRegisterFragment_register);
        // Tapping register with every field empty shows the account hint as a toast.
        ScreenViews.tap(register, registerButton);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast);
        assertEquals(register.getString(R.string.edit_hint_account), toast.getText().toString());
        ScreenViews.whereShown(register, register.findViewById(R.id.text_emailRegisterFragment_backLogin));
        ScreenViews.whereShown(register, register.findViewById(R.id.text_emailRegisterFragment_agreement));

        type(register, register.findViewById(R.id.edit_emailRegisterFragment_email), "dora@mail.example");
        // The code goes to the e-mail address, and the toast says so.
        View captcha = register.findViewById(R.id.edit_emailRegisterFragment_captcha);
        ScreenViews.tap(register, captcha.findViewById(R.id.text_captchaEdit_getButton));
        ScreenViews.until(program, register, () -> register.getString(R.string.toast_text_captcha_send_to_email_success).equals(ScreenViews.toast()), "no code sent");
        // The code is read from the server for that address, so this only works after the toast
        // has confirmed the code was sent.
        type(register, captcha, program.server().captcha("dora@mail.example"));
        type(register, register.findViewById(R.id.edit_emailRegisterFragment_password), "dora1234");
        ScreenViews.tap(register, registerButton);
        ScreenViews.until(program, register, register::isFinishing, "the page stays open");

        // The register page's result code and intent are handed to the login screen by hand, so
        // the login side's result handling runs and signs dora in.
        shadowOf(login).receiveResult(registerIntent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertTrue(AccountManager.isLoggedIn(login));
        assertEquals("dora", AccountManager.getUserName(login));
    }

    @Test
    public void findingThePasswordOfAnUnknownPhoneShowsTheServersMessage() throws Exception {
        Activity login = program.run(LoginActivity.createIntent(RuntimeEnvironment.getApplication()), 1, shown(R.id.text_loginFragment_accountLogin));
        ScreenViews.tap(login, login.findViewById(R.id.text_loginFragment_accountLogin));
        ScreenViews.tap(login, login.findViewById(R.id.text_loginFragment_findPassword));
        Activity find = program.run(shadowOf(login).getNextStartedActivity(), 2, shown(R.id.button_findPasswordFragment_cofirm));
        // A phone number the server does not know, with a made-up code and a matching new password
        // in both fields.
        type(find, find.findViewById(R.id.edit_findPasswordFragment_phone), "13800000000");
        type(find, find.findViewById(R.id.edit_findPasswordFragment_phoneCaptcha), "000000");
        type(find, find.findViewById(R.id.edit_findPasswordFragment_password), "newpass1");
        type(find, find.findViewById(R.id.edit_findPasswordFragment_passwordConfirm), "newpass1");
        // assertReads returns the view that shows the confirm label, and that view is what gets
        // tapped.
        ScreenViews.tap(find, ScreenViews.assertReads(find, find.getString(R.string.label_button_findPasswordFragment_cofirm)));
        ScreenViews.until(program, find, () -> "No such account".equals(ScreenViews.toast()), "no message for an unknown phone");
    }

    /** After the code's 60 s countdown, quick sign-in offers a voice code, and tapping the offer asks for one. */
    @Test
    public void aVoiceCodeIsOfferedAfterTheCountdownAndAskedFor() throws Exception {
        Activity login = program.run(LoginActivity.createIntent(RuntimeEnvironment.getApplication()), 1, shown(R.id.edit_loginFragment_phone, R.id.edit_loginFragment_captcha));
        type(login, login.findViewById(R.id.edit_loginFragment_phone), "13800000007");
        TextView getCode = login.findViewById(R.id.edit_loginFragment_captcha).findViewById(R.id.text_captchaEdit_getButton);
        // Asking for a code starts the 60 s countdown on the chip.
        ScreenViews.tap(login, getCode);
        // The answer may come within the tap; the finger's press leaves the chip a moment later.
        ScreenViews.until(program, login, () -> login.getString(R.string.toast_text_captcha_send_to_phone_success).equals(ScreenViews.toast())
                && !getCode.isPressed(), "no code sent");
        // The countdown on the disabled chip reads.
        ScreenViews.assertReads(login, getCode, getCode.getCurrentTextColor());
        String send = login.getString(R.string.label_text_voiceCaptcha_send);
        // While the countdown runs, no view in the window shows the voice code offer.
        assertNull(ScreenViews.find(login.getWindow().getDecorView(), send));
        // Moving the main looper 61 s ahead runs the countdown past its end, and then the offer
        // appears.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        ScreenViews.assertReads(login, login.getString(R.string.text_binding_phone_voiceText_1));
        ScreenViews.tap(login, ScreenViews.assertReads(login, send));
        ScreenViews.until(program, login, () -> login.getString(R.string.toast_voice_captcha_send_success).equals(ScreenViews.toast()), "no voice code asked for");
    }

    @Test
    public void aChangedPasswordSignsOutAndTheNewOneSignsIn() throws Exception {
        Activity login = program.run(LoginActivity.createIntent(RuntimeEnvironment.getApplication()), 1, shown(R.id.text_loginFragment_accountLogin));
        ScreenViews.tap(login, login.findViewById(R.id.text_loginFragment_accountLogin));
        logIn(login, "bob", "bob123");
        assertTrue(AccountManager.isLoggedIn(login));

        // As the user info page opens it.
        Activity modify = program.run(ModifyPasswordActivity.createIntent(login), 2, shown(R.id.button_modifyPassword_confirm));
        type(modify, modify.findViewById(R.id.edit_modifyPassword_oldPassword), "bob123");
        type(modify, modify.findViewById(R.id.edit_modifyPassword_newPassword), "bobby456");
        type(modify, modify.findViewById(R.id.edit_modifyPassword_confirmNewPassword), "bobby456");
        ScreenViews.tap(modify, modify.findViewById(R.id.button_modifyPassword_confirm));
        // The server accepting the change signs the user out, and the wait ends on that.
        ScreenViews.until(program, modify, () -> !AccountManager.isLoggedIn(modify), "signed out after the change");
        assertEquals(modify.getString(R.string.toast_reSetPassword_success), ScreenViews.toast());

        // Count 3: the login page and the change page are still counted as screens when the new
        // login page opens.
        Activity again = program.run(LoginActivity.createIntent(modify), 3, shown(R.id.text_loginFragment_accountLogin));
        ScreenViews.tap(again, again.findViewById(R.id.text_loginFragment_accountLogin));
        // Signing in with the new password checks that the server stored the change.
        logIn(again, "bob", "bobby456");
        assertTrue(AccountManager.isLoggedIn(again));
    }
}
