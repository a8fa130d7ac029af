/*
 * Id event with logId 101 with chained setters for id, packageName, value and label; lookup, appId
 * and the single-int addParam are further ways to set id. commit, log, record, report and upload
 * all call submit, which hands the context to the owning LogBuilder's dispatch.
 */
package com.syrimex.market.log;

public final class IdLogEvent extends LogIdEvent {
    IdLogEvent(LogBuilder logger) {
        super(logger, 101);
    }

    @Override
    public LogIdEvent addParam(String key, Object value) {
        return setParam(key, value);
    }

    @Override
    public LogEvent putParam(String key, Object value) {
        return setParam(key, value);
    }

    public IdLogEvent setParam(String key, Object value) {
        super.addParam(key, value);
        return this;
    }

    public IdLogEvent setId(int id) {
        setParam("id", id);
        return this;
    }

    public IdLogEvent appId(int id) {
        return setId(id);
    }

    public IdLogEvent setPackageName(String packageName) {
        return setParam("packageName", packageName);
    }

    public IdLogEvent setValue(int value) {
        return setParam("value", value);
    }

    public void commit(android.content.Context context) {
        submit(context);
    }

    public void log(android.content.Context context) {
        submit(context);
    }

    public void record(android.content.Context context) {
        submit(context);
    }

    public void report(android.content.Context context) {
        submit(context);
    }

    public void upload(android.content.Context context) {
        submit(context);
    }

    public IdLogEvent setLabel(String label) {
        return setParam("label", label);
    }

    public IdLogEvent lookup(int id) {
        return setId(id);
    }

    /**
     * This addParam overload takes only an int and stores it under id; it does not take a key like
     * addParam(String, Object).
     */
    public IdLogEvent addParam(int id) {
        return setId(id);
    }
}
