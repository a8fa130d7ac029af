/*
 * Opens DeveloperOptionsActivity through ProgramStart before each test and works its items as a
 * user would. row picks a drawer section and finds a row by its title, and tap clicks that row and
 * lets the main looper run. confirmDialog fills and confirms whichever edit dialog is on top. Each
 * test then reads the effect through ApiUrls, DeveloperOptions, ExtraParamItem, the next screen's
 * intent or StrictMode. The About tests open AboutActivity instead and check its start-page row,
 * red dot and Collect button.
 */
package com.syrimex.market.feature.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.R;
import com.syrimex.market.activity.AboutActivity;
import com.syrimex.market.activity.DeveloperOptionsActivity;
import com.syrimex.market.activity.ScreenViews;
import com.syrimex.market.activity.WebPageActivity;
import com.syrimex.market.feature.splash.SplashAdvertManager;
import com.syrimex.market.jump.JumpProcessReceiver;
import com.syrimex.market.net.ApiUrls;
import com.syrimex.market.net.http.NameValuePair;
import com.syrimex.market.start.ProgramStart;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The developer options screen: each item changes what the app then does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureDebugTest {
    private final ProgramStart program = new ProgramStart(false);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned by the version-tap test to the options screen it reaches.
     */
    private DeveloperOptionsActivity screen;

    @Before
    public void open() throws Exception {
        program.serve();
        // The intent AboutActivity starts after twelve taps on the version.
        screen = (DeveloperOptionsActivity) program.run(new Intent(app, DeveloperOptionsActivity.class), 1, this::optionsShow);
    }

    @After
    public void tearDown() {
        program.stop();
    }

    /**
     * True once the current screen has the options list; it is the wait condition for reaching the
     * options screen.
     */
    private boolean optionsShow() {
        return program.current().findViewById(R.id.list_developerOptions_options) != null;
    }

    /** Picks a section in the drawer, then taps the row with the given title in the main list. */
    private void tap(int section, String title) {
        row(section, title).performClick();
        // Runs the work the click posted to the main looper before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int section, String title) {
        ListView menus = screen.findViewById(R.id.list_developerOptions_menus);
        // Gets a fresh view for the section from the adapter and clicks its title; the listener
        // runs even though the view is not attached, and it switches which options the main list
        // shows.
        menus.getAdapter().getView(section, null, menus).findViewById(R.id.text_developerOptionsTitleItem_title).performClick();
        ListView options = screen.findViewById(R.id.list_developerOptions_options);
        // Scans every row by building its view from the adapter and compares the title text
        // exactly, so a row is found even if it is scrolled out of sight; the returned view is
        // detached, but its click and long-click listeners still work.
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            View row = options.getAdapter().getView(i, null, options);
            TextView rowTitle = row.findViewById(R.id.text_developerOptionsItem_title);
            if (title.equals(rowTitle.getText().toString())) {
                return row;
            }
        }
        // A title missing from the section fails the test here.
        throw new AssertionError("no row " + title);
    }

    private void confirmDialog(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Edit dialogs carry their field under one of two IDs; whichever is present takes the
        // text.
        EditText edit = dialog.findViewById(R.id.edit_dialogContentEditPart) != null
                ? (EditText) dialog.findViewById(R.id.edit_dialogContentEditPart)
                : (EditText) dialog.findViewById(R.id.edit_dialogContent);
        edit.setText(text);
        dialog.findViewById(R.id.button_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An advert the market offers for the start page puts a red dot on About's start-page row until that row is tapped. */
    @Test
    public void aNewStartPageAdvertDotsItsAboutRowUntilTapped() throws Exception {
        // The start page fetches the advert and keeps its image.
        program.run(ProgramStart.intentFromProperties(), 2, () -> SplashAdvertManager.getInstance(app).canShowAdvert());
        Activity about = program.run(new Intent(app, AboutActivity.class), 3, () -> program.current().findViewById(R.id.version_code) != null);
        ImageView dot = about.findViewById(R.id.image_about_redDot);
        assertNotNull("the red dot has no image", dot.getDrawable());
        // The dot sits inside the start-page row ll_set_up.
        assertEquals(R.id.ll_set_up, ((View) dot.getParent()).getId());
        ScreenViews.assertReads(about, dot, ((GradientDrawable) dot.getDrawable()).getColor().getDefaultColor());
        ScreenViews.assertReads(about, "Start page picture");
        // Tapping the row hides its dot and opens the start-page picture dialog, whose Collect
        // button is found below.
        ScreenViews.tap(about, about.findViewById(R.id.ll_set_up));
        assertEquals(View.GONE, dot.getVisibility());
        assertTrue(about.findViewById(R.id.arrow_menuAbout).isShown());
        // The start-page picture leaves room for its Collect button, which saves it.
        TextView collect = ShadowDialog.getLatestDialog().findViewById(R.id.tv_button);
        // getGlobalVisibleRect returns false when no part of the button is on screen.
        assertTrue("Collect gets no room", collect.getGlobalVisibleRect(new Rect()));
        collectedToast(collect);
        // After saving, the button reads as collected.
        assertEquals(about.getString(R.string.button_about_has_collection), collect.getText().toString());
        // Once collected, the row's dialog shows the picture and "Collected" without the version words, which the version row keeps.
        ShadowDialog.getLatestDialog().dismiss();
        // Reopening the row shows the saved picture in im_start and hides the tv_content text.
        about.findViewById(R.id.ll_set_up).performClick();
        Dialog collected = ShadowDialog.getLatestDialog();
        assertFalse("the collected picture's dialog shows the version words", collected.findViewById(R.id.tv_content).isShown());
        assertTrue(collected.findViewById(R.id.im_start).isShown());
        assertEquals(about.getString(R.string.button_about_has_collection), ((TextView) collected.findViewById(R.id.tv_button)).getText().toString());
        collected.dismiss();
        about.findViewById(R.id.ll_info).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_content).isShown());
        assertEquals(about.getString(R.string.button_about_i_got_it), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_button)).getText().toString());
    }

    /** With no start-page advert, as on a fresh install, Collect saves the bundled picture into the folder its toast names. */
    @Test
    public void collectWithNoAdvertSavesTheBundledPicture() throws Exception {
        // A fresh process holds no advert manager: drop the one an earlier test's start page filled; the start page is not run.
        ReflectionHelpers.setStaticField(SplashAdvertManager.class, "instance", null);
        Activity about = program.run(new Intent(app, AboutActivity.class), 2, () -> program.current().findViewById(R.id.version_code) != null);
        // With the manager dropped no advert can be shown, so Collect falls back to the bundled
        // picture.
        assertFalse(SplashAdvertManager.getInstance(app).canShowAdvert());
        about.findViewById(R.id.ll_set_up).performClick();
        String toast = collectedToast(ShadowDialog.getLatestDialog().findViewById(R.id.tv_button));
        // The toast is the save prefix followed by the folder, so stripping the prefix leaves the
        // folder path; listFiles gives null for a missing folder, which counts as zero so that the
        // failure message shows the toast.
        File[] saved = new File(toast.replace(app.getString(R.string.toast_about_image_save_1), "")).listFiles();
        assertEquals(toast, 1, saved == null ? 0 : saved.length);
    }

    /** Taps Collect and waits for its toast, whose text it returns. */
    private String collectedToast(View collect) throws Exception {
        collect.performClick();
        // Waits for the save to finish and its toast to show.
        program.until(() -> ShadowToast.getLatestToast() != null, "the toast of Collect");
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString();
    }

    @Test
    public void versionTapsOpenTheOptionsWhoseHttpsSwitchChangesTheApiUrl() throws Exception {
        String host = ApiUrls.hostOverride;
        // By default the base URL is plain HTTP on the overridden host, followed by /market/api.
        assertEquals("http://" + host + "/market/api", ApiUrls.getBaseUrl(app));
        Activity about = program.run(new Intent(app, AboutActivity.class), 2, () -> program.current().findViewById(R.id.version_code) != null);
        // Twelve taps on the version number start the options screen.
        for (int i = 0; i < 12; i++) {
            about.findViewById(R.id.version_code).performClick();
        }
        // settle hands back the intent AboutActivity started, waiting up to BOUND_MILLIS for it,
        // and running that intent shows the options.
        screen = (DeveloperOptionsActivity) program.run(program.settle(about, ProgramStart.BOUND_MILLIS), 3, this::optionsShow);

        // Section 4's HTTPS switch changes only the scheme of the base URL.
        tap(4, "开启 HTTPS");

        assertEquals("https://" + host + "/market/api", ApiUrls.getBaseUrl(app));
    }

    @Test
    public void ipTestServerStaysOnThisMachineAndConflictsWithHttpsAndDns() throws Exception {
        String url = ApiUrls.getBaseUrl(app);
        tap(4, "通过 IP 连接测试服务器");

        // The host setting points the IP test server at this machine.
        assertEquals(url, ApiUrls.getBaseUrl(app));
        // IP test mode is on, and the server address item describes a test server.
        assertTrue(ApiUrls.isIpTestMode(app));
        assertTrue(new ServerAddressItem(app).getDescription().toString().contains("测试"));
        // The DNS switch now reports a conflict with IP test mode.
        assertTrue(new DnsSwitchItem(app).isConflicted());

        tap(4, "开启 HTTPS");
        // Turning HTTPS on ends IP test mode, and the IP test item is then the one in conflict.
        assertFalse(ApiUrls.isIpTestMode(app));
        assertTrue(new IpTestServerSettingItem(app).isConflicted());
    }

    @Test
    public void hostEditPointsTheApiAtTheTypedHost() throws Exception {
        tap(4, "修改 HOST");
        confirmDialog("  127.0.0.1:1 ");

        assertEquals("127.0.0.1:1", ApiUrls.hostOverride);
        assertEquals("http://127.0.0.1:1/market/api", ApiUrls.getBaseUrl(app));
    }

    @Test
    public void extraParamEditorKeepsOnePairAndEmptyClearsIt() throws Exception {
        tap(4, "添加额外请求参数");
        // A pair with an empty name is refused: nothing is saved and the dialog stays open for
        // another try.
        confirmDialog("=b");
        assertNull(ExtraParamItem.loadExtraParams(app));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // More than one "=" is refused as well.
        confirmDialog("a=b=c");
        assertNull(ExtraParamItem.loadExtraParams(app));

        // A valid name=value saves one pair and closes the dialog.
        confirmDialog("from=test");
        List<NameValuePair> params = ExtraParamItem.loadExtraParams(app);
        assertEquals(1, params.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(4, "添加额外请求参数");
        // Confirming empty text removes the saved parameter.
        confirmDialog("");
        assertNull(ExtraParamItem.loadExtraParams(app));
    }

    @Test
    public void extraParamsDropEmptyValuesAndTrimPairs() {
        // Writes the stored text directly. Split on "&" and trimmed, " a=1 " gives a=1, "b" has no
        // "=" and "c=" has an empty value, so only one pair is left.
        com.syrimex.market.PrefsHelper.putString(app, null, "add_param", " a=1 & b & c= ");
        List<NameValuePair> params = ExtraParamItem.loadExtraParams(app);
        assertEquals(1, params.size());
    }

    @Test
    public void jumpTestOpensTheChosenPage() throws Exception {
        tap(7, "首页子页面跳转测试");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_dialogContent_list);
        // Item 5 of the page list is chosen; the assertion below shows it is the game-rank page.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);

        // With no home screen yet, the jump waits while the app starts from its launcher entry.
        Intent started = program.settle(screen, ProgramStart.BOUND_MILLIS);
        assertNotNull(started);
        // The started intent is the app's launcher one, while the chosen page waits in pendingJump
        // until the home screen exists.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                started.getComponent());
        // The jump's URI host is the game-rank jump type.
        assertEquals(app.getString(R.string.jump_type_gameRank), JumpProcessReceiver.pendingJump.uri.getHost());
    }

    @Test
    public void logSwitchTurnsTheRunLogOnAndOff() throws Exception {
        // The first tap turns the log on, setting both the runtime flag and the stored option; the
        // second tap turns the flag off.
        tap(2, "打印运行日志");
        assertTrue(AppInitializer.debugFlag);
        assertTrue(DeveloperOptions.getBooleanOption(app, DeveloperOptions.KEY_OUT_YYH_LOG));

        tap(2, "打印运行日志");
        assertFalse(AppInitializer.debugFlag);
    }

    @Test
    public void dnsAndHttpsDefaultOnOtherOptionsOff() {
        // Clearing the DeveloperOptions preferences file shows the defaults the getter falls back
        // to.
        app.getSharedPreferences("DeveloperOptions", 0).edit().clear().commit();
        assertTrue(DeveloperOptions.getBooleanOption(app, DeveloperOptions.KEY_BOOLEAN_DNS_ENABLED));
        assertTrue(DeveloperOptions.getBooleanOption(app, DeveloperOptions.KEY_BOOLEAN_HTTPS_ENABLED));
        assertFalse(DeveloperOptions.getBooleanOption(app, DeveloperOptions.KEY_OUT_YYH_LOG));
    }

    @Test
    public void webPageTestOpensTheEditedUrl() throws Exception {
        String url = "http://" + ApiUrls.hostOverride + "/news/1.html";
        // A long click opens the URL edit dialog; a plain tap then opens the page at the saved
        // URL.
        row(7, "Web 页测试").performLongClick();
        confirmDialog(url);
        tap(7, "Web 页测试");
        Intent started = program.settle(screen, ProgramStart.BOUND_MILLIS);
        assertEquals(WebPageActivity.class.getName(), started.getComponent().getClassName());
        // Waits until the page's WebView has been asked to load a URL.
        WebPageActivity page = (WebPageActivity) program.run(started, 2,
                () -> shadowOf((WebView) program.current().findViewById(R.id.web_webPageActivity_content)).getLastLoadedUrl() != null);
        WebView web = page.findViewById(R.id.web_webPageActivity_content);
        // Checked with startsWith, so anything the page appends after the typed URL still passes.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(url));
    }

    @Test
    public void strictModeSwitchSetsThePolicyOfTheNextPage() throws Exception {
        // The VM policy is process-wide, so the old one is kept here and put back in finally for
        // later tests.
        StrictMode.VmPolicy before = StrictMode.getVmPolicy();
        tap(1, "开启 StrictMode");
        try {
            // The switch takes effect when the next page opens, which changes the VM policy.
            program.run(new Intent(app, AboutActivity.class), 2, () -> program.current().findViewById(R.id.version_code) != null);
            assertNotEquals(before.toString(), StrictMode.getVmPolicy().toString());
        } finally {
            StrictMode.setVmPolicy(before);
        }
    }
}
