/*
 * Parses a showcase list made of apps read through AppInfo.parseShowProps, a description, and
 * optional styling from a showProps object that sets the banner and four colours. When no banner
 * arrives, a fixed drawable banner and default colours replace whatever was parsed. nameTextColor
 * and buttonChangedColor are then copied from fontColor and backgroundColor. The colour getters
 * derive the description text colour and the default-style test from these fields.
 */
package com.syrimex.market.net.response;

import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;

import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.JsonUtil;

import me.evdanor.sketch.request.UriScheme;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowDetail extends AppListResponse<AppInfo> {

    public String description;
    public int reserved1;
    public int reserved2;
    public int reserved3;
    public String banner;
    /** banner背景色 */
    public int backgroundColor;
    /** 文字、软件名称的颜色调 */
    public int fontColor;
    /** 分割线颜色 */
    public int separatorColor;
    /** 按钮颜色、边框 */
    public int buttonColor;
    /** The same colours under the names the rank list reads: nameTextColor as fontColor, buttonChangedColor as backgroundColor. */
    public int nameTextColor;
    public int buttonChangedColor;
    /** Text of the header's "more" link, from showProps "moreLabel". */
    public String moreLabel;
    /** Scroll state that the hot rank card keeps on its data: pixel offset and first position. */
    public int itemCount;
    public int pageIndex;

    public static ShowDetail parse(String jsonString) throws JSONException {
        return JsonUtil.parseObject(jsonString, ShowDetail.class, new JsonUtil.JsonBinder<ShowDetail>() {
            @Override
            public void bind(ShowDetail target, JSONObject object) throws JSONException {
                target.parseItems(object, new JsonUtil.JsonParser<AppInfo>() {
                    @Override
                    public AppInfo parse(JSONObject object) throws JSONException {
                        return AppInfo.parseShowProps(object);
                    }
                });
                target.description = object.optString("description");

                // Colour strings go through Color.parseColor, which accepts forms such as
                // "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on anything else;
                // nothing here catches it, so one bad colour fails the whole parse. A missing
                // colour key leaves its field at 0.
                JSONObject showProps = object.optJSONObject("showProps");
                if (null != showProps) {
                    String backgroundColor = showProps.optString("backgroundColor", null);
                    String fontColor = showProps.optString("fontColor", null);
                    String buttonColor = showProps.optString("buttonColor", null);
                    String separatorColor = showProps.optString("separatorColor", null);
                    String banner = showProps.optString("banner", null);
                    // Read with optString, so it is an empty string rather than null when missing.
                    target.moreLabel = showProps.optString("moreLabel");

                    if (null != backgroundColor) {
                        target.backgroundColor = Color.parseColor(backgroundColor);
                    }
                    if (null != buttonColor) {
                        target.buttonColor = Color.parseColor(buttonColor);
                    }
                    if (null != fontColor) {
                        target.fontColor = Color.parseColor(fontColor);
                    }
                    if (null != separatorColor) {
                        target.separatorColor = Color.parseColor(separatorColor);
                    }

                    target.banner = banner;
                }

                // A null banner, from no showProps or from showProps without one, resets all four
                // colours to the defaults and overwrites any just parsed from showProps.
                if (null == target.banner) {
                    target.banner = UriScheme.DRAWABLE.createUri("2131165397");
                    target.backgroundColor = Color.WHITE;
                    target.fontColor = Color.parseColor("#333333");
                    target.separatorColor = Color.parseColor("#FFDEDEDE");
                    target.buttonColor = Color.parseColor("#333333");
                }
                // Copied after the fallback so the aliases match the final colours.
                target.nameTextColor = target.fontColor;
                target.buttonChangedColor = target.backgroundColor;

            }
        });
    }

    /**
     * 获取一个Alpha为60%的fontColor颜色
     */
    public final int getFontColorWithAlpha() {
        // 153 of 255 is 60% opacity; the RGB part is kept, e.g. fontColor 0xFF333333 becomes
        // 0x99333333.
        return ColorUtils.setAlphaComponent(fontColor, 153);
    }

    public final int getDescriptionTextColor() {
        return getFontColorWithAlpha();
    }

    /**
     * Judged by the background alone, so a server-sent opaque white background also counts,
     * whatever the other colours are.
     */
    public final boolean isDefaultStyle() {
        return hasDefaultBackground();
    }

    /**
     * 返回是否使用默认背景色（白色）
     */
    public final boolean hasDefaultBackground() {
        // Compares the whole ARGB value, so "#FFFFFF" matches but a translucent white does not.
        return backgroundColor == Color.WHITE;
    }
}
