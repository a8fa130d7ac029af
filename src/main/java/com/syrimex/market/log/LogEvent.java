/*
 * Base for all log events: it keeps a key-value map that subclasses fill through putParam, and
 * send turns it into one JSON object whose text goes to StatManager. The constructor stores the
 * version under v through the overridable putParam, so each subclass's write path runs during
 * construction. buildJson adds a timestamp, the channel, a fixed cv value and the page history
 * before copying params, so a param with one of those names replaces the header value. submit and
 * lookup hand off to the owning LogBuilder.
 */
package com.syrimex.market.log;

import android.content.Context;

import com.selrovan.stat.StatManager;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.DateUtil;
import com.syrimex.market.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LogEvent {
    private LogBuilder logger;
    private Map<String, Object> params;

    LogEvent(LogBuilder logger, int version) {
        this.logger = logger;
        // Calls the overridable putParam before any subclass constructor body; the overrides reach
        // this class through super and touch no subclass field.
        putParam("v", version);
    }

    public LogEvent putParam(String key, Object value) {
        // Null or blank keys throw NullPointerException; null values are accepted, and the map is
        // created on the first write.
        if (key == null || "".equals(key.trim())) {
            throw new NullPointerException("param key is null or empty");
        }
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        params.put(key, value);
        return this;
    }

    public LogEvent put(String key, Object value) {
        return putParam(key, value);
    }

    public LogEvent put3(String key, Object value) {
        return put(key, value);
    }

    final JSONObject buildJson(Context context) {
        if (params == null || params.size() <= 0) {
            if (AppInitializer.debugFlag) {
                Logger.warn("SmartLogger", "Dashboard：not found param");
            }
            return null;
        }

        JSONObject logJson = new NullSafeJsonObject();
        try {
            // A failure in these header fields drops the whole event by returning null, while a
            // failure on one param below only skips that param.
            logJson.put("t", DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss SSS"));
            logJson.put("channel", AppInitializer.getChannel(context));
            logJson.put("cv", 33030500);
            logJson.put("newPage", PageHistory.getInstance().getHistory());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            try {
                logJson.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return logJson;
    }

    public void send(Context context) {
        JSONObject json = buildJson(context);
        if (json == null) {
            return;
        }
        String logContent = json.toString();
        // The hook runs before the stat service gets the text, with the exact string that is then
        // sent.
        onPayloadReady(context, logContent);

        StatManager.startStatService(context, logContent);
        if (AppInitializer.debugFlag) {
            Logger.debug("SmartLogger", "Dashboard：" + logContent);
        }
    }

    public StatEventBuilder lookup(String eventId) {
        return logger.umengEventFor(eventId);
    }

    public StatEventBuilder setEventName(String eventId) {
        return lookup(eventId);
    }

    public void submit(Context context) {
        logger.dispatch(context);
    }

    /**
     * Called by {@link #send(Context)} before sending to Dashboard
     */
    protected void onPayloadReady(Context context, String json) {
    }
}
