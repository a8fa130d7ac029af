/*
 * List-load event with logId 105 that records the ids of a list of loaded comments as one string
 * param.
 */
package com.syrimex.market.log;

import java.util.List;

import com.syrimex.market.model.Comment;
import com.syrimex.market.net.NullSafeJsonArray;

import org.json.JSONArray;

public final class LoadListLogEvent extends LogIdEvent {
    LoadListLogEvent(LogBuilder logger) {
        super(logger, 105);
    }

    @Override
    public LogIdEvent addParam(String key, Object value) {
        return setParam(key, value);
    }

    @Override
    public LogEvent putParam(String key, Object value) {
        return setParam(key, value);
    }

    public LoadListLogEvent setParam(String key, Object value) {
        super.addParam(key, value);
        return this;
    }

    /**
     * Collects each comment's id into a JSON array and stores the array's string form; a null list
     * stores the empty array's string, and a null element would throw on comment.id.
     */
    public LoadListLogEvent setLoadList(List<Comment> loadList) {
        JSONArray loadListJson = new NullSafeJsonArray();
        if (loadList != null) {
            for (Comment comment : loadList) {
                loadListJson.put(comment.id);
            }
        }
        setParam("loadList", loadListJson.toString());
        return this;
    }

    public LoadListLogEvent setItems(List<Comment> items) {
        return setLoadList(items);
    }
}
