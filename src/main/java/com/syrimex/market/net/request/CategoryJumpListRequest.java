/*
 * Fetches the tag jump list of the category page for one jump_type. It parses the top-level JSON
 * array into BannerGroup objects and returns only the first of them. In each group, primary comes
 * from the first "hot" item and items from the "list" array, read with two different NavItem
 * parsers.
 */
package com.syrimex.market.net.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syrimex.market.model.BannerGroup;
import com.syrimex.market.model.NavItem;
import com.syrimex.market.model.NavItemParser1;
import com.syrimex.market.model.NavItemParser2;
import com.syrimex.market.net.SelroVanRequest;
import com.syrimex.market.util.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类页标签跳转列表
 */
public class CategoryJumpListRequest extends SelroVanRequest<BannerGroup> {
    @SerializedName("jump_type")
    private int jumpType;

    public CategoryJumpListRequest(Context context, int jumpType) {
        super(context, "category.tag.jump", null);
        this.jumpType = jumpType;
    }

    @Override
    public final BannerGroup parseResponse(String responseString) throws JSONException {
        List<BannerGroup> list = JsonUtil.parseArray(responseString, new JsonUtil.JsonParser<BannerGroup>() {

            @Override
            public BannerGroup parse(JSONObject jsonObject) throws JSONException {
                // A null element yields null instead of an empty group.
                if (jsonObject == null) {
                    return null;
                }
                BannerGroup group = new BannerGroup();
                // Only the first parsed "hot" item is kept as primary; if the parsed list is null
                // or empty, primary is left unset.
                List<NavItem> list = JsonUtil.parseArray(jsonObject.optJSONArray("hot"), new NavItemParser1());
                if (list != null && list.size() > 0) {
                    group.primary = list.get(0);
                }
                // "list" is read with NavItemParser2, while "hot" used NavItemParser1, so the two
                // arrays can carry different shapes.
                group.items = JsonUtil.parseArray(jsonObject.optJSONArray("list"), new NavItemParser2());
                return group;
            }
        });
        // Only the first group is returned and any further groups are dropped; null is returned
        // when nothing was parsed.
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }
}
