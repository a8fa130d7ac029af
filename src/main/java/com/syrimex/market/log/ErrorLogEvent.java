/*
 * Error event with logId 109 that stores guid and errorMsg at construction and can mark the error
 * as a config or access failure. Both type setters write the same type key, so the last one called
 * wins; the access variant also records httpCode, and setStatusCode is the same call under another
 * name.
 */
package com.syrimex.market.log;

public final class ErrorLogEvent extends LogIdEvent {
    ErrorLogEvent(LogBuilder logger, String errorMsg, String guid) {
        super(logger, 109);
        putParamInternal("guid", guid);
        putParamInternal("errorMsg", errorMsg);
    }

    @Override
    public LogIdEvent addParam(String key, Object value) {
        return putParamInternal(key, value);
    }

    @Override
    public LogEvent putParam(String key, Object value) {
        return putParamInternal(key, value);
    }

    private ErrorLogEvent putParamInternal(String key, Object value) {
        super.addParam(key, value);
        return this;
    }

    public ErrorLogEvent setConfigType() {
        putParamInternal("type", "config");
        return this;
    }

    public ErrorLogEvent setAccessHttpCode(int httpCode) {
        putParamInternal("type", "access");
        putParamInternal("httpCode", httpCode);
        return this;
    }

    public ErrorLogEvent setStatusCode(int httpCode) {
        return setAccessHttpCode(httpCode);
    }
}
