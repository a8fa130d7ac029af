/*
 * Models one medal or tag parsed from JSON. fromJson fills most fields through
 * JsonUtil.parseObject and leaves extra and seq at 0. MedalParser offers a shared parser instance
 * for list parsing. Identity rests only on name, so equals and hashCode treat two entries with the
 * same name as the same medal.
 */
package com.syrimex.market.model;

import java.io.Serializable;

import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class MedalInfo implements Serializable {

    private static final long serialVersionUID = 7752048049600461175L;

    public int id;
    public int extra;
    public String name;

    public String description;
    public String descForUser;
    public String explanationForUser;

    public int status;
    public int count;
    /** The name, as the gene search reads it. */
    public String content;
    /** Place among the user's own tags while editing them. */
    public int seq;

    /**
     * The "desc4User" and "explanation4User" keys fill descForUser and explanationForUser. Every
     * missing key gives 0 or an empty string.
     */
    public static MedalInfo fromJson(JSONObject jsonObject) throws JSONException {
        return JsonUtil.parseObject(jsonObject, MedalInfo.class, new JsonUtil.JsonBinder<MedalInfo>() {
            @Override
            public void bind(MedalInfo medalInfo, JSONObject jsonObject) throws JSONException {
                medalInfo.id = jsonObject.optInt("id");
                medalInfo.name = jsonObject.optString("name");
                medalInfo.status = jsonObject.optInt("status");
                medalInfo.description = jsonObject.optString("description");
                medalInfo.descForUser = jsonObject.optString("desc4User");
                medalInfo.explanationForUser = jsonObject.optString("explanation4User");
                medalInfo.count = jsonObject.optInt("count");
                // This must come after name is assigned, because content copies whatever name
                // holds at this point.
                medalInfo.content = medalInfo.name;
            }
        });
    }

    public boolean selected = false;

    /**
     * Holds one reusable parser whose parse just delegates to fromJson, so callers can pass it to
     * array parsing without building a new anonymous parser.
     */
    public static final class MedalParser {
        public static final JsonUtil.JsonParser<MedalInfo> parser = new JsonUtil.JsonParser<MedalInfo>() {
            @Override
            public MedalInfo parse(JSONObject jsonObject) throws JSONException {
                return MedalInfo.fromJson(jsonObject);
            }
        };
    }

    @Override
    public String toString() {
        // Prints id and name with a trailing space. For example, id 7 and name "A" give "7,A ".
        return id + "," + name + " ";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MedalInfo) {
            MedalInfo medalInfo = (MedalInfo) obj;
            // Only name decides equality, matching hashCode below; id, status and count are
            // ignored.
            return name.equals(medalInfo.name);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, the same value the other model classes use for null fields.
        return name == null ? 0 : name.hashCode();
    }
}
