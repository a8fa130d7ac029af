/*
 * Builds a category tree from JSON: fromJson fills the detail, the property and own tag lists, the
 * child categories and the display list. It also attaches a jump when the object carries
 * actionType. Children are parsed by recursive calls to fromJson, so the tree can nest to any
 * depth. Neither parent nor visible nor extraTags is set by this parser.
 */
package com.syrimex.market.model;

import com.syrimex.market.util.JsonUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Category implements Serializable {
    private static final long serialVersionUID = -7478965397115405488L;

    // 分类详情
    public AppCategory info;
    // 属性标签列表
    public List<MedalInfo> propertyTags;
    // 自有标签列表
    public List<MedalInfo> ownTags;
    // 小分类列表
    public List<Category> list;
    // 分类展示列表
    public ShowList showList;
    // 上一级分类
    public Category parent;
    public boolean visible;
    public List<MedalInfo> extraTags;
    /** Where a click on the category leads instead of its detail page, or null. */
    public JumpInfo jumpInfo;

    @Override
    public String toString() {
        return String.format("NewCategory [info=%s, propertyTags=%s, ownTags=%s, list=%s, showlist=%s, last=%s]", info, propertyTags, ownTags, list, showList, parent);
    }

    public static Category fromJson(JSONObject jsonObject) throws JSONException {
        // A null object gives a null category rather than an empty one, so callers must check the
        // result.
        if (jsonObject == null) {
            return null;
        }
        Category category = new Category();
        category.info = AppCategory.fromJson(jsonObject.optJSONObject("category"));
        category.propertyTags = JsonUtil.parseArray(jsonObject.optJSONArray("propertyTags"), MedalInfo.MedalParser.parser);
        category.ownTags = JsonUtil.parseArray(jsonObject.optJSONArray("ownTags"), MedalInfo.MedalParser.parser);
        // Each child goes through this parser, which repeats the full fromJson parse for that
        // child before the ID check below.
        category.list = JsonUtil.parseArray(jsonObject.optJSONArray("list"), new JsonUtil.JsonParser<Category>() {
            @Override
            public Category parse(JSONObject json) throws JSONException {
                Category category = Category.fromJson(json);
                // 跳过 ID 为 70172 的分类
                if (category.info.categoryId == 70172){
                    return null;
                }
                return category;
            }
        });
        // The JSON key is the lowercase "showlist".
        category.showList = ShowList.fromJson(jsonObject.optJSONObject("showlist"));
        // Jump keys (actionType, actionProps) on the category object itself.
        if (jsonObject.has("actionType")) {
            // JumpInfo is handed the whole category object, not a nested one.
            category.jumpInfo = JumpInfo.fromJson(jsonObject);
        }
        return category;
    }
}
