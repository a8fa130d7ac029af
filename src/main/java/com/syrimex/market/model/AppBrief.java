/*
 * Holds the summary of one app and builds it from a JSON object through JsonUtil.parseObject,
 * whose binder copies seven keys onto fields of the same names. The binder reads every key with an
 * opt call, so a missing key leaves 0 in the int fields and an empty string in the text fields.
 */
package com.syrimex.market.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.syrimex.market.util.JsonUtil;

/**
 * 
 * 应用对象<br>
 * 
 */
public class AppBrief implements Serializable {
	// 序列化ID
	private static final long serialVersionUID = 511844258144625562L;
	/**
	 * Server id; stays 0 when the JSON has no "id".
	 */
	public int id;
	// 应用名称
	public String name;

	// 下载url
	public String apkUrl;

	// 图标url
	public String iconUrl;

	// 应用包名
	public String packageName;

	// 好评
	public int likeTimes;

	// 坏评
	public int dislikeTimes;

	/**
	 * 空的AppBrief
	 */
	public AppBrief() {
	}

	/**
	 * 已知名称，未知id的AppBrief
	 * 
	 * @param name
	 *            AppBrief名称
	 */
	public AppBrief(String name) {
		// Only name is set; every other field keeps its default.
		this.name = name;
	}

	public static AppBrief parse(JSONObject json) throws JSONException {

		return JsonUtil.parseObject(json, AppBrief.class,
				new JsonUtil.JsonBinder() {

					@Override
					public void bind(Object obj, JSONObject json)
							throws JSONException {
						// The cast relies on obj being an AppBrief, the class passed to
						// parseObject above.
						AppBrief appBrief = (AppBrief) obj;
						appBrief.id = json.optInt("id");
						appBrief.name = json.optString("name");
						appBrief.apkUrl = json.optString("apkUrl");
						appBrief.iconUrl = json.optString("iconUrl");
						appBrief.packageName = json.optString("packageName");
						appBrief.likeTimes = json.optInt("likeTimes");
						appBrief.dislikeTimes = json.optInt("dislikeTimes");
					}

				});

	}

}
