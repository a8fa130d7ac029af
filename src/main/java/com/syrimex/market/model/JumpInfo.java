package com.syrimex.market.model;

import android.content.Context;

import com.syrimex.market.jump.JumpAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A jump target with the title of what leads to it; the title goes with the jump as its pane
 * name.
 */
public class JumpInfo extends JumpAction {
    private static final long serialVersionUID = 1L;

    public String title;

    public static JumpInfo fromJson(JSONObject json) throws JSONException {
        JumpInfo jumpInfo = new JumpInfo();
        jumpInfo.actionType = json.optString("actionType");
        jumpInfo.setPropsFromJson(json.optJSONObject("actionProps"));
        return jumpInfo;
    }

    public final boolean jump(Context context, String fromPage) {
        return jump(context, fromPage, title);
    }
}
