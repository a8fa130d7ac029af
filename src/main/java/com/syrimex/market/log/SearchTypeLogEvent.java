/*
 * Search-type event with logId 104; one constructor stores type only, the other searchType and
 * then type.
 */
package com.syrimex.market.log;

public final class SearchTypeLogEvent extends LogIdEvent {
    SearchTypeLogEvent(LogBuilder logger, String type) {
        super(logger, 104);
        setType(type);
    }

    SearchTypeLogEvent(LogBuilder logger, String searchType, String type) {
        super(logger, 104);
        setParam("searchType", searchType);
        setType(type);
    }

    @Override
    public LogIdEvent addParam(String key, Object value) {
        return setParam(key, value);
    }

    @Override
    public LogEvent putParam(String key, Object value) {
        return setParam(key, value);
    }

    public SearchTypeLogEvent setParam(String key, Object value) {
        super.addParam(key, value);
        return this;
    }

    private SearchTypeLogEvent setType(String type) {
        setParam("type", type);
        return this;
    }

    /**
     * put and putString are the same String write; they and putInt return this class so chains
     * keep its setters, whereas the inherited put(String, Object) returns LogEvent.
     */
    public SearchTypeLogEvent put(String key, String value) {
        return setParam(key, value);
    }

    public SearchTypeLogEvent putString(String key, String value) {
        return setParam(key, value);
    }

    public SearchTypeLogEvent putInt(String key, int value) {
        return setParam(key, value);
    }
}
