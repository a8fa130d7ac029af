/*
 * Drives the market's JavaScript bridge objects straight from Java, as a page script would call
 * them, because the WebView under Robolectric runs no script. Each test starts the local server
 * through a ProgramStart before it and stops it after. It then opens one of three screens whose
 * WebView carries the bridge and casts the registered interface to its bridge type. Each bridge
 * call is checked by what it leaves behind: the next started activity or service, a pending jump,
 * a download row or cache entry, a toast, a stored preference, or a javascript: URL loaded back
 * into the WebView. Several tests reset static singletons first, because those outlive the
 * per-test application.
 */
package com.syrimex.market.feature.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.activity.HongBaoActivity;
import com.syrimex.market.activity.ImageViewerActivity;
import com.syrimex.market.activity.LoginActivity;
import com.syrimex.market.activity.NewsDetailActivity;
import com.syrimex.market.activity.WebActActivity;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.download.DownloadDiskManager;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.download.DownloadProviderRecord;
import com.syrimex.market.download.DownloadService;
import com.syrimex.market.jump.JumpProcessReceiver;
import com.syrimex.market.net.ApiUrls;
import com.syrimex.market.service.TaskService;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.start.ProgramStart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The JavaScript bridges, called as a page calls them (Robolectric's WebView runs no script):
 * the object the screen hands its WebView under "selrovan".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeatureJsbridgeTest {
    /**
     * Package name used in every download, status and task payload below; the assertions match on
     * it, so changing it here changes all of them together.
     */
    private static final String PKG = "com.example.starrunner";
    /**
     * JUnit builds a new test instance for each test, so each test gets its own driver, and serve
     * and stop pair up within one test.
     */
    private final ProgramStart program = new ProgramStart(false);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both this field and webView are set by open, so every helper that reads the WebView's last
     * URL or its clients needs open to have run earlier in the same test.
     */
    private Activity screen;
    private WebView webView;

    /**
     * Runs before every test, so each page and download URL that the helpers build from
     * ApiUrls.hostOverride has a server behind it.
     */
    @Before
    public void serve() throws Exception {
        program.serve();
    }

    /**
     * Runs even when a test fails, so the server never carries over into the next test.
     */
    @After
    public void tearDown() {
        program.stop();
    }

    /**
     * Most screens here keep their WebView under web_webFragment; the red envelope screen passes
     * its own id through the overload instead.
     */
    private Object open(Intent intent) throws Exception {
        return open(intent, R.id.web_webFragment);
    }

    /**
     * Waits until the current screen's WebView has both loaded a URL and registered the bridge, so
     * the bridge returned belongs to a page that is already loading rather than to a screen still
     * being built.
     */
    private Object open(Intent intent, int webViewId) throws Exception {
        // The page is loading, with the bridge on it.
        screen = program.run(intent, 1, () -> shadowOf((WebView) program.current().findViewById(webViewId)).getLastLoadedUrl() != null
                && shadowOf((WebView) program.current().findViewById(webViewId)).getJavascriptInterface("selrovan") != null);
        // Kept so that later checks can read the WebView's last loaded URL, which is where bridge
        // callbacks land as javascript: URLs.
        webView = screen.findViewById(webViewId);
        return shadowOf(webView).getJavascriptInterface("selrovan");
    }

    /** An activity page, opened as the download button of an app with an event opens it. */
    private WebViewJsBridge openActPage() throws Exception {
        // The intent WebActActivity.start builds.
        Intent intent = new Intent(app, WebActActivity.class).putExtra("url", "http://" + ApiUrls.hostOverride + "/news/1.html");
        // The cast throws ClassCastException if the screen registers another bridge type under the
        // same name.
        return (WebViewJsBridge) open(intent);
    }

    /**
     * Opens the red envelope screen from a custom-scheme view intent that carries id 7 and a
     * from_page value, aimed directly at HongBaoActivity, and returns that screen's task bridge.
     */
    private TaskJsBridge openTaskPage() throws Exception {
        // The red envelope link, as the jump receiver hands it on.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("syrimexmarket://"
                + app.getString(R.string.jump_type_redEnvelope) + "?id=7&from_page=test")).setClass(app, HongBaoActivity.class);
        return (TaskJsBridge) open(link, R.id.web_webPageActivity_content);
    }

    private ContentJsBridge openNews() throws Exception {
        // News item 1, whose bridge is the content bridge offering login, skin, user and big-image
        // calls.
        return (ContentJsBridge) open(NewsDetailActivity.newIntent(app, 1, "http://" + ApiUrls.hostOverride + "/news/1.html"));
    }

    /**
     * Drains the application's queue of started services. Each getNextStartedService call removes
     * one entry, so a second call returns only the services started since the first one.
     */
    private java.util.List<String> startedServices() {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            names.add(started.getComponent().getClassName());
        }
        return names;
    }

    /** The page that the screen starts next. */
    private Intent nextStarted() throws Exception {
        return program.settle(screen, ProgramStart.BOUND_MILLIS);
    }

    /** What the screen starts within a short time, if anything: for a check that nothing starts. */
    private Intent startedSoon() throws Exception {
        // Half a second is the window in which a stray start would be caught; a null result means
        // nothing started within it.
        return program.settle(screen, 500);
    }

    @Test
    public void actPageOpensAnAppDetail() throws Exception {
        WebViewJsBridge page = openActPage();

        // Only the app id and title are given; the other arguments are empty or zero, and only the
        // class of the started screen is checked.
        page.startDetail(101, "Star Runner", "", "", 0);

        Intent started = nextStarted();
        assertEquals(AppDetailActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void pageJumpTakesAnActionWithItsPropsAndRefusesAnEmptyOne() throws Exception {
        WebViewJsBridge page = openActPage();

        // An empty object carries no actionType, so the bridge refuses it and returns false.
        assertFalse(page.jump("{}"));
        // Cleared so that the wait below can only see the jump made by the next call, not one left
        // over from earlier.
        JumpProcessReceiver.pendingJump = null;
        // The action type becomes the jump URI's host and each actionProps entry becomes a query
        // parameter, which is how the assertions below read them back.
        assertTrue(page.jump("{\"actionType\":\"newsDetail\",\"actionProps\":{\"id\":7}}"));
        program.until(() -> JumpProcessReceiver.pendingJump != null, "the jump waiting for the app's start");
        // No home screen yet: the jump waits for the app's start.
        Uri jump = JumpProcessReceiver.pendingJump.uri;
        assertEquals("newsDetail", jump.getHost());
        assertEquals("7", jump.getQueryParameter("id"));
    }

    @Test
    public void pageDownloadRunsAgainstTheServerAndThePageHearsWhenItIsDone() throws Exception {
        // Robolectric gives each test a new application; the download manager keeps the first one.
        ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
        // Registers file-system stats for every disk the download manager lists (total, free and
        // available blocks), since the StatFs shadow has none for those paths otherwise.
        for (DownloadDiskManager.MountedDisk disk : DownloadDiskManager.listDisks(app, true)) {
            ShadowStatFs.registerStats(disk.path, 100000, 80000, 80000);
        }
        WebViewJsBridge page = openActPage();
        // getPkgs takes a JSON array of package names with version codes and answers a JSON object
        // keyed by package name; only the presence of the key is checked.
        JSONObject status = new JSONObject(page.getPkgs("[{\"pkgname\":\"" + PKG + "\",\"vercode\":230}]"));
        assertTrue(status.toString(), status.has(PKG));

        // The app id, title, size, version and XPK flag ride in the URL's query; after the call
        // the cache must hold an entry for this package at version 230.
        page.startDownload("http://" + ApiUrls.hostOverride + "/apk/" + PKG + "-230.apk?appId=101&packageName=" + PKG
                + "&title=Star%20Runner&size=200&versionCode=230&versionName=2.3.0&isXpk=false", "onDownloaded");
        assertNotNull(DownloadCache.loadCache(app, PKG, 230));

        // Another package's download leaves the page alone; this one's, from the server, calls it back.
        app.sendBroadcast(new Intent("downloadsuc").putExtra("pkgName", "com.example.other"));
        // Gives a wrongly matched callback half a second to appear before checking that it did
        // not.
        startedSoon();
        assertFalse("javascript:onDownloaded()".equals(shadowOf(webView).getLastLoadedUrl()));
        // The system starts the download service for startService; Robolectric does not.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // One start command, with flags 0 and start id 1, takes the place of the start the system
        // would deliver, and the wait below depends on it.
        service.startCommand(0, 1);
        try {
            program.until(() -> "javascript:onDownloaded()".equals(shadowOf(webView).getLastLoadedUrl()), "the page's download callback");
        } finally {
            // The service is destroyed even when the wait fails. The loop then polls the static
            // updateThread field every 50 ms until it is null or BOUND_MILLIS have passed, so the
            // next test does not begin while it is still set.
            service.destroy();
            for (long end = System.currentTimeMillis() + ProgramStart.BOUND_MILLIS; System.currentTimeMillis() < end
                    && ReflectionHelpers.getStaticField(DownloadService.class, "updateThread") != null; ) {
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void taskPageDownloadAsksTheServerThePageNames() throws Exception {
        // Reset as in the first download test, so the manager is built on this test's application.
        ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
        TaskJsBridge page = openTaskPage();
        // Posts the page's activity list, naming task 9 for the package, before the download
        // starts.
        page.postActivityList("[{\"taskId\":9,\"packageName\":\"" + PKG + "\"}]");

        String apk = "http://" + ApiUrls.hostOverride + "/apk/" + PKG + "-230.apk";
        page.startDownload(apk + "?appId=101&packageName=" + PKG + "&title=Star%20Runner&size=200&versionCode=230"
                + "&versionName=2.3.0&isXpk=false", "onDownloaded");
        // Reads the uri column of the download provider. A row must exist, and its uri must be the
        // exact apk URL followed by a query.
        android.database.Cursor rows = app.getContentResolver().query(DownloadProviderRecord.myDownloadsUri,
                new String[]{"uri"}, null, null, null);
        assertTrue(rows.moveToFirst());
        assertTrue(rows.getString(0), rows.getString(0).startsWith(apk + "?"));
        rows.close();
    }

    @Test
    public void newsPageLoginStartsLoginAndCallsThePageBack() throws Exception {
        ContentJsBridge page = openNews();

        // The callback name is remembered; after the login broadcast the bridge loads
        // javascript:onLogin() into the WebView.
        page.login("onLogin");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Sent by hand, as a finished login would send it, because the login screen itself is
        // never completed here.
        app.sendBroadcast(new Intent("com.syrimex.market.ACTION_LOGIN_SUCCESS"));
        program.until(() -> "javascript:onLogin()".equals(shadowOf(webView).getLastLoadedUrl()), "the page's login callback");
    }

    @Test
    public void newsPageReadsTheSkinColours() throws Exception {
        ContentJsBridge page = openNews();

        JSONObject colors = new JSONObject(page.getThemeBgColor());
        // The expected values come from the current skin's toolbar colour: RGB as six lowercase
        // hex digits, and alpha as a fraction of 255. For example, 0x80ff0000 gives bgColor ff0000
        // and bgColorAlpha 128/255, about 0.502, checked within 0.001.
        int toolbar = SkinManager.getSkin(app).getToolbarBackgroundColor(app);
        assertEquals(String.format("%06x", toolbar & 0xffffff), colors.getString("bgColor"));
        assertEquals((toolbar >>> 24) / 255.0, colors.getDouble("bgColorAlpha"), 0.001);
    }

    @Test
    public void newsPageReadsTheUserAndTheAppsChannelAndVersion() throws Exception {
        // A fresh application has no logged-in user, so loggedIn is false.
        JSONObject user = new JSONObject(openNews().getUserInfo());
        assertFalse(user.getBoolean("loggedIn"));
        assertEquals("market", user.getString("channel"));
        assertEquals(33030500, user.getInt("versionCode"));
        assertEquals("2.3.30500", user.getString("versionName"));
    }

    @Test
    public void bigImagesOpenTheViewerAndBadDataOnlyWarns() throws Exception {
        ContentJsBridge page = openNews();

        // Two URLs and index 1; only the class of the viewer that starts is checked, not the URLs
        // it receives.
        page.clickBigImg("{\"urls\":[\"http://a/1.png\",\"http://a/2.png\"]}", 1);
        Intent viewer = nextStarted();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());

        // JSON without a urls array starts nothing and shows the params error toast instead.
        page.clickBigImg("{\"pics\":1}", 0);
        assertNull(startedSoon());
        // The toast uses a custom layout, so its text is read from text_toast inside the toast's
        // view.
        android.widget.TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast);
        assertEquals(app.getString(R.string.toast_BigImage_paramsError), toast.getText().toString());
    }

    @Test
    public void pageLinksWithATypeOpenTheAppOthersLoadInPlace() throws Exception {
        openNews();
        // The client is called directly, the way the WebView would call it on a navigation.
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();

        // A link with a type parameter is taken over: the call returns true, the detail screen
        // starts, and this screen finishes.
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "http://" + ApiUrls.hostOverride + "/app?type=detail&appId=101&packageName=" + PKG));
        assertEquals(AppDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        String plain = "http://" + ApiUrls.hostOverride + "/news/2.html";
        // A link without a type is not taken over by the app; it ends up as the WebView's last
        // loaded URL. The return value is not checked.
        client.shouldOverrideUrlLoading(webView, plain);
        assertEquals(plain, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aDownloadThatNoAppCanOpenLeavesThePageOpen() throws Exception {
        openNews();
        // With activity checking on, starting an intent that no activity resolves throws, and that
        // is the case the download listener must survive. The finally block turns checking off
        // again even if the call fails.
        shadowOf(app).checkActivities(true);
        try {
            shadowOf(webView).getDownloadListener().onDownloadStart("http://" + ApiUrls.hostOverride + "/apk/" + PKG + "-230.apk",
                    "", "", "application/vnd.android.package-archive", 200);
        } finally {
            shadowOf(app).checkActivities(false);
        }
        // The screen stays open after the hand-off fails.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void pageDownloadLinksFetchFromTheServersPort() throws Exception {
        // Reset so that the manager belongs to this test's application.
        ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
        openNews();

        String apk = "http://" + ApiUrls.hostOverride + "/apk/" + PKG + "-230.apk";
        // The type=download parameter makes the client take the link and queue a download instead
        // of loading the page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, apk + "?type=download&appId=101&packageName="
                + PKG + "&title=Star%20Runner&size=200&versionCode=230&versionName=2.3.0&isXpk=false"));
        android.database.Cursor rows = app.getContentResolver().query(DownloadProviderRecord.myDownloadsUri,
                new String[]{"uri"}, null, null, null);
        assertTrue(rows.moveToFirst());
        // The stored uri starts with the apk URL, so the file is fetched from the local server's
        // host and port.
        assertTrue(rows.getString(0), rows.getString(0).startsWith(apk));
        rows.close();
        // The disk list is kept across tests and names this test's folders, which go with it.
        ReflectionHelpers.setStaticField(DownloadDiskManager.class, "instance", ReflectionHelpers.callConstructor(DownloadDiskManager.class));
    }

    @Test
    public void taskPageKeepsTheUserAndStartsTasksOnlyWithUsageAccess() throws Exception {
        TaskJsBridge page = openTaskPage();

        // postUId stores the id in the preferences under the key that the assertion reads.
        page.postUId("user-7");
        assertEquals("user-7", PrefsHelper.getString(app, null, "shabake", null));

        String task = "{\"taskId\":9,\"type\":1,\"packageName\":\"" + PKG + "\",\"versionCode\":230}";
        // Before any usage stats exist, the task is refused: no TaskService is started, and a
        // toast asks for permissions.
        page.startTask(task);
        assertFalse(startedServices().contains(TaskService.class.getName()));
        android.widget.TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast);
        assertEquals(app.getString(R.string.toast_hongBao_failure_check_permissions), toast.getText().toString());

        long now = System.currentTimeMillis();
        // Adds daily-interval (0) usage stats for the package covering the last five seconds,
        // which the second startTask call needs before it will start the task.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(0,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(PKG)
                        .setFirstTimeStamp(now - 5000).setLastTimeStamp(now).setLastTimeUsed(now).build());
        page.startTask(task);
        // The first check drained the queue, so a TaskService entry here can only come from the
        // second call.
        assertTrue(startedServices().contains(TaskService.class.getName()));
    }
}
