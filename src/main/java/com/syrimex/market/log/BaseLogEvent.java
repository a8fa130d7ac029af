/*
 * Gives log events one write path: put and putField both end in LogEvent.put, so subclasses
 * override both to return their own type.
 */
package com.syrimex.market.log;

public abstract class BaseLogEvent extends LogEvent {
    BaseLogEvent(LogBuilder logBuilder) {
        super(logBuilder, 2);
    }

    public BaseLogEvent putField(String eventName, Object value) {
        super.put(eventName, value);
        return this;
    }

    @Override
    public LogEvent put(String eventName, Object value) {
        return putField(eventName, value);
    }
}
