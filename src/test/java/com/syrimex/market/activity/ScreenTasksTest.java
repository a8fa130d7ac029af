/*
 * Drives the market's account, profile, collection, comment-composer and red-envelope screens end
 * to end under Robolectric, against the server that ProgramStart serves, with one scenario per
 * test. setUp serves the program before each test and tearDown stops it after. Screens are opened
 * with program.run, which takes the intent, a running count of the screens started in that test,
 * and a condition on the newest screen. A child screen is reached by clicking, taking the intent
 * Robolectric recorded, and running it; results travel back by hand through receiveResult. Sign-in
 * goes straight through AccountLoginRequest and AccountManager unless the login page itself is
 * being tested.
 */
package com.syrimex.market.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.fragment.UserInfoEditFragment;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.NetReply;
import com.syrimex.market.net.request.AccountLoginRequest;
import com.syrimex.market.net.request.AppSetCreateRequest;
import com.syrimex.market.net.response.AccountLoginParser;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.widget.AccountEditText;
import com.syrimex.market.widget.CaptchaEditText;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Account tasks (find password, phone, first password), group and app-set choosers, settings and collections. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTasksTest {
    /**
     * JUnit 4 makes a new test-class instance for each test method, so each test gets its own
     * ProgramStart; the false is passed as it stands.
     */
    private final ProgramStart program = new ProgramStart(false);
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The application context, not a screen's, is used for most intents, requests and
        // AccountManager calls, so it stays valid after the screen that prompted a call finishes.
        context = RuntimeEnvironment.getApplication();
        // Serving comes before any screen or request in the test body, so they have an answer.
        program.serve();
    }

    @After
    public void tearDown() {
        // @After runs whether the test passed or failed, so a served program never outlives its
        // test.
        program.stop();
    }

    /** Signed in as LoginFragment does on success. */
    private void signIn(String account, String password) throws Exception {
        // The request fills reply, and reply.get() gives the parsed login answer. Its data goes to
        // AccountManager.onLoginSuccess as the login page would pass it, so later calls such as
        // AccountManager.getTicket see a session.
        NetReply<AccountLoginParser> reply = new NetReply<AccountLoginParser>();
        new AccountLoginRequest(context, account, password, reply).commit2();
        AccountManager.onLoginSuccess(context, reply.get().data, account);
    }

    /**
     * These four helpers only forward to ScreenViews, adding program where it is needed; the what
     * text of until names what went wrong when the condition isn't met.
     */
    private static String toast() {
        return ScreenViews.toast();
    }

    private static View find(View root, String text) {
        return ScreenViews.find(root, text);
    }

    private void until(Activity screen, BooleanSupplier condition, String what) throws Exception {
        ScreenViews.until(program, screen, condition, what);
    }

    private View waitFor(Activity screen, String text) throws Exception {
        return ScreenViews.waitFor(program, screen, text);
    }

    /** The newest screen shows a view with the text. */
    private BooleanSupplier shows(String text) {
        // program.current() is looked up on every call, not captured once, so the condition
        // follows whichever screen opened last, including screens started after the supplier was
        // made.
        return () -> find(program.current().getWindow().getDecorView(), text) != null;
    }

    /** The newest screen shows a view with the text, and no list hint stands over it (a tap would go to the hint). */
    private BooleanSupplier listed(String text) {
        // Uses shows and then ScreenViews.hintShown on the same decor view; choosers wait on this
        // before tapping, because a hint over a row would take the tap.
        return () -> shows(text).getAsBoolean() && !ScreenViews.hintShown(program.current().getWindow().getDecorView());
    }

    /** The newest screen shows the view. */
    private BooleanSupplier shown(int id) {
        // Both checks are needed: a view that is inflated but hidden, or that sits under a gone
        // parent, is found by id but isShown returns false.
        return () -> program.current().findViewById(id) != null && program.current().findViewById(id).isShown();
    }

    /** Asks for a code in the captcha field and types the one the stand-in issued to the receiver. */
    private void enterCode(Activity screen, CaptchaEditText captcha, String receiver) throws Exception {
        // Tapping the get button asks the server for a code. The wait is needed because the code
        // exists only once that request has been answered. setText then types exactly what the
        // server kept for this receiver, so no code is hard-coded.
        ScreenViews.tap(screen, captcha.findViewById(R.id.text_captchaEdit_getButton));
        until(screen, () -> issued(receiver) != null, "no code sent to " + receiver);
        captcha.setText(issued(receiver));
    }

    /** The verification code the stand-in issued to the receiver (it sends none, only keeps it). */
    private String issued(String receiver) {
        // Reads the code that the server served by program keeps for the receiver; it is null
        // until one has been issued, which is what enterCode polls for.
        return program.server().captcha(receiver);
    }

    /** The profile page, as the user center's personal-info row opens it. */
    private Activity profile() throws Exception {
        // Counted as the first screen; a test that opens other screens before the profile uses its
        // own run call, as the first-password test does with count 2.
        return program.run(FragmentContainerActivity.createIntent(context, "Profile", new UserInfoEditFragment()), 1, shown(R.id.layout_userInfoEditFragment_phone));
    }

    @Test
    public void aPasswordFoundWithThePhonesCodeSignsIn() throws Exception {
        // As the login page's find-password link opens it.
        Activity login = program.run(LoginActivity.createIntent(context), 1, shown(R.id.edit_loginFragment_phone));
        // Robolectric records the started intent instead of launching it, so
        // getNextStartedActivity hands that intent to program.run as the second screen.
        login.findViewById(R.id.text_loginFragment_findPassword).performClick();
        Activity find = program.run(shadowOf(login).getNextStartedActivity(), 2, shown(R.id.button_findPasswordFragment_cofirm));
        // 13800000001 is the phone whose account the later sign-in checks by the name alice.
        ScreenAccountTest.type(find, find.findViewById(R.id.edit_findPasswordFragment_phone), "13800000001");
        enterCode(find, (CaptchaEditText) find.findViewById(R.id.edit_findPasswordFragment_phoneCaptcha), "13800000001");
        ScreenAccountTest.type(find, find.findViewById(R.id.edit_findPasswordFragment_password), "garden77");
        ScreenAccountTest.type(find, find.findViewById(R.id.edit_findPasswordFragment_passwordConfirm), "garden77");
        ScreenViews.tap(find, find.findViewById(R.id.button_findPasswordFragment_cofirm));
        // Waiting for the page to finish first means the success toast has been raised before
        // toast() reads it.
        until(find, find::isFinishing, "the page stays open");
        assertEquals(find.getString(R.string.toast_register_password_success), toast());

        // The login page is still open underneath; this switches it from the phone form to the
        // account-and-password fields.
        ScreenViews.tap(login, login.findViewById(R.id.text_loginFragment_accountLogin));
        ScreenAccountTest.type(login, login.findViewById(R.id.edit_loginFragment_account), "13800000001");
        ScreenAccountTest.type(login, login.findViewById(R.id.edit_loginFragment_password), "garden77");
        // Signing in with the new password and getting back the name alice shows the reset changed
        // the password for that phone's account.
        ScreenViews.tap(login, login.findViewById(R.id.button_loginFragment_login));
        until(login, () -> AccountManager.isLoggedIn(login), "not signed in");
        assertEquals("alice", AccountManager.getUserName(login));
    }

    @Test
    public void aPhoneLoginAccountSetsItsFirstPasswordAndSignsInWithIt() throws Exception {
        Activity login = program.run(LoginActivity.createIntent(context), 1, shown(R.id.edit_loginFragment_captcha));
        ((AccountEditText) login.findViewById(R.id.edit_loginFragment_phone)).setText("13800000007");
        // The phone signs in with a code only, so the account has no password of its own yet.
        enterCode(login, (CaptchaEditText) login.findViewById(R.id.edit_loginFragment_captcha), "13800000007");
        login.findViewById(R.id.button_loginFragment_login).performClick();
        until(login, () -> AccountManager.isLoggedIn(login), "not signed in");

        // Second screen after the login page; the wait is for the password row, which is the row
        // this test needs.
        Activity page = program.run(FragmentContainerActivity.createIntent(context, "Profile", new UserInfoEditFragment()), 2,
                shown(R.id.layout_userInfoEditFragment_password));
        page.findViewById(R.id.layout_userInfoEditFragment_password).performClick();
        // The profile starts the password page for a result, so the intent is taken from the
        // for-result queue, not from getNextStartedActivity.
        Intent setIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(FastAccountSetPasswordActivity.class.getName(), setIntent.getComponent().getClassName());
        Activity set = program.run(setIntent, 3, shown(R.id.button_fastLoginSetPasswordActivity_confirm));
        ScreenAccountTest.type(set, set.findViewById(R.id.edit_fastLoginSetPasswordActivity_password), "rocket88");
        ScreenViews.tap(set, set.findViewById(R.id.button_fastLoginSetPasswordActivity_confirm));
        until(set, set::isFinishing, "the page stays open");
        // Once the password is saved, the stored account's isAccountPropertyOne must read false.
        assertFalse(AccountManager.loadAccount(context).isAccountPropertyOne());

        // A fresh login request with the new password shows the server itself stored it, apart
        // from what the screens show.
        NetReply<AccountLoginParser> reply = new NetReply<AccountLoginParser>();
        new AccountLoginRequest(context, "13800000007", "rocket88", reply).commit2();
        assertTrue(reply.get().isSuccess());
    }

    @Test
    public void aPhoneBoundWithItsCodeIsTheAccountsPhone() throws Exception {
        signIn("carol", "carol123");
        Activity page = profile();
        page.findViewById(R.id.layout_userInfoEditFragment_phone).performClick();
        Intent bindIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        // For carol the phone row goes straight to the bind page; for alice, whose phone is bound,
        // it first opens the verify page, as the next test shows.
        assertEquals(BindPhoneActivity.class.getName(), bindIntent.getComponent().getClassName());
        Activity bind = program.run(bindIntent, 2, shown(R.id.button_bindPhoneActivity_confirm));
        ScreenAccountTest.type(bind, bind.findViewById(R.id.edit_bindPhoneActivity_phone), "13800000003");
        CaptchaEditText captcha = (CaptchaEditText) bind.findViewById(R.id.edit_bindPhoneActivity_captcha);
        enterCode(bind, captcha, "13800000003");
        // The real code is kept so the right one can be retyped after the wrong attempt. The wrong
        // code is 000000, or 111111 when the real one is 000000, so it can never match by chance.
        String code = captcha.getText().toString();
        // A wrong code shows the server's message and keeps the page open.
        captcha.setText(code.equals("000000") ? "111111" : "000000");
        ScreenViews.tap(bind, bind.findViewById(R.id.button_bindPhoneActivity_confirm));
        // "Wrong code" is the server's message as the toast shows it; the page posts it only after
        // the check answers, hence the wait.
        until(bind, () -> "Wrong code".equals(toast()), "no message for a wrong code");
        // Read right after the message: a failed check leaves the page open.
        assertFalse(bind.isFinishing());
        captcha.setText(code);
        ScreenViews.tap(bind, bind.findViewById(R.id.button_bindPhoneActivity_confirm));
        until(bind, bind::isFinishing, "the page stays open");
        // The new phone goes back to the profile in the result's phone extra, and it is also
        // written to the stored account.
        assertEquals("13800000003", shadowOf(bind).getResultIntent().getStringExtra("phone"));
        assertEquals("13800000003", AccountManager.loadAccount(context).phone);
    }

    @Test
    public void aBoundPhoneIsChangedAfterTheOldOnesCode() throws Exception {
        signIn("alice", "alice123");
        Activity page = profile();
        page.findViewById(R.id.layout_userInfoEditFragment_phone).performClick();
        Intent verifyIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity verify = program.run(verifyIntent, 2, shown(R.id.button_verifyPhoneActivity_confirm));
        // The code goes to alice's current phone, 13800000001, which is the number being verified
        // before it can be replaced.
        enterCode(verify, (CaptchaEditText) verify.findViewById(R.id.edit_verifyPhoneActivity_captcha), "13800000001");
        // Remind opens the group that helps with a lost phone.
        ScreenViews.tap(verify, verify.findViewById(R.id.text_verifyPhoneActivity_remind));
        // The help group opens as the third screen, while the verify page stays open underneath
        // and is tapped again next.
        program.run(shadowOf(verify).getNextStartedActivity(), 3, shows("Lost your old phone number? Ask here."));
        ScreenViews.tap(verify, verify.findViewById(R.id.button_verifyPhoneActivity_confirm));
        // The group's start stands in the same list until the code's check answers; wait for the rebind page itself.
        until(verify, () -> shadowOf(verify).peekNextStartedActivityForResult() != null
                && shadowOf(verify).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(BindPhoneActivity.class.getName()), "no rebind page");
        // This takes the rebind intent that the wait above peeked at, so it is the bind page and
        // not the group's start.
        Intent bindIntent = shadowOf(verify).getNextStartedActivityForResult().intent;
        Activity bind = program.run(bindIntent, 4, shown(R.id.button_bindPhoneActivity_confirm));
        ScreenAccountTest.type(bind, bind.findViewById(R.id.edit_bindPhoneActivity_phone), "13800000009");
        enterCode(bind, (CaptchaEditText) bind.findViewById(R.id.edit_bindPhoneActivity_captcha), "13800000009");
        ScreenViews.tap(bind, bind.findViewById(R.id.button_bindPhoneActivity_confirm));
        until(bind, bind::isFinishing, "the page stays open");
        // Robolectric doesn't pass results between these activities by itself, so the bind page's
        // result code and intent are handed to the verify page, which must then finish.
        shadowOf(verify).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertTrue(verify.isFinishing());
        // The verify page passes the new phone on in its own result under the same phone extra.
        assertEquals("13800000009", shadowOf(verify).getResultIntent().getStringExtra("phone"));
    }

    @Test
    public void theUpdateReminderIsTurnedOffInNotificationSettings() throws Exception {
        Activity settings = program.run(new Intent(context, SettingActivity.class), 1, shown(R.id.text_setting_notify));
        settings.findViewById(R.id.text_setting_notify).performClick();
        Activity notify = program.run(shadowOf(settings).getNextStartedActivity(), 2, shown(R.id.setting_notify_update));
        com.syrimex.market.widget.SettingInstallLayout update = notify.findViewById(R.id.setting_notify_update);
        // The update reminder is on before any change.
        assertTrue(update.checkBox.isChecked());
        update.checkBox.performClick();
        // The true is the default returned when nothing is stored, so if the click wrote nothing,
        // the read would give true and the assertion would fail.
        assertFalse(com.syrimex.market.PrefsHelper.getBoolean2(context, null, "checkbox_push_update_available", true));
    }

    @Test
    public void theSetsDescriptionOpensFromItsDetail() throws Exception {
        signIn("alice", "alice123");
        // Opened through its syrimexmarket link with set id 1, as a link from outside would open
        // it; the run waits until the description text shows.
        Activity detail = program.run(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("syrimexmarket://appsetDetail?id=1")), 1,
                shows("Small apps that do one thing well."));
        waitFor(detail, "Small apps that do one thing well.").performClick();
        // The description page is started for a result, so the intent comes from that queue.
        Intent describe = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity description = program.run(describe, 2, shows("Small apps that do one thing well."));
        // program.show returns the description screen's text as a String, which both checks search
        // and also report as their failure message.
        String text = program.show(description);
        assertTrue(text, text.contains("Tools we like"));
        assertTrue(text, text.contains("Small apps that do one thing well."));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void checkedAppsLeaveTheCollectionInItsEditor() throws Exception {
        signIn("alice", "alice123");
        Activity list = program.run(new Intent(context, MyCollectListActivity.class), 1, shows("Puzzle Garden"));
        // Given only a label, assertReads returns the view that bears it, which tap then presses;
        // the manage button opens the editor for a result.
        ScreenViews.tap(list, ScreenViews.assertReads(list, list.getString(R.string.label_button_myCollect_manage)));
        Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        Activity edit = program.run(editIntent, 2, shows("Puzzle Garden"));
        View row = find(edit.getWindow().getDecorView(), "Puzzle Garden");
        // Climbs from the name's text view to its first clickable ancestor, the whole row; the
        // name must sit inside such a row for the loop to stop.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        // A row: icon, name and check box side by side.
        assertTrue(row.getHeight() < 2 * row.findViewById(R.id.collect_edit_app_icon).getHeight());
        // The remove button is checked with its own text colour before any app is ticked.
        TextView remove = (TextView) edit.findViewById(R.id.button_appCollectEdit_cancel);
        ScreenViews.assertReads(edit, remove, remove.getCurrentTextColor());
        // Ticking this row's check box marks Puzzle Garden for removal.
        ScreenViews.tap(edit, row.findViewById(R.id.collect_edit_favorites_checkbox));
        // The remove button is found again by its current text and pressed, which raises the
        // confirm dialog read next.
        ScreenViews.tap(edit, ScreenViews.assertReads(edit, remove.getText().toString()));
        // One app is counted as one.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Remove 1 app from your collection?", ((TextView) dialog.findViewById(R.id.text_dialogContent_message)).getText().toString());
        // Confirming sends the removal; the row goes only when the answer arrives, so the test
        // waits for it to disappear.
        dialog.findViewById(R.id.button_dialog_confirm).performClick();
        until(edit, () -> find(edit.getWindow().getDecorView(), "Puzzle Garden") == null, "Puzzle Garden still listed");
        assertEquals("1 app removed from collection", toast());
        // The editor's result is RESULT_OK once an app has been removed, and that result is what
        // the list that started it receives.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void aProfileWithoutASignatureAsksForOne() throws Exception {
        signIn("carol", "carol123");
        // carol's profile has no signature, so the prompt text stands in its place.
        waitFor(profile(), "Write a signature");
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theCollectionsHeaderCollectsTheInstalledApps() throws Exception {
        signIn("alice", "alice123");
        installQuickNotes();
        // A dark skin: the header's buttons wear its colour and read on their chips.
        SkinManager.setSkin(context, Skin.RU_YU);
        // The list opens under the dark skin set just above, so the readability checks that follow
        // apply to that skin.
        Activity list = program.run(new Intent(context, MyCollectListActivity.class), 1, shows("Puzzle Garden"));
        ScreenViews.assertReads(list, list.getString(R.string.label_button_myCollect_manage));
        // The one-key button for installed apps asks for confirmation in a dialog before
        // collecting anything.
        ScreenViews.tap(list, ScreenViews.assertReads(list, list.getString(R.string.button_oneKeyFavoriteInstalled)));
        until(list, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null, "no dialog");
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_confirm).performClick();
        // Quick Notes, installed by installQuickNotes, shows in the list once the collection
        // answer arrives.
        waitFor(list, "Quick Notes");
        // The skin is set back to DEFAULT so the dark skin chosen above isn't left in place.
        SkinManager.setSkin(context, Skin.DEFAULT);
    }

    @Test
    public void scrolledCollectionsPassUnderAWholeTitleBar() throws Exception {
        signIn("alice", "alice123");
        // Three more apps collected, as their pages collect them: the list outgrows the screen.
        java.util.List<com.syrimex.market.model.AppInfo> apps = new java.util.ArrayList<>();
        // Only category is set on each AppInfo, and it holds the package name; the app chooser
        // test reads the same field back.
        for (String packageName : new String[]{"com.example.starrunner", "com.example.blockcastle", "com.example.skyracer"}) {
            com.syrimex.market.model.AppInfo app = new com.syrimex.market.model.AppInfo();
            app.category = packageName;
            apps.add(app);
        }
        NetReply<com.syrimex.market.net.response.BaseResponse> collected = new NetReply<>();
        // A single CollectAppRequest carries all three apps under the signed-in ticket.
        new com.syrimex.market.net.request.CollectAppRequest(context, AccountManager.getTicket(context), apps, collected).commit2();
        // get waits for the answer; what it says isn't checked, because the list below shows
        // whether the apps were collected.
        collected.get();
        // Waits for both the last new app and the author's name, so the header and the list are
        // laid out before the swipe.
        Activity list = program.run(new Intent(context, MyCollectListActivity.class), 1, () -> shows("Sky Racer").getAsBoolean() && shows("Alice").getAsBoolean());
        View name = find(list.getWindow().getDecorView(), "Alice");
        // A finger swipes the list up by 200 px.
        long now = android.os.SystemClock.uptimeMillis();
        // Down at (160, 400), then ten moves 20 px apart, one every 16 ms, then up at (160, 200);
        // for example, the tenth move lands at 400 - 20 × 10 = 200, a 200 px drag.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 160, 400, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 16, android.view.MotionEvent.ACTION_MOVE, 160, 400 - 20 * i, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 200, android.view.MotionEvent.ACTION_UP, 160, 200, 0));
        // The author's name has passed under the bar, whose ground is whole, so the title reads alone.
        View bar = ((com.syrimex.market.BaseActivity2) list).getToolbar();
        // Reused by each poll to receive the name's window position; at[1] is its top edge.
        int[] at = new int[2];
        program.until(() -> {
            name.getLocationInWindow(at);
            // The name counts as under the bar when its top is above the bar's bottom; alpha 255
            // means the bar's background is fully opaque and no longer fading in.
            return at[1] < bar.getBottom() && bar.getBackground().getAlpha() == 255;
        }, "the name under a whole bar");
        // The screen is shown once more, and the same two conditions are asserted outright before
        // the title check.
        program.show(list);
        assertTrue(at[1] < bar.getBottom());
        assertEquals(255, bar.getBackground().getAlpha());
        // With the name hidden under the opaque bar, the title must read on its own.
        ScreenViews.assertReads(list, list.getString(R.string.title_appSetCollect));
    }

    /** Quick Notes is installed beside the market itself, which the market doesn't list. */
    private void installQuickNotes() {
        // A minimal PackageInfo with a package name, a label and an apk path, enough for the
        // package manager to list it by name; Robolectric's shadow package manager installs it.
        android.content.pm.PackageInfo notes = new android.content.pm.PackageInfo();
        notes.packageName = "com.example.quicknotes";
        notes.applicationInfo = new android.content.pm.ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Quick Notes";
        notes.applicationInfo.publicSourceDir = "/data/app/com.example.quicknotes.apk";
        shadowOf(context.getPackageManager()).installPackage(notes);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h800dp")
    public void anEmptyCollectionsButtonCollectsTheInstalledAppsTheMarketKnows() throws Exception {
        // bob's collection is empty, so the list shows its empty-state button instead of rows.
        signIn("bob", "bob123");
        installQuickNotes();
        // The market came with the phone (a system app): Quick Notes is the one app to collect.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.flags
                |= android.content.pm.ApplicationInfo.FLAG_SYSTEM;
        // The flag above marks the market itself as a system app, so Quick Notes is the one
        // installed app counted.
        Activity list = program.run(new Intent(context, MyCollectListActivity.class), 1, shows("Collect all installed apps"));
        find(list.getWindow().getDecorView(), "Collect all installed apps").performClick();
        until(list, () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null, "no dialog");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView title = (TextView) dialog.findViewById(R.id.text_dialog_title);
        // Pressing the empty-state button opens the collect-all dialog, which is told apart by its
        // title.
        assertEquals(list.getString(R.string.title_collect_dialog_all), title.getText().toString());
        // One app is counted as one.
        assertEquals("Collect 1 app?", ((TextView) dialog.findViewById(R.id.text_dialogContent_message)).getText().toString());

        dialog.findViewById(R.id.button_dialog_confirm).performClick();
        // Confirming swaps in a progress dialog whose message counts the same single app.
        assertEquals("Collecting 1 app…", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.text_spinnerProgressDialogContent_message)).getText().toString());
        waitFor(list, "Quick Notes");
        // The toast counts the app that was collected, again in the singular.
        assertEquals("1 app collected", toast());
    }

    /** An app's comment composer that may sync to a group, as an app's page opens it. */
    private Activity appComposer(int appId, String packageName, String name) throws Exception {
        // The extras are the ones an app's page passes; the allow-sync flag set to true makes the
        // sync-to-group row appear, and run waits for that row.
        Intent post = new Intent(context, PostCommentActivity.class).putExtra("type", 259)
                .putExtra("PARAM_OPTIONAL_INT_APP_ID", appId).putExtra("PARAM_OPTIONAL_STRING_APP_PACKAGE_NAME", packageName)
                .putExtra("PARAM_OPTIONAL_STRING_APP_NAME", name).putExtra("PARAM_OPTIONAL_BOOLEAN_APP_ALLOW_SYNC_TO_GROUP", true);
        return program.run(post, 1, shown(R.id.layout_postCommentActivity_syncToGroup));
    }

    /** The clickable row that holds the text. */
    private View row(Activity screen, String text) throws Exception {
        // waitFor comes first, so the text must appear before the climb to its clickable ancestor;
        // the same loop as in the collection editor test.
        View row = waitFor(screen, text);
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Posts the comment and waits for the group's page to list it. */
    private void postAndFindInGroup(Activity composer, String comment, int groupId, int screens) throws Exception {
        // Posting finishes the composer. The group is then opened by its link with groupId as the
        // given screen count, and run waits until the comment shows there.
        composer.findViewById(R.id.image_postCommentActivity_post).performClick();
        until(composer, composer::isFinishing, "the composer stays open");
        Activity group = program.run(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("syrimexmarket://groupDetail?id=" + groupId)), screens, shows(comment));
    }

    @Test
    public void anAppsCommentGoesToTheGroupChosenForIt() throws Exception {
        signIn("alice", "alice123");
        Activity composer = appComposer(201, "com.example.quicknotes", "Quick Notes");
        composer.findViewById(R.id.layout_postCommentActivity_syncToGroup).performClick();
        Intent chooseIntent = shadowOf(composer).getNextStartedActivityForResult().intent;
        // listed rather than shows: the tap on the group comes only after any hint over the list
        // has gone.
        Activity chooser = program.run(chooseIntent, 2, listed("Get organised"));
        View group = row(chooser, "Get organised");
        ScreenViews.assertReads(chooser, "Get organised");
        ScreenViews.tap(chooser, group);
        // A single tap on the row both chooses the group and finishes the chooser.
        assertTrue(chooser.isFinishing());
        shadowOf(composer).receiveResult(chooseIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The added-group flag shows only after the chooser's result is delivered to the composer.
        assertTrue(composer.findViewById(R.id.view_postCommentActivity_groupAddedFlag).isShown());

        ((EditText) composer.findViewById(R.id.edit_postCommentActivity_content)).setText("Quick Notes keeps my lists in order.");
        // Group id 2 is the one expected to list the comment, opened as the third screen.
        postAndFindInGroup(composer, "Quick Notes keeps my lists in order.", 2, 3);
    }

    @Test
    public void tappingTheChosenGroupAgainTakesTheCommentOffIt() throws Exception {
        signIn("alice", "alice123");
        Activity composer = appComposer(204, "com.example.filekeeper", "File Keeper");
        // Two rounds through the chooser on the same group: the first tap adds it and the second
        // takes it off, so the flag shows after pick 0 and is hidden after pick 1.
        for (int pick = 0; pick < 2; pick++) {
            composer.findViewById(R.id.layout_postCommentActivity_syncToGroup).performClick();
            Intent chooseIntent = shadowOf(composer).getNextStartedActivityForResult().intent;
            // Each round opens a new chooser, so the screen count goes from 2 to 3.
            Activity chooser = program.run(chooseIntent, 2 + pick, listed("Get organised"));
            ScreenViews.tap(chooser, row(chooser, "Get organised"));
            shadowOf(composer).receiveResult(chooseIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
            assertEquals(pick == 0, composer.findViewById(R.id.view_postCommentActivity_groupAddedFlag).isShown());
        }
    }

    @Test
    public void theFirstAppCommentAsksForAGroupAndGoesToIt() throws Exception {
        signIn("alice", "alice123");
        Activity composer = appComposer(103, "com.example.puzzlegarden", "Puzzle Garden");
        ((EditText) composer.findViewById(R.id.edit_postCommentActivity_content)).setText("Lovely garden puzzles, every level.");
        // Posting with no group chosen first opens a sync-to-group dialog screen for a result,
        // instead of posting.
        composer.findViewById(R.id.image_postCommentActivity_post).performClick();
        Intent dialogIntent = shadowOf(composer).getNextStartedActivityForResult().intent;
        Activity dialog = program.run(dialogIntent, 2, listed("Puzzle club"));
        // Confirming with no group chosen asks for one.
        ScreenViews.tap(dialog, ScreenViews.assertReads(dialog, dialog.getString(R.string.button_dialogSyncToGroup_confirm)));
        // The toast asks for a group, and the dialog stays open for a choice.
        assertEquals(dialog.getString(R.string.toast_dialogSyncToGroup_select), toast());
        ScreenViews.assertReads(dialog, dialog.getString(R.string.button_dialogSyncToGroup_cancel));
        // The grid takes the window's height: the buttons stand at its foot, no blank below them.
        View cancel = dialog.findViewById(R.id.button_dialog_cancel);
        int[] at = new int[2];
        cancel.getLocationInWindow(at);
        // The bottom of the cancel button must equal the decor height; for example, a decor 800 px
        // high with cancel at 752 and 48 px tall gives 752 + 48 = 800.
        assertEquals(dialog.getWindow().getDecorView().getHeight(), at[1] + cancel.getHeight());
        ScreenViews.tap(dialog, row(dialog, "Puzzle club"));
        // With Puzzle club chosen, confirming finishes the dialog, and the composer posts once it
        // receives the result.
        ScreenViews.tap(dialog, dialog.findViewById(R.id.button_dialog_confirm));
        assertTrue(dialog.isFinishing());
        shadowOf(composer).receiveResult(dialogIntent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        until(composer, composer::isFinishing, "the composer stays open");
        // Group id 1 should now list the comment, opened as the third screen.
        Activity group = program.run(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("syrimexmarket://groupDetail?id=1")), 3, shows("Lovely garden puzzles, every level."));
    }

    @Test
    public void anAppSetChosenForACommentIsAttachedToIt() throws Exception {
        signIn("alice", "alice123");
        // A set with no apps yet, as the create page asks the server for it.
        NetReply<BaseResponse<AppSet>> created = new NetReply<BaseResponse<AppSet>>();
        // The set is created directly through the request, so the chooser lists a set that holds
        // no apps.
        new AppSetCreateRequest(context, AccountManager.getTicket(context), "Empty shelf", "", created).commit2();
        assertTrue(created.get().isSuccess());
        Activity composer = appComposer(101, "com.example.starrunner", "Star Runner");
        composer.findViewById(R.id.layout_postCommentActivity_addAppSet).performClick();
        Intent chooseIntent = shadowOf(composer).getNextStartedActivityForResult().intent;
        Activity chooser = program.run(chooseIntent, 2, listed("Empty shelf"));
        View row = row(chooser, "Empty shelf");
        // Each of its empty icon slots shows a placeholder.
        for (int id : new int[] {R.id.view_appset_emptyIcon1, R.id.view_appset_emptyIcon2, R.id.view_appset_emptyIcon3}) {
            // Each of the three slots must be on screen and hold a drawable, since an empty set
            // has no app icons to fill them.
            ScreenViews.whereShown(chooser, row.findViewById(id));
            assertTrue(((android.widget.ImageView) row.findViewById(id)).getDrawable() != null);
        }
        // Its button says what its tap does: it chooses the set and goes back.
        TextView choose = (TextView) row.findViewById(R.id.operation_sppset_selected);
        // The button's text names its action.
        assertEquals("Choose", choose.getText().toString());
        ScreenViews.assertReads(chooser, choose, choose.getCurrentTextColor());
        // One tap on Choose selects the set and finishes the chooser.
        ScreenViews.tap(chooser, choose);
        assertTrue(chooser.isFinishing());
        shadowOf(composer).receiveResult(chooseIntent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The added-set row shows once the chooser's result reaches the composer.
        assertTrue(composer.findViewById(R.id.layout_postCommentActivity_addedAppSet).isShown());
    }

    @Test
    public void anAppOfTheGroupIsChosenFromItsTab() throws Exception {
        signIn("alice", "alice123");
        // As a group page's comment box opens it (PostCommentEditView, add app).
        Activity chooser = program.run(AppChooserActivity.createIntent(context, 1), 1, shown(R.id.pager_appChooserActivity));
        ((android.support.v4.view.ViewPager) chooser.findViewById(R.id.pager_appChooserActivity)).setCurrentItem(1);
        // The second pager page, set on the line before, is the tab that lists Block Castle; its
        // confirm button chooses the app.
        row(chooser, "Block Castle").findViewById(R.id.text_chooseAppItem_confirm).performClick();
        assertTrue(chooser.isFinishing());
        // The chosen app returns as a Serializable under the asset extra, and its category holds
        // the package name.
        com.syrimex.market.model.AppInfo chosen = (com.syrimex.market.model.AppInfo) shadowOf(chooser).getResultIntent().getSerializableExtra("asset");
        assertEquals("com.example.blockcastle", chosen.category);
    }

    @Test
    public void theRedEnvelopeLinkOpensTheTaskPageWhoseMenuShowsItsRules() throws Exception {
        // A link without a query is turned away.
        Activity bare = program.run(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("syrimexmarket://redEnvelope")), 1, () -> program.current().isFinishing());
        // The run condition waited for the current screen to finish, and the bare link's screen
        // did.
        assertTrue(bare.isFinishing());

        // Counted as the second screen even though the first has finished. The wait ends when the
        // current screen is a HongBaoActivity whose toolbar menu row has at least one child.
        Activity page = program.run(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("syrimexmarket://redEnvelope?id=7&from_page=test")), 2,
                () -> program.current() instanceof HongBaoActivity && ((ViewGroup) ((HongBaoActivity) program.current()).getToolbar()
                        .findViewById(R.id.stb_linear_simpleToolbar_menus)).getChildCount() > 0);
        assertEquals(HongBaoActivity.class, page.getClass());
        assertFalse(page.isFinishing());
        ViewGroup menus = (ViewGroup) ((HongBaoActivity) page).getToolbar().findViewById(R.id.stb_linear_simpleToolbar_menus);
        // The first menu item opens the rules. The started intent is only inspected, not run.
        menus.getChildAt(0).performClick();
        Intent rules = shadowOf(page).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), rules.getComponent().getClassName());
        // Only the URL's ending is checked, so the host part doesn't matter to the test.
        assertTrue(rules.getStringExtra("PARAM_REQUIRED_STRING_URL").endsWith("/welcome_readme"));
    }
}
