/*
 * Label model parsed from JSON through JsonUtil.parseObject. Its binder also copies color into
 * level and desc into content, and sets contentFlag from whether that text is non-empty. Factory
 * holds one shared parser for use with JsonUtil.parseArray.
 */
package com.syrimex.market.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.syrimex.market.util.JsonUtil;

public class Label implements Serializable {

    private static final long serialVersionUID = 1L;
    
    public int id;
    public String name;
    public String description;
    public int color;
    /** Level of a runtime tag (0 green, 1 yellow, 2 red), as color. */
    public int level;
    /** Text of the tag, as description; contentFlag is 1 when there is any. */
    public String content;
    public int contentFlag;

    public static Label fromJson(JSONObject json) throws JSONException {
        return JsonUtil.parseObject(json, Label.class, new JsonUtil.JsonBinder<Label>() {
            @Override
            public void bind(Label label, JSONObject json) throws JSONException {
                label.id = json.optInt("id");
                label.name = json.optString("name");
                label.color = json.optInt("color");
                // The JSON key is "desc", not "description".
                label.description = json.optString("desc");
                label.level = label.color;
                label.content = label.description;
                // optString returns empty text for a missing key, so content is never null here;
                // "" gives 0 and "new" gives 1.
                label.contentFlag = label.content.length() > 0 ? 1 : 0;
            }
        });
    }

    /**
     * Holds a single shared JsonParser that forwards each element to Label.fromJson.
     */
    public static final class Factory {
        public static final JsonUtil.JsonParser<Label> factory = new JsonUtil.JsonParser<Label>() {
            @Override
            public Label parse(JSONObject json) throws JSONException {
                return Label.fromJson(json);
            }
        };
    }
}
