/*
 * User level model with an optional jump. fromJson2 copies the level fields, some with explicit
 * defaults, and sets actionType and props from a nested jump object when one exists. hasAction
 * reports whether a usable jump type is present.
 */
package com.syrimex.market.model;

import android.text.TextUtils;

import com.syrimex.market.jump.JumpAction;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户等级
 */
public final class UserLevel extends JumpAction implements Serializable{
	private static final long serialVersionUID = 1L;
	public int levelId;
	public String levelName;
	public int status;
	public String iconUrl;
	public String description;
	public int completed;
	public int threshold;
	public int progressBar;
	public int isLastedTitle;
	public String lastedTitleIconUrl;

	public static UserLevel fromJson2(JSONObject json){
		if(json == null){
			return null;
		}
		UserLevel userLevel = new UserLevel();
		userLevel.levelId = json.optInt("levelId");
		userLevel.levelName = json.optString("levelName");
		// status defaults to 2 when the key is absent; the other ints default to 0.
		userLevel.status = json.optInt("status", 2);
		userLevel.iconUrl = json.optString("iconUrl");
		userLevel.description = json.optString("description", "");
		// A literal "null" text in any letter case becomes empty text.
		if("null".equalsIgnoreCase(userLevel.description)){
			userLevel.description = "";
		}
		userLevel.completed = json.optInt("completed", 0);
		userLevel.threshold = json.optInt("threshold", 0);
		userLevel.progressBar = json.optInt("progressBar");
		userLevel.isLastedTitle = json.optInt("isLastedTitle");
		userLevel.lastedTitleIconUrl = json.optString("lastedTitleIconUrl");
		JSONObject jumpJson = json.optJSONObject("jump");
		// Without a jump object, actionType and the props are left as the inherited defaults.
		if(jumpJson != null){
			userLevel.actionType = jumpJson.optString("actionType");
			userLevel.setPropsFromJson(jumpJson.optJSONObject("actionProps"));
		}
		return userLevel;
	}

	public final boolean hasAction(){
		// Rejects empty text and "null" in any case; for example "NULL" gives false.
		return !TextUtils.isEmpty(actionType) && !"null".equalsIgnoreCase(actionType);
	}
}
