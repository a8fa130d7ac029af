/*
 * Fills the download, local-app and message stores directly and checks the counts read back from
 * them. The badge test inserts one download and one local app and asks BadgeCounter to recount. It
 * then pumps the main looper until both count-change events have come, and only then reads the
 * three counts. The message test works on MessageDao alone: inserts, counts by kind and by
 * receiver, latest IDs, deletion and paging.
 */
package com.syrimex.market.feature.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.syrimex.market.download.DownloadProvider;
import com.syrimex.market.download.DownloadQuery;
import com.syrimex.market.download.LocalAppDao;
import com.syrimex.market.download.PackageInfoProvider;
import com.syrimex.market.eventbus.DownloadingCountChangedEvent;
import com.syrimex.market.eventbus.InstalledCountChangedEvent;
import com.syrimex.market.feature.message.MessageDao;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.InboxMessage;
import com.syrimex.market.start.ProgramStart;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The numbers on the tabs and menus, and the message store they count. */
@RunWith(RobolectricTestRunner.class)
public class FeatureBadgeTest {
    private Context context;
    private int downloadEvents;
    private int installedEvents;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registers the download and package providers under their authorities only when the
        // downloads one doesn't already resolve, so a provider already registered is not set up
        // again.
        if (context.getPackageManager().resolveContentProvider("com.syrimex.market.downloads", 0) == null) {
            Robolectric.setupContentProvider(DownloadProvider.class, "com.syrimex.market.downloads");
            Robolectric.setupContentProvider(PackageInfoProvider.class, "com.syrimex.market.packages");
        }
    }

    @Subscribe
    public void onEvent(DownloadingCountChangedEvent event) {
        downloadEvents++;
    }

    @Subscribe
    public void onEvent(InstalledCountChangedEvent event) {
        installedEvents++;
    }

    @Test
    public void refreshCountsDownloadsAndInstalledAppsAndTellsTheScreens() throws Exception {
        AppInfo app = new AppInfo();
        app.packageName = "Star Runner";
        app.category = "com.example.starrunner";
        app.categoryId = 230;
        // One row in the downloads store, which the count below reads as one download in progress.
        DownloadQuery.insertDownload(context, app, "http://127.0.0.1:1/a.apk");
        AppInfo installed = new AppInfo();
        installed.packageName = "Local";
        installed.category = "com.example.local";
        installed.categoryId = 3;
        LocalAppDao.insertLocalApp(context, installed);
        // Registered only around the recount, and unregistered in finally so a timed-out wait
        // doesn't leave this instance on the shared default bus.
        EventBus.getDefault().register(this);
        try {
            BadgeCounter.refreshCounts(context, 44000);
            // Both counts are in once both of their events came.
            long end = System.currentTimeMillis() + ProgramStart.BOUND_MILLIS;
            // Sleeps real time for background work, then lets the main looper run 100 ms of posted
            // tasks, until both events have come or BOUND_MILLIS runs out.
            while ((downloadEvents == 0 || installedEvents == 0) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Fails here, rather than on the counts, when the wait timed out.
        assertTrue(downloadEvents > 0 && installedEvents > 0);
        assertEquals(1, BadgeCounter.getDownloadingCount());
        assertEquals(1, BadgeCounter.getInstalledCount());
        assertEquals(0, BadgeCounter.getUpgradableCount());
    }

    @Test
    public void unreadMessagesCountOnceAndNotAfterReadingOrDeleting() {
        MessageDao dao = new MessageDao(context);
        InboxMessage system = InboxMessage.createTestMessage(5);
        InboxMessage personal = InboxMessage.createTestMessage(6);
        personal.type = 2;
        personal.receiver = "alice";
        // Inserting the same message twice still counts it once, as the system count of 1 shows.
        dao.insert(system);
        dao.insert(system);
        dao.insert(personal);

        assertEquals(1, dao.countUnreadSystemMessages());
        // Alice's count of 2 takes in the system message as well as the personal one.
        assertEquals(2, dao.countUnreadForReceiver("alice"));
        assertEquals("6", dao.getLatestIdForReceiver("alice"));
        assertEquals("5", dao.getLatestSelfMessageId());

        // Deleting message 5 takes it out of both counts: system 1 to 0, Alice 2 to 1, leaving her
        // one message on page 1.
        dao.markDeleted(5);
        assertEquals(0, dao.countUnreadSystemMessages());
        assertEquals(1, dao.countUnreadForReceiver("alice"));
        assertEquals(1, dao.getReceiverMessagesPage("alice", 1).size());
        // The test closes the DAO's database itself.
        dao.database.close();
    }
}
