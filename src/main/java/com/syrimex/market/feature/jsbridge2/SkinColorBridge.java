/*
 * Gives page script the toolbar background, title and subtitle colors of the current skin as JSON,
 * each as a six-digit hex RGB string plus an alpha between 0 and 1.
 */
package com.syrimex.market.feature.jsbridge2;

import android.content.Context;
import android.text.TextUtils;

import com.syrimex.market.feature.jsbridge.api.TagSearchCallback;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkinColorBridge implements TagSearchCallback {

    private Context context;

    public SkinColorBridge(Context context) {
        this.context = context;
    }

    public final String getToolbarColors() {
        Skin skin = SkinManager.getSkin(context);
        try {
            JSONObject jsonObject = new NullSafeJsonObject();

            // 背景色。颜色为16进制，透明度为0到1之间的小数。
            String bgColor = String.format("%08x", skin.getToolbarBackgroundColor(context));
            if (!TextUtils.isEmpty(bgColor)) {
                // %08x prints the ARGB int as eight hex digits, negative ints as their unsigned
                // 32-bit form, so the first two digits are alpha and the rest RGB; e.g. 0x80FF0000
                // gives 80ff0000, so bgColor ff0000 and alpha 128 / 255 ≈ 0.502.
                jsonObject.put("bgColor", bgColor.substring(2));
                jsonObject.put("bgColorAlpha", Integer.valueOf(bgColor.substring(0, 2), 16).intValue() / 255.0f);
            }

            // 标题颜色。颜色为16进制，透明度为0到1之间的小数。
            String titleColor = String.format("%08x", skin.getToolbarTextColor(context));
            if (!TextUtils.isEmpty(titleColor)) {
                jsonObject.put("titleColor", titleColor.substring(2));
                jsonObject.put("titleColorAlpha", Integer.valueOf(titleColor.substring(0, 2), 16).intValue() / 255.0f);
            }

            // 副标题颜色。颜色为16进制，透明度为0到1之间的小数。
            String subTitleColor = String.format("%08x", skin.getToolbarSubTextColor(context));
            if (!TextUtils.isEmpty(subTitleColor)) {
                jsonObject.put("subTitleColor", subTitleColor.substring(2));
                jsonObject.put("subTitleColorAlpha", Integer.valueOf(subTitleColor.substring(0, 2), 16).intValue() / 255.0f);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when a put throws JSONException, so callers get null instead of partial
        // JSON.
        return null;

    }

}
