package com.selrovan.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.syrimex.market.R;
import com.syrimex.market.activity.AnyShareSelfActivity;
import com.syrimex.market.start.ProgramStart;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A click on a screen logs an event: the stat service writes it to a log file, and a minute after
 * the last line it compresses the file and uploads it to the market server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StatUploadTest {
    private final ProgramStart program = new ProgramStart(false);

    @After
    public void tearDown() {
        program.stop();
    }

    @Test
    public void clickEventIsWrittenToLogFileThenUploaded() throws Exception {
        program.serve();
        Application app = RuntimeEnvironment.getApplication();
        clickHistoryAndLog(app, true);
        String written = new String(new LogFileStore(app, null).readFile(logFiles(app, "log.").get(0)));
        assertTrue(written, written.contains("share_history_click"));

        // One minute later the delayed send compresses the file and delivers it.
        sendAfterOneMinute();
        // Files are deleted only when the server accepted the upload.
        assertEquals(0, logFiles(app, "log.").size());
        assertEquals(0, logFiles(app, "compress.").size());
    }

    @Test
    public void failedUploadKeepsCompressedLogForNextSend() throws Exception {
        program.serve();
        Application app = RuntimeEnvironment.getApplication();
        clickHistoryAndLog(app, false);
        program.stop();
        sendAfterOneMinute();
        assertEquals(0, logFiles(app, "log.").size());
        assertEquals(1, logFiles(app, "compress.").size());

        // The server is back: the next event's send delivers the kept file too.
        program.serve();
        clickHistoryAndLog(app, false);
        sendAfterOneMinute();
        assertEquals(0, logFiles(app, "log.").size());
        assertEquals(0, logFiles(app, "compress.").size());
    }

    /** Opens the share screen as the Manage tab does and taps History; the service logs the event. */
    private void clickHistoryAndLog(Application app, boolean checkStart) throws Exception {
        AnyShareSelfActivity.start(app);
        Activity screen = Robolectric.buildActivity(AnyShareSelfActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.btn_anyShare_self_history).performClick();

        Intent logIntent = null;
        boolean startedAtLaunch = false;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (StatService.class.getName().equals(started.getComponent().getClassName())) {
                if (started.hasExtra("PARAM_REQUIRED_STRING_DATA")) {
                    logIntent = started;
                } else {
                    startedAtLaunch = true;
                }
            }
        }
        // The manifest's InitProvider starts the service when the app starts.
        assertTrue(startedAtLaunch || !checkStart);
        assertNotNull("the click asks the stat service to log", logIntent);
        Robolectric.buildService(StatService.class, logIntent).create().startCommand(0, 1);
        drain("DataWriterThread");
    }

    /** Lets the minute pass, then waits until the sender has compressed and sent (or failed to send). */
    private void sendAfterOneMinute() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        drain("DataSenderThread");
    }

    /** Waits until the named worker threads have done all that was queued on them before this call. */
    private void drain(String name) throws InterruptedException {
        AtomicInteger left = new AtomicInteger();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals(name) && ((HandlerThread) thread).getLooper() != null
                    && new Handler(((HandlerThread) thread).getLooper()).post(left::decrementAndGet)) {
                left.incrementAndGet();
            }
        }
        program.until(() -> left.get() == 0, name + "'s queued work");
    }

    private static List<String> logFiles(Application app, String prefix) {
        List<String> names = new ArrayList<String>();
        for (String name : app.fileList()) {
            if (name.startsWith(prefix)) {
                names.add(name);
            }
        }
        return names;
    }
}
