/*
 * Display item parsed by fromJson4. It first reads the jump from actionType and actionProps, then
 * by showType either parses a single app or builds a Div block from showProps whose list mixes
 * apps and banners. open passes its arguments to the inherited jump, and Filter lets callers
 * accept or reject items.
 */
package com.syrimex.market.model;

import android.app.Activity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.syrimex.market.jump.JumpAction;

public final class ShowItem extends JumpAction implements Serializable {
    private static final long serialVersionUID = -7627576306865673774L;

    public String showType; // Enum {App, Div}
    public int listId;
    public int id;
    public int rank;
    public AppInfo app;
    public int score;
    public AppDetail divBlock;
    public int position;
    /** The jump behind the item's "more" link, as actionType. */
    public String moreAction;

    public static ShowItem fromJson4(JSONObject json) throws JSONException {
        if(json == null){
            return null;
        }
        ShowItem showItem = new ShowItem();
        showItem.showType = json.optString("showType");
        showItem.id = json.optInt("id");
        showItem.listId = json.optInt("listid");
        showItem.rank = json.optInt("rank");

        showItem.actionType = json.optString("actionType");
        showItem.setPropsFromJson(json.optJSONObject("actionProps"));
        // Copies actionType, so it has to follow the line that reads it.
        showItem.moreAction = showItem.actionType;
        // Any other showType leaves both app and divBlock null.
        if ("App".equals(showItem.showType)) {// App
            showItem.app = AppInfo.parseDetail(json);
        }
        else if ("Div".equals(showItem.showType)) { // Div
            AppDetail divBlock = new AppDetail();
            JSONObject showPropsJson = json.optJSONObject("showProps");
            // Without a showProps object, divBlock stays null even for a Div item.
            if (showPropsJson != null) {
                divBlock.subtitle = showPropsJson.optString("description");
                divBlock.type = showPropsJson.optString("view");
                // row_count fills count and expect_count fills total.
                divBlock.count = showPropsJson.optInt("row_count");
                divBlock.total = showPropsJson.optInt("expect_count");
                divBlock.title = showPropsJson.optString("title");
                divBlock.background = showPropsJson.optString("banner");
                JSONArray itemArray = showPropsJson.optJSONArray("list");
                if (itemArray != null && itemArray.length() > 0) {
                    for (int i = 0; i < itemArray.length(); i++) {
                        JSONObject itemJson = itemArray.optJSONObject(i);
                        // The null default makes a missing showType null, which matches neither
                        // branch, so that element is skipped; these checks ignore case, unlike the
                        // outer App/Div checks.
                        String itemShowType = itemJson.optString("showType", null);
                        if ("App".equalsIgnoreCase(itemShowType)) {
                            AppInfo appInfo = AppInfo.parseDetail(itemJson);
                            // Elements that parse to null are dropped, and the list is created
                            // only for the first kept app, so apps stays null when none is kept.
                            if (appInfo != null) {
                                if (divBlock.apps == null) {
                                    // The capacity is the whole array length, an upper bound on
                                    // the apps kept.
                                    divBlock.apps = new ArrayList<>(itemArray.length());
                                }
                                divBlock.apps.add(appInfo);
                            }
                        } else if ("Banner".equalsIgnoreCase(itemShowType)) {
                            Banner banner = Banner.parse(itemJson);
                            // Banners follow the same rules, each into its own lazily created
                            // list.
                            if (banner != null) {
                                if (divBlock.banners == null) {
                                    divBlock.banners = new ArrayList<>(itemArray.length());
                                }
                                divBlock.banners.add(banner);
                            }
                        }
                    }
                }
                showItem.divBlock = divBlock;
            }
        }

        return showItem;
    }

    /**
     * Follows the item's jump.
     */
    public final boolean open(Activity activity, String fromPage, String paneName) {
        // Returns whatever the inherited jump returns.
        return jump(activity, fromPage, paneName);
    }

    public interface Filter {
        boolean accept(ShowItem showItem);
    }
}
