/*
 * Holds a time window and three lists of ShowConfig entries parsed from JSON, and turns them into
 * a status text. parse fills the times and lists through JsonUtil, passing each list item through
 * ShowConfig.fromJson. getStatusText then checks, in order, whether all lists are empty, whether
 * the start time is still ahead, and whether the end time has passed.
 */
package com.syrimex.market.net.response;

import com.syrimex.market.model.ShowConfig;
import com.syrimex.market.util.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPeriod {
    /**
     * Compared against System.currentTimeMillis, so both hold epoch milliseconds.
     */
    public long startTime;
    public long endTime;

    public List<ShowConfig> gameList;

    public List<ShowConfig> softwareList;

    public List<ShowConfig> playList;

    public String title;

    public static ActivityPeriod parse(JSONObject object) throws JSONException {
        return JsonUtil.parseObject(object, ActivityPeriod.class, new JsonUtil.JsonBinder<ActivityPeriod>() {
            @Override
            public void bind(ActivityPeriod target, JSONObject object) throws JSONException {
                target.startTime = object.optLong("startTime");
                target.endTime = object.optLong("endTime");

                target.gameList = JsonUtil.parseArray(object.optJSONArray("gameList"), new JsonUtil.JsonParser<ShowConfig>() {
                    @Override
                    public ShowConfig parse(JSONObject object) throws JSONException {
                        return ShowConfig.fromJson(object);
                    }
                });

                target.softwareList = JsonUtil.parseArray(object.optJSONArray("softwareList"), new JsonUtil.JsonParser<ShowConfig>() {
                    @Override
                    public ShowConfig parse(JSONObject object) throws JSONException {
                        return ShowConfig.fromJson(object);
                    }
                });

                target.playList = JsonUtil.parseArray(object.optJSONArray("playList"), new JsonUtil.JsonParser<ShowConfig>() {
                    @Override
                    public ShowConfig parse(JSONObject object) throws JSONException {
                        return ShowConfig.fromJson(object);
                    }
                });

            }
        });
    }

    private boolean isEmpty() {
        return (gameList == null || gameList.size() == 0) &&
                (softwareList == null || softwareList.size() == 0) &&
                (playList == null || playList.size() == 0);
    }

    /**
     * True once the current time has reached startTime, e.g. startTime 1000 and now 1000 gives
     * true; getStatusText negates it to detect a period that has not begun.
     */
    private boolean notStarted() {
        return System.currentTimeMillis() >= startTime;
    }

    /**
     * Strict comparison: at exactly endTime the period still counts as running, and one
     * millisecond later it is expired.
     */
    private boolean isExpired() {
        return System.currentTimeMillis() > endTime;
    }

    /**
     * Order matters: an empty period reports its own text even outside the window, and a future
     * period is reported as not started before expiry is checked. E.g. start 1000, end 2000, now
     * 1500 with one game gives the running text.
     */
    public final String getStatusText() {
        if (isEmpty()) {
            return "参数不合法";
        }
        if (! notStarted()) {
            return "尚未开始";
        }
        if (isExpired()) {
            return "已过期";
        }
        return "正在使用";
    }
}
