/*
 * Ranking entry for one user, parsed from JSON. The rank and count sit at the top level, while the
 * account details come from a nested accountInfo object. fromJson returns null unless userName
 * ends up set.
 */
package com.syrimex.market.model;

import com.syrimex.market.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HonorRank implements Serializable{
	private static final long serialVersionUID = 6226906091112707468L;
	public String userName;
	public String nickName;
	public String profileImgUrl;
	public int rank;
	public int amazingCount;
	/**
	 * These five fields are package-private, so code outside this package can't read them;
	 * toString uses popDeviceName and gender.
	 */
	int roleType;
	String accountType;
	String roleName;
	String popDeviceName;
	int gender;

	public static HonorRank fromJson(JSONObject json) throws JSONException {
		HonorRank honorRank = JsonUtil.parseObject(json, HonorRank.class, new JsonUtil.JsonBinder<HonorRank>() {
			@Override
			public void bind(HonorRank honorRank, JSONObject json) throws JSONException {
				honorRank.amazingCount = json.optInt("amazingCount");
				honorRank.rank = json.optInt("rank");
				// All account fields, userName among them, are set only inside this branch, so the
				// check below turns an entry without accountInfo into null.
				JSONObject accountInfoObject = json.optJSONObject("accountInfo");
				if(accountInfoObject != null){
					honorRank.userName = accountInfoObject.optString("userName");
					honorRank.nickName = accountInfoObject.optString("nickName");
					honorRank.profileImgUrl = accountInfoObject.optString("profileImgUrl");
					honorRank.accountType = accountInfoObject.optString("accountType");
					honorRank.roleName = accountInfoObject.optString("roleName");
					honorRank.roleType = accountInfoObject.optInt("roleType");
					honorRank.popDeviceName = accountInfoObject.optString("popDeviceName");
					// A literal text "null" is stored as empty text instead.
					if("null".equals(honorRank.popDeviceName)){
						honorRank.popDeviceName = "";
					}
					honorRank.gender = accountInfoObject.optInt("gender");
				}
			}
		});
		if (honorRank != null && honorRank.userName != null) {
			return honorRank;
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		// The printed labels differ from the field names: iconUrl, sex, commentNumbers and
		// deviceName.
		return "UserHonorRank [userName=" + userName + ", nickName=" + nickName + ", iconUrl=" + profileImgUrl + ", sex="
				+ gender+ ", rank=" + rank + ", commentNumbers=" + amazingCount+ ", deviceName=" + popDeviceName + "]";
	}
	
}
