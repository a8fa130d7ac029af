/*
 * Maps a JSON object onto a frequency limit record of four integers, using JsonUtil.parseObject
 * with a binder that fills each field.
 */
package com.syrimex.market.model;

import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FrequencyLimit {
    public int type;
    public int quotas;
    public int id;
    public int frequency;

    public static FrequencyLimit parseJson(JSONObject jsonObject) throws JSONException {
        return JsonUtil.parseObject(jsonObject, FrequencyLimit.class, new JsonUtil.JsonBinder() {
            @Override
            public void bind(Object o, JSONObject jsonObject) throws JSONException {
                FrequencyLimit frequencyLimit = (FrequencyLimit) o;
                // type and id fall back to -1 when their keys are missing, while quotas and
                // frequency fall back to 0, so -1 marks an absent type or id.
                frequencyLimit.type = jsonObject.optInt("type", -1);
                frequencyLimit.quotas = jsonObject.optInt("quotas");
                frequencyLimit.id = jsonObject.optInt("id", -1);
                frequencyLimit.frequency = jsonObject.optInt("frequency");
            }
        });
    }
}
