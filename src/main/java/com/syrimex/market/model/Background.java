/*
 * Holds a user's background image URL, filled from a JSON object's "backgroundUrl" key through
 * JsonUtil.parseObject; a missing key gives an empty string.
 */
package com.syrimex.market.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.syrimex.market.util.JsonUtil;

/**
 * 用户背景<br>
 * 
 */
public class Background {
	/*
	 * 背景存储地址
	 */
	public String backgroundUrl;

	public static Background parse(JSONObject json) throws JSONException {

		return JsonUtil.parseObject(json, Background.class,
				new JsonUtil.JsonBinder() {

					@Override
					public void bind(Object obj, JSONObject json)
							throws JSONException {
						Background background = (Background) obj;
						background.backgroundUrl = json
								.optString("backgroundUrl");
					}

				});

	}
}
