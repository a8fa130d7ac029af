/*
 * Keeps per-day counters in preferences: one overall count checked against a limit of three, and
 * one count per UpdateDumpMsg kind checked against that kind's daily maximum. Both read paths
 * compare a stored day-of-year with today's. On a mismatch they store today, zero every counter
 * and return zero. increaseMsgShownCount writes without that date check, so on a new day an
 * increment only counts toward today after a read has reset the counters.
 */
package com.syrimex.market.util;

import android.content.Context;

import com.syrimex.market.PrefsHelper;

import java.util.Calendar;

public final class DumbCounter {

	private static final int MAX_DUMP_DAILY = 3;
	private static final int MAX_SHOWLIMIT_TODAY = 4;
	private static final String DUMB_DATE_OF_YEAR = "dumb_date_of_year";

	/**
	 * Each kind maps to its own preference key; the numeric type only selects that key.
	 */
	public enum UpdateDumpMsg {

		Import(1),
		Favorite(2),
		Normal(3);

		int type;

		UpdateDumpMsg(int type) {
			this.type = type;
		}

		final String getPrefsString() {
			switch (type) {
				case 1:
					return "show_import_update_notification";
				case 2:
					return "show_favorite_update_notification";
				case 3:
					return "show_normal_update_notification";
			}
			return "";
		}

		/**
		 * Every kind allows 1, so canShowMsg is true only while the stored count is still 0.
		 */
		final int getMaxShowwToday() {
			return 1;
		}

	}

	private static int getTodayDumpCount(Context context) {
		int prefsDate = PrefsHelper.migrateInt(context, DUMB_DATE_OF_YEAR, 0);
		int currentTime = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (prefsDate == currentTime) {
			return PrefsHelper.migrateInt(context, "dump_send_by_net", 3);
		}
		else {
			resetCounters(context, currentTime);
		}
		return 0;
	}

	private static void resetCounters(Context context, int currentTime) {
		PrefsHelper.putInt(context, null, DUMB_DATE_OF_YEAR, currentTime);
		PrefsHelper.putInt(context, null, "dump_send_by_net", 0);
		for (UpdateDumpMsg msg : UpdateDumpMsg.values()) {
			PrefsHelper.putInt(context, null, msg.getPrefsString(), 0);
		}
	}

	public static boolean canShowDump(Context context) {
		// This logging call already runs the day check, so on a new day the reset happens here and
		// the next call reads zero.
		Logger.info("DumbCounter", "current dump count : " + getTodayDumpCount(context));
		return getTodayDumpCount(context) < MAX_DUMP_DAILY;
	}

	private static int getMsgShownCount(Context context, UpdateDumpMsg updateDumpMsg) {
		int prefsDate = PrefsHelper.migrateInt(context, DUMB_DATE_OF_YEAR, 0);
		int currentTime = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if (prefsDate == currentTime) {
			return PrefsHelper.migrateInt(context, updateDumpMsg.getPrefsString(), 0);
		}
		else {
			resetCounters(context, currentTime);
		}
		return 0;
	}

	public static void increaseMsgShownCount(Context context, UpdateDumpMsg updateDumpMsg)
	{
		int count = PrefsHelper.migrateInt(context, updateDumpMsg.getPrefsString(), 0);
		// The stored count stops at 4 even if more shows are recorded.
		if (count < MAX_SHOWLIMIT_TODAY)
		{
			PrefsHelper.putInt(context, null, updateDumpMsg.getPrefsString(), ++count);
		}
	}

	public static boolean canShowMsg(Context context, UpdateDumpMsg updateDumpMsg) {
		return getMsgShownCount(context, updateDumpMsg) < updateDumpMsg.getMaxShowwToday();
	}

}
