/*
 * Runs the app against a local market server, which setUp starts and tearDown stops, and checks
 * its background paths. The upgrade check is launched from the home screen and run by hand as a
 * Robolectric service. It must show the self-update dialog, whose button queues an APK download,
 * and with the server stopped it must stop itself. Clicks in the settings screens must flip the
 * values DownloadManager2 reads, and a task queued on TaskService must end in a toast.
 */
package com.syrimex.market.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.activity.MainActivity;
import com.syrimex.market.activity.SettingActivity;
import com.syrimex.market.activity.SettingDownloadActivity;
import com.syrimex.market.activity.SettingInstallActivity;
import com.syrimex.market.dialog.SelfUpdateActivityDialog;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.feature.RedPacketCache;
import com.syrimex.market.model.RecordItem;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.widget.SettingInstallLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The app's own update, its background task service and the download and install settings. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own ProgramStart; false
     * keeps it from printing screens and started intents.
     */
    private final ProgramStart program = new ProgramStart(false);
    private Application app;

    @Before
    public void setUp() throws Exception {
        // serve must run first: it starts the server and points the app's host and HTTPS settings
        // at it before any screen or service uses the network.
        program.serve();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        program.stop();
    }

    /** Lets the main looper and the background work run until the state holds; fails, saying what, after ProgramStart.BOUND_MILLIS. */
    private static void idleUntil(Callable<Boolean> done, String what) throws Exception {
        // The state is tested before any idling, so a state that already holds returns at once.
        // Each later round sleeps 50 ms and advances the main looper 250 ms, and the bound is
        // wall-clock time, not looper time.
        for (long end = System.currentTimeMillis() + ProgramStart.BOUND_MILLIS; !done.call(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + " not reached within " + ProgramStart.BOUND_MILLIS + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** The activity the given one started last, opened the way the system would. */
    private Activity open(Activity from, Class<? extends Activity> type) throws Exception {
        // Taking the intent removes it from the shadow's queue, so a second call sees the next one
        // started, or null.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    @Test
    public void theServersNewerMarketVersionShowsTheDialogWhoseButtonDownloadsIt() throws Exception {
        // The home screen starts the upgrade check once its start-up work has run.
        Intent[] check = new Intent[1];
        // The ready check drains started services, dropping each one that is not
        // CheckUpgradeService, until it finds one; the single-element array lets the lambda keep
        // the match.
        program.run(new Intent(app, MainActivity.class), 1, () -> {
            for (Intent started; check[0] == null && (started = shadowOf(app).getNextStartedService()) != null; ) {
                check[0] = started.getComponent().getClassName().equals(CheckUpgradeService.class.getName()) ? started : null;
            }
            return check[0] != null;
        });
        // Robolectric only records started services, so the test builds the service from the
        // captured intent and delivers the start itself, with flags 0 and start id 1.
        Robolectric.buildService(CheckUpgradeService.class, check[0]).create().startCommand(0, 1);
        // The dialog follows the server's answer after ten seconds on the home screen.
        Intent[] dialog = new Intent[1];
        // Each round idles the main looper one second here plus 250 ms in idleUntil, so ten
        // seconds on the home screen pass in about eight rounds.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && SelfUpdateActivityDialog.class.getName().equals(started.getComponent().getClassName())) {
                dialog[0] = started;
            }
            return dialog[0] != null;
        }, "the self update dialog");
        Activity shown = Robolectric.buildActivity(SelfUpdateActivityDialog.class, dialog[0]).setup().get();
        String text = program.show(shown);
        assertTrue(text, text.contains(app.getString(R.string.title_dialogSelfUpdate, "3.4.0")));

        // Its button hands the server's file to the system's download manager.
        shown.findViewById(R.id.text_selfUpdateDialog_confirmButton).performClick();
        // -1 is the default for a missing key, so the wait ends once the button's click has stored
        // a download id.
        idleUntil(() -> PrefsHelper.getLong2(app, null, "self_update_download_id", -1L) != -1L, "the self update's download");
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        String uri = shadowOf(shadowOf(downloads).getRequest(
                PrefsHelper.getLong2(app, null, "self_update_download_id", -1L))).getUri().toString();
        // The request must point at the local server over plain HTTP, since serve turned HTTPS
        // off, and end in .apk.
        assertTrue(uri, uri.startsWith("http://127.0.0.1:") && uri.endsWith(".apk"));
    }

    @Test
    public void anUpgradeCheckThatGetsNoAnswerEndsItsService() throws Exception {
        // No server answers; a service left running would drop every later check (startCheck).
        program.server().stop();
        // startCommand runs the check once; the test then waits for the shadow to record stopSelf,
        // which must happen even though no server answers.
        CheckUpgradeService check = Robolectric.buildService(CheckUpgradeService.class, new Intent(app, CheckUpgradeService.class)).create().startCommand(0, 1).get();
        idleUntil(() -> shadowOf(check).isStoppedBySelf(), "the failed check's end");
    }

    @Test
    public void theDownloadAndInstallSettingsChangeWhatTheDownloadCodeReads() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
        settings.findViewById(R.id.text_setting_download).performClick();
        Activity download = open(settings, SettingDownloadActivity.class);
        // Both values start true in a fresh test application, and one click on the matching check
        // box turns each of them to false.
        assertTrue(DownloadManager2.isAutoInstallEnabled(app));
        ((SettingInstallLayout) download.findViewById(R.id.setting_download_notify)).checkBox.performClick();
        assertFalse(DownloadManager2.isAutoInstallEnabled(app));

        settings.findViewById(R.id.text_setting_install).performClick();
        Activity install = open(settings, SettingInstallActivity.class);
        assertTrue(DownloadManager2.isAutoDeleteEnabled(app));
        ((SettingInstallLayout) install.findViewById(R.id.setting_install_1)).checkBox.performClick();
        assertFalse(DownloadManager2.isAutoDeleteEnabled(app));
    }

    @Test
    public void aFinishedTaskIsReportedAndItsResultToasted() throws Exception {
        // As the task page's bridge does: keep the signed-in user's id, start the service, queue a
        // task that is done at once.
        RedPacketCache.saveHongbao("10001");
        // Only create runs: no start command is delivered, and the task reaches the service
        // through the static enqueue.
        Robolectric.buildService(TaskService.class, new Intent(app, TaskService.class)).create();
        RecordItem task = new RecordItem();
        task.id = 1L;
        task.state = 1;
        task.label = "0";
        task.text = "com.example.starrunner";
        TaskService.enqueue(task);
        // Any toast ends the wait; the text check that follows tells whether it is the
        // task-finished message.
        idleUntil(() -> ShadowToast.getLatestToast() != null, "the task's toast");
        assertEquals(app.getString(R.string.message_hongbao_tastFinish),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText().toString());
    }
}
