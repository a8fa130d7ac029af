/*
 * Event with logId 102 that stores a type and an info string at construction, writing through
 * putParamInternal so later addParam or putParam calls replace values under the same key.
 */
package com.syrimex.market.log;

public final class TypeInfoLogEvent extends LogIdEvent {
    TypeInfoLogEvent(LogBuilder logger, String type, String info) {
        super(logger, 102);
        putParamInternal("type", type);
        putParamInternal("info", info);
    }

    @Override
    public LogIdEvent addParam(String key, Object value) {
        return putParamInternal(key, value);
    }

    @Override
    public LogEvent putParam(String key, Object value) {
        return putParamInternal(key, value);
    }

    private TypeInfoLogEvent putParamInternal(String key, Object value) {
        super.addParam(key, value);
        return this;
    }
}
