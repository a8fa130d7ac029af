/*
 * Reads one navigation entry from JSON: id, name, description, icon, type and a jump action whose
 * type and props go into the inherited JumpAction fields.
 */
package com.syrimex.market.model;

import com.syrimex.market.jump.JumpAction;

import org.json.JSONObject;

public final class NavItem extends JumpAction {

    public int id;

    public String name;

    public String iconUrl;

    public String description;

    public int type;

    public static NavItem fromJson(JSONObject json) {
        // A null object gives null instead of an empty item, so callers must allow for null
        // results.
        if (json == null) {
            return null;
        }
        NavItem item = new NavItem();
        item.id = json.optInt("id");
        item.name = json.optString("name");
        item.description = json.optString("description");
        item.iconUrl = json.optString("iconUrl");
        item.type = json.optInt("type");
        item.actionType = json.optString("actionType");
        item.setPropsFromJson(json.optJSONObject("actionProps"));
        return item;
    }
}
