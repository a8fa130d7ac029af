/*
 * Search event with logId 103 that stores searchType at construction and a list under list.
 */
package com.syrimex.market.log;

public final class SearchLogEvent extends LogIdEvent {
    SearchLogEvent(LogBuilder logger, String searchType) {
        super(logger, 103);
        setParam("searchType", searchType);
    }

    @Override
    public LogIdEvent addParam(String key, Object value) {
        return setParam(key, value);
    }

    @Override
    public LogEvent putParam(String key, Object value) {
        return setParam(key, value);
    }

    public SearchLogEvent setParam(String key, Object value) {
        super.addParam(key, value);
        return this;
    }

    public SearchLogEvent setList(Object list) {
        setParam("list", list);
        return this;
    }

    /**
     * For a String value this overload is chosen over LogEvent.put(String, Object), so the call
     * returns SearchLogEvent and the chain keeps this class's setters.
     */
    public SearchLogEvent put(String key, String value) {
        return setParam(key, value);
    }

    public SearchLogEvent setIds(java.util.List<Integer> ids) {
        return setList(ids);
    }

    public SearchLogEvent list(java.util.List<Integer> ids) {
        return setList(ids);
    }
}
