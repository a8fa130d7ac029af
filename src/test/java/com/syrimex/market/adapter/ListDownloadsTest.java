/*
 * Checks that a download started from an app's detail page is listed in the download manager with
 * a pause button. The detail page opens through the shared ProgramStart, its download button is
 * clicked once the button's tag reads download, and the test polls DownloadQuery until one
 * download is pending. The manager page then opens as the second screen from the intent the detail
 * page starts.
 */
package com.syrimex.market.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.activity.DownloadManageActivity;
import com.syrimex.market.download.DownloadQuery;
import com.syrimex.market.start.ProgramStart;
import com.syrimex.market.widget.DownloadButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The download manager lists the download started from an app's detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ListDownloadsTest {
    private final ProgramStart program = new ProgramStart(false);

    @Before
    public void setUp() throws Exception {
        program.serve();
    }

    @After
    public void tearDown() {
        program.stop();
    }

    @Test
    public void downloadStartedOnTheDetailShowsInTheDownloadManager() throws Exception {
        Activity detail = program.run(AppDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 101, "com.example.starrunner"), 1,
                () -> "download".equals(program.current().findViewById(R.id.button_appDetail_download).getTag()));
        detail.findViewById(R.id.button_appDetail_download).performClick();
        // Exactly one download must be pending, so a second one also fails the check.
        program.until(() -> DownloadQuery.countPending(detail) == 1, "the download started");

        DownloadManageActivity.start10(detail, "test");
        // settle returns the intent that start10 started from the detail page, and that intent is
        // what opens the manager.
        Intent next = program.settle(detail, ProgramStart.BOUND_MILLIS);
        Activity manager = program.run(next, 2, () -> ListScreensTest.shows(program.current(), "Star Runner")
                && ListScreensTest.first(program.current().getWindow().getDecorView(), DownloadButton.class) != null);
        assertTrue(program.texts.get(1), program.texts.get(1).contains("Star Runner"));
        // The row's button offers to pause the running download.
        assertEquals("pause", ListScreensTest.first(manager.getWindow().getDecorView(), DownloadButton.class).getTag());
    }
}
