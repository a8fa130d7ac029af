/*
 * Base for logId events: fixes v at 4 and stores the given logId, with putParam forwarded to
 * addParam so both entry points reach the subclass's override.
 */
package com.syrimex.market.log;

public abstract class LogIdEvent extends LogEvent {
    @Override
    public LogEvent putParam(String key, Object value) {
        return addParam(key, value);
    }

    LogIdEvent(LogBuilder logger, int logId) {
        super(logger, 4);
        addParam("logId", logId);
    }

    public LogIdEvent addParam(String key, Object value) {
        super.putParam(key, value);
        return this;
    }
}
