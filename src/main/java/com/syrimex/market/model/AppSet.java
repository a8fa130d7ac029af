/*
 * Models a user's app collection and builds it from two JSON shapes. One is a direct set object,
 * parsed through JsonUtil.parseObject; the other is a related-set entry that wraps the same keys
 * under "relatedAppSetInfo" with an "ad" flag beside it. Both paths read the same keys, take up to
 * three icon URLs from the "icons" array, and finish by copying appSetId and name into id and
 * title. The two static helpers compare a set's account with, or overwrite it by, the account
 * AccountManager loads for the context.
 */
package com.syrimex.market.model;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.util.JsonUtil;

/**
 * 应用集对象<br>
 * 
 */
public class AppSet implements Serializable {

	/**
	 * An explicit value, so the serialized form's version does not depend on the one Java would
	 * compute from the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 应用集ID
	 */
	public int appSetId;

	/**
	 * 应用集图标
	 */
	public String icon1;

	/**
	 * 应用集图标2
	 */
	public String icon2;

	/**
	 * 应用集图标3
	 */
	public String icon3;

	/**
	 * 应用集名称
	 */
	public String name;

	/**
	 * 应用集创建时间
	 */
	public long createTime;

	/**
	 * 应用集描述
	 */
	public String description;

	/**
	 * 应用集中app数量
	 */
	public int size;
	/**
	 * 喜欢人数
	 */
	public int favoritesCount;
	/**
	 * 评论数
	 */
	public int commentCount;
	/**
	 * 查看数
	 */
	public int viewCount;

	/**
	 * 应用集是否被删除
	 */
	public boolean deleted;

	/**
	 * 应用集用户对象
	 */
	public AccountInfo account;

	/**
	 * 应用集背景
	 */
	public String backgroundUrl;

	/**
	 * 应用最后一次被更新时间
	 */
	public long lastTime;

	/**
	 * checked, hot and recommended are not set by either parser and stay false after parsing.
	 */
	public boolean checked;

	public boolean hot;
	public boolean recommended;
	/**
	 * 是否为广告集
	 */
	public boolean ad;
	/** The same values under the names other classes read: id as appSetId, title as name. */
	public int id;
	public String title;
	/** Which icon the chooser screen shows for the set. */
	public int iconState;

	public static AppSet parse(JSONObject json) throws JSONException {
		return JsonUtil.parseObject(json, AppSet.class,
				new JsonUtil.JsonBinder() {

					@Override
					public void bind(Object obj, JSONObject json)
							throws JSONException {

						AppSet appset = (AppSet) obj;
						appset.appSetId = json.optInt("id");
						// optString returns the "title" value only when "name" is absent; for
						// example, {"title":"Picks"} gives name "Picks".
						appset.name = json.optString("name",
								json.optString("title"));
						// The creation time comes from the "cdate" key.
						appset.createTime = json.optLong("cdate", 0);
						appset.description = json.optString("description", "");
						appset.size = json.optInt("size", 0);
						appset.favoritesCount = json
								.optInt("favoritesCount", 0);
						appset.commentCount = json.optInt("commentCount", 0);
						appset.viewCount = json.optInt("viewCount", 0);

						appset.deleted = json.optBoolean("deleted", false);

						appset.backgroundUrl = json.optString("backgroundUrl");
						appset.lastTime = json.optLong("lastTime");
						appset.account = AccountInfo.fromJson(
								json.optJSONObject("account"), null);

						// Up to three icons are taken in order: the length checks keep get from
						// throwing on shorter arrays, entries past the third are ignored, and each
						// element is cast to String.
						JSONArray icons = json.optJSONArray("icons");
						if (icons != null) {
							if (icons.length() > 0)
								appset.icon1 = (String) icons.get(0);
							if (icons.length() > 1)
								appset.icon2 = (String) icons.get(1);
							if (icons.length() > 2)
								appset.icon3 = (String) icons.get(2);
						}
						// These copies run last, after appSetId and name hold their final values.
						appset.id = appset.appSetId;
						appset.title = appset.name;

					}

				});

	}

    /**
     * "ad" is read from the outer object and the set fields from "relatedAppSetInfo"; a null json
     * or a missing inner object returns null.
     */
    public static AppSet parseRelated(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }

        AppSet appSet = new AppSet();
        appSet.ad = json.optBoolean("ad");
        JSONObject appsetJson = json.optJSONObject("relatedAppSetInfo");
        if (appsetJson == null) {
            return null;
        }
        appSet.appSetId = appsetJson.optInt("id");
        // The title fallback is read from the outer json, not from relatedAppSetInfo.
        appSet.name = appsetJson.optString("name",
              json.optString("title"));
        appSet.createTime = appsetJson.optLong("cdate", 0);
        appSet.description = appsetJson.optString("description", "");
        appSet.size = appsetJson.optInt("size", 0);
        appSet.favoritesCount = appsetJson.optInt("favoritesCount", 0);
        appSet.commentCount = appsetJson.optInt("commentCount", 0);
        appSet.viewCount = appsetJson.optInt("viewCount", 0);

        appSet.deleted = appsetJson.optBoolean("deleted", false);

        appSet.backgroundUrl = appsetJson.optString("backgroundUrl");
        appSet.lastTime = appsetJson.optLong("lastTime");
        appSet.account = AccountInfo.fromJson(
                appsetJson.optJSONObject("account"), null);

        JSONArray icons = appsetJson.optJSONArray("icons");
        if (icons != null) {
            if (icons.length() > 0)
                appSet.icon1 = (String) icons.get(0);
            if (icons.length() > 1)
                appSet.icon2 = (String) icons.get(1);
            if (icons.length() > 2)
                appSet.icon3 = (String) icons.get(2);
        }
        appSet.id = appSet.appSetId;
        appSet.title = appSet.name;

        return appSet;
    }


	/**
	 * 当前用户是否为应用集所属者
	 * 
	 * @param context
	 *            Content引用
	 * @param appSet
	 *            应用集
	 * @return ture为当前用户是否为应用集所属者
	 */
	public static boolean isOwnedBy(Context context, AppSet appSet) {
		// Any missing piece on the set's side counts as not owned, and in that case the current
		// account is never loaded.
		if (appSet == null || appSet.account == null
				|| appSet.account.userName == null)
			return false;

		AccountInfo current = AccountManager.loadAccount(context);
		// Ownership is an exact userName match; for example, a set owned by "alpha" does not match
		// a current user "Alpha".
		return current.userName != null
				&& current.userName.equals(appSet.account.userName);
	}

	/**
	 * 为应用集分配AccountInfo（当前用户）
	 * 
	 * @param context
	 *            Content应用
	 * @param appSets
	 *            应用集列表
	 * @return 应用集列表
	 */
	public static List<AppSet> assignAccount(Context context,
			List<AppSet> appSets) {
		// A null or empty list is returned as is, without loading the account. Otherwise every set
		// in the list is changed in place to share the one loaded AccountInfo, and the same list
		// is returned.
		if (appSets != null && appSets.size() > 0) {
			AccountInfo current = AccountManager.loadAccount(context);
			for (AppSet appSet : appSets) {
				appSet.account = current;
			}
		}
		return appSets;
	}

}
