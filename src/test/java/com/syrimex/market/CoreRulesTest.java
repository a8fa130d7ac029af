package com.syrimex.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.syrimex.market.util.DateUtil;
import com.syrimex.market.util.DumbCounter;
import com.syrimex.market.util.ShellUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/** Core rules the jobs rest on: moving old settings into the default file, the push schedule, how a duration reads, and a shell command's output. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void migrateIntMovesTheOldSettingOnceThenReadsTheDefaultFile() {
        SharedPreferences old = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
        old.edit().putInt("dump_send_by_net", 1).commit();

        assertEquals(1, PrefsHelper.migrateInt(app, "dump_send_by_net", 3));
        assertFalse(old.contains("dump_send_by_net"));
        assertEquals(1, defaults.getInt("dump_send_by_net", -1));

        PrefsHelper.putInt(app, null, "dump_send_by_net", 2);
        assertEquals(2, PrefsHelper.migrateInt(app, "dump_send_by_net", 3));
        assertEquals(3, PrefsHelper.migrateInt(app, "never_stored", 3));
    }

    @Test
    public void pushIsScheduledInTheWindowSentWhenLateAndSkippedWhenRecent() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // Last schedule 1 h ago: nothing happens.
        long now = System.currentTimeMillis();
        storeLastSchedule(now - DateUtils.HOUR_IN_MILLIS);
        AppInitializer.schedulePushAlarm(app);
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(pushBroadcasts().isEmpty());

        // 4 h 10 min ago: an alarm 4 h ahead, and the time is stored anew.
        storeLastSchedule(now - 4 * DateUtils.HOUR_IN_MILLIS - 10 * DateUtils.MINUTE_IN_MILLIS);
        AppInitializer.schedulePushAlarm(app);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long ahead = alarm.getTriggerAtMs() - now;
        assertTrue(String.valueOf(ahead), ahead >= 4 * DateUtils.HOUR_IN_MILLIS && ahead < 4 * DateUtils.HOUR_IN_MILLIS + DateUtils.MINUTE_IN_MILLIS);
        assertTrue(defaults.getLong("last_schedule_push_time", 0) >= now);
        assertTrue(pushBroadcasts().isEmpty());

        // 5 h ago, past the window: the push check runs at once, and no new alarm is set.
        storeLastSchedule(now - 5 * DateUtils.HOUR_IN_MILLIS);
        AppInitializer.schedulePushAlarm(app);
        assertEquals(1, pushBroadcasts().size());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theCleanupScanTimeReadsInEnglishAtEveryCount() {
        // "Scanned in %1$s" takes this duration (ClearHeaderView.setCompleted).
        assertEquals("0 s", DateUtil.formatDuration(999));
        assertEquals("1 s", DateUtil.formatDuration(1000));
        assertEquals("1 h 2 min 5 s", DateUtil.formatDuration(3725000));
    }

    @Test
    public void onANewDayTheUpdateNoticeMayShowAgainAfterTheDumpCheckRan() {
        // Yesterday the dump count and the update notice's count reached their limits.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        PrefsHelper.putInt(app, null, "dumb_date_of_year", today == 1 ? 2 : today - 1);
        PrefsHelper.putInt(app, null, "dump_send_by_net", 3);
        DumbCounter.increaseMsgShownCount(app, DumbCounter.UpdateDumpMsg.Normal);
        // Today a network trigger's dump check runs first (DumpService.processTasks), then the notice's.
        assertTrue(DumbCounter.canShowDump(app));
        assertTrue(DumbCounter.canShowMsg(app, DumbCounter.UpdateDumpMsg.Normal));
    }

    @Test(timeout = 60000)
    public void aShellCommandWithMoreOutputThanAPipeHoldsEndsWithAllOfIt() {
        // About 190 KB on each stream, more than a pipe buffer holds.
        ShellUtils.CommandResult done = ShellUtils.execute("seq 1 35000; seq 1 35000 >&2", false);
        assertEquals(0, done.result);
        assertTrue(done.successMsg.startsWith("123") && done.successMsg.endsWith("3499935000"));
        assertEquals(done.successMsg, done.errorMsg);
    }

    private void storeLastSchedule(long time) {
        defaults.edit().putLong("last_schedule_push_time", time).commit();
    }

    private List<Intent> pushBroadcasts() {
        List<Intent> pushes = new java.util.ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.syrimex.market.PUSH".equals(intent.getAction())) {
                pushes.add(intent);
            }
        }
        return pushes;
    }
}
