/*
 * Collects string parameters for one event with a non-blank id, bound to the LogBuilder that
 * created it. send and its aliases call that LogBuilder's dispatch. withLogFile returns the
 * LocalLogEvent that the same LogBuilder's localFileEvent makes for the given file.
 */
package com.syrimex.market.log;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class StatEventBuilder {

    private LogBuilder session;

    String eventId;
    Map<String, String> params;

    StatEventBuilder(LogBuilder statStatisticsSession, String eventId) {
        this.session = statStatisticsSession;
        this.eventId = eventId;
        // The id is stored before the check, but a blank one still makes construction fail.
        if (eventId == null || "".equals(eventId.trim())) {
            throw new IllegalArgumentException("param eventId is null or empty");
        }
    }

    public final StatEventBuilder putParam(String key, String val) {
        if (key == null || "".equals(key.trim())) {
            // Blank keys throw NullPointerException naming the event id; values may be null.
            throw new NullPointerException("（" + eventId + "）param key is null or empty");
        }
        // The map is created on the first parameter, so params stays null for an event without
        // any. A repeated key overwrites the earlier value.
        if (this.params == null) {
            this.params = new HashMap<String, String>();
        }
        this.params.put(key, val);
        return this;
    }

    public final StatEventBuilder putIntParam(String key, int val) {
        // Example: 7 is stored as "7".
        return putParam(key, String.valueOf(val));
    }

    public final LocalLogEvent withLogFile(LogFile defaultLogFile) {
        // Parameters set on this builder are not passed along by this call.
        return session.localFileEvent(defaultLogFile);
    }

    public final void send(Context context) {
        this.session.dispatch(context);
    }

    /* The same parameter and send calls under the names callers use */

    public final StatEventBuilder put(String key, String val) {
        return putParam(key, val);
    }

    public final StatEventBuilder putString(String key, String val) {
        return putParam(key, val);
    }

    public final StatEventBuilder param(String key, String val) {
        return putParam(key, val);
    }

    public final StatEventBuilder addParam(String key, String val) {
        return putParam(key, val);
    }

    public final StatEventBuilder addParam(String key, int val) {
        return putIntParam(key, val);
    }

    public final StatEventBuilder addExtra(String key, String val) {
        return putParam(key, val);
    }

    public final StatEventBuilder addCount(String key, String val) {
        return putParam(key, val);
    }

    public final StatEventBuilder action(String key, String val) {
        return putParam(key, val);
    }

    public final void log(Context context) {
        send(context);
    }

    public final void record(Context context) {
        send(context);
    }

    public final void report(Context context) {
        send(context);
    }

    public final StatEventBuilder withAction(String key, String val) {
        return putParam(key, val);
    }

    public final void commit(Context context) {
        send(context);
    }

    public final LocalLogEvent setLogFile(LogFile logFile) {
        return withLogFile(logFile);
    }

    /**
     * Like the other aliases, this only stores the parameter.
     */
    public final StatEventBuilder logTagListShow(String key, String val) {
        return putParam(key, val);
    }
}
