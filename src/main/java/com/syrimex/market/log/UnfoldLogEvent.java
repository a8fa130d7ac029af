package com.syrimex.market.log;

import com.syrimex.market.net.NullSafeJsonArray;

import org.json.JSONArray;

/**
 * Event with logId 106, with unfoldType set at construction.
 */
public final class UnfoldLogEvent extends LogIdEvent {
    UnfoldLogEvent(LogBuilder logger, String unfoldType) {
        super(logger, 106);
        putParamInternal("unfoldType", unfoldType);
    }

    @Override
    public LogIdEvent addParam(String key, Object value) {
        return putParamInternal(key, value);
    }

    @Override
    public LogEvent putParam(String key, Object value) {
        return putParamInternal(key, value);
    }

    private UnfoldLogEvent putParamInternal(String key, Object value) {
        super.addParam(key, value);
        return this;
    }

    /**
     * unfoldList must be non-null. An empty array is skipped, so the key is absent rather than
     * "[]".
     */
    public UnfoldLogEvent setUnfoldList(JSONArray unfoldList) {
        if (unfoldList.length() > 0) {
            putParamInternal("unfoldList", unfoldList.toString());
        }
        return this;
    }

    // Only the first id is recorded
    public UnfoldLogEvent setUnfoldIds(int... unfoldIds) {
        // Calling this with no ids throws ArrayIndexOutOfBoundsException, because unfoldIds[0] is
        // read unconditionally.
        JSONArray unfoldList = new NullSafeJsonArray();
        for (int index = 0; index <= 0; index++) {
            unfoldList.put(unfoldIds[0]);
        }
        setUnfoldList(unfoldList);
        return this;
    }

    public UnfoldLogEvent setSubType(String subType) {
        putParamInternal("subType", subType);
        return this;
    }

    public UnfoldLogEvent setParentName(String parentName) {
        putParamInternal("parentName", parentName);
        return this;
    }
}
