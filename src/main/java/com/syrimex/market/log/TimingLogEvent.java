/*
 * Timing event with logId 108 that stores initTime, requestName, requestTime and showTime exactly
 * as passed; no units are converted here. Later addParam or putParam calls go through the same
 * putParamInternal and can overwrite these keys.
 */
package com.syrimex.market.log;

public final class TimingLogEvent extends LogIdEvent {
    TimingLogEvent(LogBuilder logger, long initTime, String requestName, long requestTime, long showTime) {
        super(logger, 108);
        putParamInternal("initTime", initTime);
        putParamInternal("requestName", requestName);
        putParamInternal("requestTime", requestTime);
        putParamInternal("showTime", showTime);
    }

    @Override
    public LogIdEvent addParam(String key, Object value) {
        return putParamInternal(key, value);
    }

    @Override
    public LogEvent putParam(String key, Object value) {
        return putParamInternal(key, value);
    }

    private TimingLogEvent putParamInternal(String key, Object value) {
        super.addParam(key, value);
        return this;
    }
}
