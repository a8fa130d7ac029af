/*
 * Unfold event with logId 106 that records the unfold type, an optional id list, a subType and a
 * parentName. Ids from setUnfoldIds or ids are collected into a JSON array and stored as its
 * string form through setUnfoldList.
 */
package com.syrimex.market.log;

import com.syrimex.market.net.NullSafeJsonArray;

import org.json.JSONArray;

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

    public UnfoldLogEvent setUnfoldList(JSONArray unfoldList) {
        // An empty array writes nothing, so unfoldList stays absent or keeps an earlier value; a
        // null array throws on length().
        if (unfoldList.length() > 0) {
            putParamInternal("unfoldList", unfoldList.toString());
        }
        return this;
    }

    /**
     * Called with no ids, the array stays empty and setUnfoldList writes nothing.
     */
    public UnfoldLogEvent setUnfoldIds(int... unfoldIds) {
        JSONArray unfoldList = new NullSafeJsonArray();
        for (int id : unfoldIds) {
            unfoldList.put(id);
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

    public UnfoldLogEvent setIdArray(JSONArray ids) {
        return setUnfoldList(ids);
    }

    public UnfoldLogEvent type(String subType) {
        return setSubType(subType);
    }

    public UnfoldLogEvent ids(int... unfoldIds) {
        return setUnfoldIds(unfoldIds);
    }

    /**
     * Takes one string and stores it as parentName.
     */
    public UnfoldLogEvent setParam(String parentName) {
        return setParentName(parentName);
    }
}
