/*
 * Generic event with logId 100 and v 4; addParam and putParam both go through putParamInternal,
 * which stores through LogIdEvent.addParam and returns this type.
 */
package com.syrimex.market.log;

final class DefaultLogEvent extends LogIdEvent {
    DefaultLogEvent(LogBuilder logger) {
        super(logger, 100);
    }

    @Override
    public LogIdEvent addParam(String key, Object value) {
        return putParamInternal(key, value);
    }

    @Override
    public LogEvent putParam(String key, Object value) {
        return putParamInternal(key, value);
    }

    private DefaultLogEvent putParamInternal(String key, Object value) {
        super.addParam(key, value);
        return this;
    }
}
