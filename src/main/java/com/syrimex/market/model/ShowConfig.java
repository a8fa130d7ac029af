/*
 * Holds one display configuration parsed from JSON: its id, name, type and an optional list of
 * key/value properties. fromJson requires id, name and showType, and it copies every entry of the
 * "showProps" object into a JumpParam list. describe renders the whole configuration as indented
 * text lines.
 */
package com.syrimex.market.model;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import com.syrimex.market.jump.JumpParam;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowConfig {

    public int id;
    public String name;
    public String showType;

    private List<JumpParam> showProps;

    public static ShowConfig fromJson(JSONObject jsonObject) throws JSONException {
        return JsonUtil.parseObject(jsonObject, ShowConfig.class, new JsonUtil.JsonBinder<ShowConfig>() {
            @Override
            public void bind(ShowConfig showConfig, JSONObject jsonObject) throws JSONException {
                // getInt and getString throw JSONException when the key is missing, so these three
                // keys are required while "showProps" is optional.
                showConfig.id = jsonObject.getInt("id");
                showConfig.name = jsonObject.getString("name");

                showConfig.showType = jsonObject.getString("showType");

                JSONObject showProps = jsonObject.optJSONObject("showProps");
                // The list is built only when the object has entries, so showProps stays null for
                // a missing or empty "showProps". Each value is read with optString, so non-string
                // values become their text form.
                if (showProps != null && showProps.length() > 0) {
                    List<JumpParam> showPropList = new LinkedList<>();
                    for (Iterator<String> iterator = showProps.keys(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        JumpParam showProp = new JumpParam();
                        showProp.key = key;
                        showProp.value = showProps.optString(key);
                        showPropList.add(showProp);
                    }

                    showConfig.showProps = showPropList;
                }
            }
        });
    }

    /**
     * Builds the text with fixed labels. For example, id 3, name "n", type "t" and one property
     * a=1 give three labelled lines indented by four spaces, then a parameter block whose entry
     * "a=1" is indented by eight spaces.
     */
    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append("    ID：").append(id).append("\n");
        builder.append("    名称：").append(name).append("\n");
        builder.append("    类型：").append(showType);

        // The parameter block is skipped when showProps is null or empty, so the text ends with
        // the type line.
        if (showProps != null && showProps.size() > 0) {
            builder.append("\n");
            builder.append("    参数：{");
            for (JumpParam param : showProps) {
                builder.append("\n");
                builder.append("        ").append(param.key).append("=").append(param.value);
            }
            builder.append("\n");
            builder.append("    }");
        }
        return builder.toString();
    }
}
