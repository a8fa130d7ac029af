/*
 * Holds one account's profile and builds it from server JSON. fromJson fills each field through a
 * binder, reading several fields from any of a few alias keys and mapping the server's upper-case
 * account type names to the lower-case codes that isUnknownType accepts. An optional second JSON
 * string can then override the device name. The is*Account checks accept either spelling of a
 * type, while isUnknownType accepts only the lower-case codes. Gender is kept as 0, 1 or 2.
 */
package com.syrimex.market.feature.account;

import android.text.TextUtils;

import com.syrimex.market.model.UserTitle;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo implements Serializable {

    public String userName;
    /**
     * Session ticket; AccountManager refuses to save or refresh an account whose ticket is empty,
     * and login state is judged from the stored copy of it.
     */
    public String ticket;

    /**
     * After fromJson this holds a lower-case code such as yyhaccount; a server name outside the
     * six mapped ones is kept as received and then counts as unknown.
     */
    public String accountType;
    /**
     * Read from account_property, 0 when the key is missing; only the value 1 is tested, by
     * isAccountPropertyOne.
     */
    int accountProperty;
    public String nickName;
    public String avatarUrl;
    public String bigAvatarUrl;
    public String backgroundUrl;

    public String signature;
    public String phone;
    /**
     * 0 unknown, 1 male, 2 female, matching unknownGender and genderCode; optInt gives 0 when the
     * key is absent.
     */
    int gender;
    public String deviceName;
    public String roleName;
    public String roleColor;
    /**
     * Starts as an empty list rather than null, so a freshly built AccountInfo can be iterated;
     * fromJson replaces it with the parsed list.
     */
    public ArrayList<UserTitle> titles = new ArrayList<>();

    /**
     * self is the account object; accountJson, when not empty, is a separate JSON string whose
     * popDeviceName overrides the device name taken from self.
     */
    public static AccountInfo fromJson(JSONObject self, String accountJson) throws JSONException {
        AccountInfo accountInfo = JsonUtil.parseObject(self, AccountInfo.class, new JsonUtil.JsonBinder() {
            @Override
            public final void bind(Object entity, JSONObject object) throws JSONException {
                // The binder fills each field from the JSON object, using the alias key lists for
                // several of them, and turns line breaks in nickname, signature and device name
                // into spaces so each shows on one line.
                AccountInfo info = (AccountInfo) entity;
                // 用户名
                info.userName = JsonUtil.optString(object, userNameKeys);
                // 账户类型
                String accountType = object.optString("accountType");
                // optString yields an empty string for a missing key, so the switch never sees
                // null; unmatched values, including empty, fall through unchanged. Example:
                // YYH_ACCOUNT becomes yyhaccount.
                switch (accountType) {
                    case "YYH_ACCOUNT":
                        accountType = "yyhaccount";
                        break;
                    case "WEIBO_SINA_ACCOUNT":
                        accountType = "sina_weibo";
                        break;
                    case "QQ_OPEN_ACCOUNT":
                        accountType = "qq_open";
                        break;
                    case "SNS_RENREN_ACCOUNT":
                        accountType = "renren_open";
                        break;
                    case "WECHAT_ACCOUNT":
                        accountType = "weixin_open";
                        break;
                    case "FACEBOOK_ACCOUNT":
                        accountType = "facebook_open";
                        break;
                }
                info.accountType = accountType;
                // ticket
                info.ticket = object.optString("ticket");
                // 账号属性
                info.accountProperty = object.optInt("account_property");
                // 昵称
                info.nickName = JsonUtil.optString(object, nickNameKeys).replace("\n", " ");
                // 头像地址
                info.avatarUrl = JsonUtil.optString(object, avatarUrlKeys);
                // 大头像地址
                info.bigAvatarUrl = JsonUtil.optString(object, bigAvatarUrlKeys);
                // 个人背景地址
                info.backgroundUrl = object.optString("background");
                // 签名
                info.signature = object.optString("signature").replace("\n", " ");
                // 手机号
                info.phone = object.optString("phone");
                // 性别
                info.gender = object.optInt("gender");
                // 设备名称
                info.deviceName = JsonUtil.optString(object, deviceNameKeys).replace("\n", " ");
                // 身份名称
                info.roleName = JsonUtil.optString(object, roleNameKeys);
                // 身份颜色
                info.roleColor = JsonUtil.optString(object, roleColorKeys);
                // 用户头衔
                info.titles = JsonUtil.parseArray(object.optJSONArray("titles"), new JsonUtil.JsonParser() {
                    @Override
                    public final Object parse(JSONObject object) throws JSONException {
                        // Each element of the titles array becomes one UserTitle.
                        return UserTitle.fromJson(object);
                    }
                });
            }
        });
        // Runs after parsing, so popDeviceName from accountJson wins over any device name read
        // from self; the null check covers parseObject returning no object.
        if (!JsonUtil.isEmptyJson(accountJson) && accountInfo != null) {
            accountInfo.deviceName = new NullSafeJsonObject(accountJson).optString("popDeviceName");
        }
        return accountInfo;
    }

    /**
     * Same as the two-argument form with no override JSON, so deviceName comes from self alone.
     */
    public static AccountInfo fromJson(JSONObject self) throws JSONException {
        return fromJson(self, null);
    }

    /**
     * Alias key lists passed to JsonUtil.optString, giving every name under which the matching
     * field may appear in the JSON.
     */
    static final String[] userNameKeys = {"userName", "accountUserName"};
    static final String[] nickNameKeys = {"nickName", "accountName"};
    static final String[] avatarUrlKeys = {"avatarUrl", "headImage", "profileImgUrl", "profileImageUrl", "profileImg", "accountProfileImgUrl"};
    static final String[] bigAvatarUrlKeys = {"bigAvatarUrl", "bigHeadImage"};
    static final String[] deviceNameKeys = {"popDeviceName", "deviceName"};
    static final String[] roleNameKeys = {"roleName", "accountRoleName"};
    static final String[] roleColorKeys = {"roleColor", "accountRoleColor"};

    /**
     * True for null, empty, or any string that is not exactly one of the six lower-case codes; the
     * comparison is case-sensitive, so YYH_ACCOUNT counts as unknown here even though isAppAccount
     * accepts it.
     */
    static boolean isUnknownType(String accountType) {
        return TextUtils.isEmpty(accountType) || (
                !"yyhaccount".equals(accountType)
                        && !"sina_weibo".equals(accountType)
                        && !"qq_open".equals(accountType)
                        && !"renren_open".equals(accountType)
                        && !"weixin_open".equals(accountType)
                        && !"facebook_open".equals(accountType));
    }

    /**
     * Matches both the mapped code and the raw server name, ignoring case, so it also works on a
     * type that did not pass through fromJson.
     */
    public final boolean isAppAccount() {
        return "yyhaccount".equalsIgnoreCase(accountType)
                || "YYH_ACCOUNT".equalsIgnoreCase(accountType);
    }

    public final boolean isQqAccount() {
        return "qq_open".equalsIgnoreCase(accountType)
                || "QQ_OPEN_ACCOUNT".equalsIgnoreCase(accountType);
    }

    public final boolean isWeixinAccount() {
        return "weixin_open".equalsIgnoreCase(accountType)
                || "WECHAT_ACCOUNT".equalsIgnoreCase(accountType);
    }

    public final boolean isWeiboAccount() {
        return "sina_weibo".equalsIgnoreCase(accountType)
                || "WEIBO_SINA_ACCOUNT".equalsIgnoreCase(accountType);
    }

    public final boolean isFacebookAccount() {
        return "facebook_open".equalsIgnoreCase(accountType)
                || "FACEBOOK_ACCOUNT".equalsIgnoreCase(accountType);
    }

    public final boolean isMale() {
        return gender == 1;
    }

    public final boolean isFemale() {
        return gender == 2;
    }

    public final boolean isAccountPropertyOne() {
        return accountProperty == 1;
    }

    public static int unknownGender() {
        return 0;
    }

    /**
     * Maps a choice to the stored gender code: true gives 1, false gives 2, the values isMale and
     * isFemale test.
     */
    public static int genderCode(boolean male) {
        return male ? 1 : 2;
    }
}
