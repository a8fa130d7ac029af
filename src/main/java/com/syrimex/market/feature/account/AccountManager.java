/*
 * Keeps the signed-in account in app preferences, one key per field, and tells the rest of the app
 * when it changes. onLoginSuccess validates a parsed AccountInfo, writes every field plus the
 * ticket, records the typed login name, refreshes badges and announces the login through EventBus
 * and a broadcast. refreshAccountInfo rewrites the profile fields of an existing session and
 * caches the user titles in memory; the update methods each change one field and post
 * AccountUpdateEvent. isLoggedIn, which gates the updates, reads the stored ticket and account
 * type, and logout removes those keys. loadAccount rebuilds an AccountInfo from the keys without
 * titles, which live only in currentTitles.
 */
package com.syrimex.market.feature.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.eventbus.AccountUpdateEvent;
import com.syrimex.market.eventbus.LoginSuccessEvent;
import com.syrimex.market.eventbus.LogoutEvent;
import com.syrimex.market.feature.SysPreferStore;
import com.syrimex.market.feature.badge.BadgeCounter;
import com.syrimex.market.model.TitlePermission;
import com.syrimex.market.model.UserTitle;
import com.syrimex.market.util.JsonUtil;
import com.syrimex.market.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public final class AccountManager {

    /**
     * loginName is the name the user typed; it may differ from account.userName and is recorded in
     * the history only when not empty. Throws before writing anything if the type is not a known
     * lower-case code or the user name or ticket is empty.
     */
    public static void onLoginSuccess(Context context, AccountInfo account, String loginName) {
        if (TextUtils.isEmpty(account.accountType) || AccountInfo.isUnknownType(account.accountType) ||
                TextUtils.isEmpty(account.userName) || TextUtils.isEmpty(account.ticket)) {
            // The ticket is printed only when empty; any real value is replaced by three asterisks
            // so it is not shown in the message.
            throw new IllegalArgumentException("login failed, account info exception. accountType=" + account.accountType + ", userName=" + account.userName + ", ticket=" + (TextUtils.isEmpty(account.ticket) ? account.ticket : "***"));
        }
        // 保存登录信息
        PrefsHelper.putString(context, null, "account_user_name", account.userName);
        // The ticket goes under account_ticket, which isLoggedIn and getTicket read, and is also
        // handed to SysPreferStore below.
        PrefsHelper.putString(context, null, "account_ticket", account.ticket);
        PrefsHelper.putString(context, null, "account_type", account.accountType);
        PrefsHelper.putInt(context, null, "account_property", account.accountProperty);
        PrefsHelper.putString(context, null, "account_nick_name", account.nickName);
        PrefsHelper.putString(context, null, "account_avatar_url", account.avatarUrl);
        PrefsHelper.putString(context, null, "account_avatar_url_large", account.bigAvatarUrl);
        PrefsHelper.putString(context, null, "account_back_url", account.backgroundUrl);
        PrefsHelper.putString(context, null, "account_signature", account.signature);
        PrefsHelper.putString(context, null, "account_phone", account.phone);
        PrefsHelper.putInt(context, null, "account_gender", account.gender);
        PrefsHelper.putString(context, null, "account_device_name", account.deviceName);
        PrefsHelper.putString(context, null, "account_identity_name", account.roleName);
        PrefsHelper.putString(context, null, "account_identity_color", account.roleColor);

        // 保存 ticket
        SysPreferStore.saveTicket(context, account.ticket);

        // 保存登录输入的用户名
        if (!TextUtils.isEmpty(loginName)) {
            // The history is kept most recent first, without duplicates and at most four entries.
            // Example: history [a, b, c, d] and login e gives [e, a, b, c, d], then the last is
            // dropped to [e, a, b, c]; login c instead gives [c, a, b, d].
            List<String> loginNameHistory = LoginNameHistory.loadLoginNameHistory(context);
            if (loginNameHistory == null) {
                loginNameHistory = new ArrayList<>(1);
            }
            if (loginNameHistory.contains(loginName)) {
                loginNameHistory.remove(loginName);
            }
            loginNameHistory.add(0, loginName);
            // Only one entry is removed, so the limit of four holds when the loaded list had at
            // most four.
            if (loginNameHistory.size() > 4) {
                loginNameHistory.remove(loginNameHistory.size() - 1);
            }
            // This key must equal the private constant in LoginNameHistory, which reads the list
            // back.
            PrefsHelper.putString(context, null, "KEY_LOGIN_NAME_HISTORY", JsonUtil.listToJson(loginNameHistory));
        }

        // 刷新徽章
        BadgeCounter.refreshCounts(context, 44000);

        // 发送通知登录成功
        EventBus.getDefault().post(new LoginSuccessEvent());
        // Broadcast receivers learn of the login through this action, in addition to EventBus
        // subscribers.
        context.sendBroadcast(new Intent("com.syrimex.market.ACTION_LOGIN_SUCCESS"));
    }

    /**
     * Applies fresh profile data to an existing session with the same checks as onLoginSuccess,
     * but leaves the stored ticket, the SysPreferStore ticket and the login history untouched, and
     * posts AccountUpdateEvent instead of a login event.
     */
    public static void refreshAccountInfo(Context context, AccountInfo account) {
        if (TextUtils.isEmpty(account.accountType) || AccountInfo.isUnknownType(account.accountType) ||
                TextUtils.isEmpty(account.userName) || TextUtils.isEmpty(account.ticket)) {
            throw new IllegalArgumentException("refresh info failed, account info exception. accountType=" + account.accountType + ", userName=" + account.userName + ", ticket=" + (TextUtils.isEmpty(account.ticket) ? account.ticket : "***"));
        }
        // 保存登录信息
        PrefsHelper.putString(context, null, "account_user_name", account.userName);
        PrefsHelper.putString(context, null, "account_type", account.accountType);
        PrefsHelper.putInt(context, null, "account_property", account.accountProperty);
        PrefsHelper.putString(context, null, "account_nick_name", account.nickName);
        PrefsHelper.putString(context, null, "account_avatar_url", account.avatarUrl);
        PrefsHelper.putString(context, null, "account_avatar_url_large", account.bigAvatarUrl);
        PrefsHelper.putString(context, null, "account_back_url", account.backgroundUrl);
        PrefsHelper.putString(context, null, "account_signature", account.signature);
        PrefsHelper.putString(context, null, "account_phone", account.phone);
        PrefsHelper.putInt(context, null, "account_gender", account.gender);
        // An empty device name keeps the stored one instead of erasing it.
        if (!TextUtils.isEmpty(account.deviceName)) {
            PrefsHelper.putString(context, null, "account_device_name", account.deviceName);
        }
        PrefsHelper.putString(context, null, "account_identity_name", account.roleName);
        PrefsHelper.putString(context, null, "account_identity_color", account.roleColor);
        // Titles are kept only in memory, holding the same list object as the account;
        // hasCommentTitle reads this field.
        currentTitles = account.titles;
        EventBus.getDefault().post(new AccountUpdateEvent());
    }

    /**
     * Removes every account key one at a time, clears the SysPreferStore ticket and the cached
     * titles, refreshes badges and posts LogoutEvent. Once account_ticket is gone, isLoggedIn
     * returns false and loadAccount returns an empty AccountInfo.
     */
    public static void logout(Context context) {
        AccountManager.loadAccount(context);

        PrefsHelper.removeKeys(context, null, new String[]{"account_user_id"});
        PrefsHelper.removeKeys(context, null, new String[]{"account_password"});
        PrefsHelper.removeKeys(context, null, new String[]{"account_user_name"});
        PrefsHelper.removeKeys(context, null, new String[]{"account_type"});
        PrefsHelper.removeKeys(context, null, new String[]{"account_property"});
        PrefsHelper.removeKeys(context, null, new String[]{"account_ticket"});
        PrefsHelper.removeKeys(context, null, new String[]{"account_nick_name"});
        PrefsHelper.removeKeys(context, null, new String[]{"account_avatar_url"});
        PrefsHelper.removeKeys(context, null, new String[]{"account_avatar_url_large"});
        PrefsHelper.removeKeys(context, null, new String[]{"account_back_url"});
        PrefsHelper.removeKeys(context, null, new String[]{"account_phone"});
        PrefsHelper.removeKeys(context, null, new String[]{"account_gender"});
        PrefsHelper.removeKeys(context, null, new String[]{"account_signature"});
        PrefsHelper.removeKeys(context, null, new String[]{"account_device_name"});
        PrefsHelper.removeKeys(context, null, new String[]{"account_identity_name"});
        PrefsHelper.removeKeys(context, null, new String[]{"account_identity_color"});

        // 清除保存的 ticket
        SysPreferStore.clearTicket(context);
        currentTitles = null;

        // 刷新徽章
        BadgeCounter.refreshCounts(context, 44000);

        // 发送退出登录的通知
        EventBus.getDefault().post(new LogoutEvent());
    }

    /**
     * Returns a new object on each call. When logged out every string field stays null and the
     * ints 0; when logged in, a missing string reads as empty and a missing int as 0. titles is
     * always the empty list here.
     */
    public static AccountInfo loadAccount(Context context) {
        AccountInfo account = new AccountInfo();
        if (AccountManager.isLoggedIn(context)) {
            account.userName = PrefsHelper.getString2(context, null, "account_user_name", "");
            account.ticket = PrefsHelper.getString2(context, null, "account_ticket", "");
            account.accountType = PrefsHelper.getString2(context, null, "account_type", "");
            account.accountProperty = PrefsHelper.getInt2(context, null, "account_property", 0);
            account.nickName = PrefsHelper.getString2(context, null, "account_nick_name", "");
            account.avatarUrl = PrefsHelper.getString2(context, null, "account_avatar_url", "");
            account.bigAvatarUrl = PrefsHelper.getString2(context, null, "account_avatar_url_large", "");
            account.backgroundUrl = PrefsHelper.getString2(context, null, "account_back_url", "");
            account.signature = PrefsHelper.getString2(context, null, "account_signature", "");
            account.phone = PrefsHelper.getString2(context, null, "account_phone", "");
            account.gender = PrefsHelper.getInt2(context, null, "account_gender", 0);
            account.deviceName = PrefsHelper.getString2(context, null, "account_device_name", "");
            account.roleName = PrefsHelper.getString2(context, null, "account_identity_name", "");
            account.roleColor = PrefsHelper.getString2(context, null, "account_identity_color", "");
        }
        return account;
    }

    /**
     * Needs both a non-empty stored ticket and a stored type that is one of the six lower-case
     * codes; either one missing counts as logged out.
     */
    public static boolean isLoggedIn(Context context) {
        String ticket = PrefsHelper.getString2(context, null, "account_ticket", "");
        return !StringUtils.isEmpty(ticket) && !AccountInfo.isUnknownType(getAccountType(context));
    }

    /**
     * Each update method returns false and writes nothing when logged out; otherwise it saves the
     * value as given and then posts AccountUpdateEvent.
     */
    public static boolean updateNickName(Context context, String newNickName) {
        if (!isLoggedIn(context)) {
            return false;
        }
        PrefsHelper.putString(context, null, "account_nick_name", newNickName);
        EventBus.getDefault().post(new AccountUpdateEvent());
        return true;
    }

    public static boolean updateSignature(Context context, String signature) {
        if (!isLoggedIn(context)) {
            return false;
        }
        PrefsHelper.putString(context, null, "account_signature", signature);
        EventBus.getDefault().post(new AccountUpdateEvent());
        return true;
    }

    public static boolean updateGender(Context context, int gender) {
        if (!isLoggedIn(context)) {
            return false;
        }
        // Stored as given; AccountInfo reads only 1 as male and 2 as female.
        PrefsHelper.putInt(context, null, "account_gender", gender);
        EventBus.getDefault().post(new AccountUpdateEvent());
        return true;
    }

    public static boolean updateBackUrl(Context context, String backUrl) {
        if (!isLoggedIn(context)) {
            return false;
        }
        PrefsHelper.putString(context, null, "account_back_url", backUrl);
        EventBus.getDefault().post(new AccountUpdateEvent());
        return true;
    }

    /**
     * 账号头像更新
     */
    public static boolean updateAvatarUrls(Context context, String newAvatarUrl, String newBigAvatarUrl) {
        if (!isLoggedIn(context)) {
            return false;
        }
        // Each URL is written only when non-empty, so passing null for one keeps its stored value;
        // the event is posted even if neither was written.
        if (!StringUtils.isEmpty(newAvatarUrl)) {
            PrefsHelper.putString(context, null, "account_avatar_url", newAvatarUrl);
        }
        if (!StringUtils.isEmpty(newBigAvatarUrl)) {
            PrefsHelper.putString(context, null, "account_avatar_url_large", newBigAvatarUrl);
        }
        EventBus.getDefault().post(new AccountUpdateEvent());
        return true;
    }

    /**
     * In-memory titles of the current user, set by refreshAccountInfo and cleared on logout; not
     * persisted, so it starts as null in a new process until a refresh runs.
     */
    public static List<UserTitle> currentTitles;

    /**
     * True when any non-null title has a permission whose code contains COMMENT_URL as a
     * substring; a null list, null titles and null permission lists are skipped, giving false.
     */
    public static boolean hasCommentTitle() {
        if (currentTitles != null) {
            for (int index = 0; index < currentTitles.size(); index++) {
                UserTitle userTitle = currentTitles.get(index);
                if (userTitle != null && userTitle.permissions != null) {
                    for (int i = 0; i < userTitle.permissions.size(); i++) {
                        TitlePermission titlePermission = userTitle.permissions.get(i);
                        if (titlePermission.code != null && titlePermission.code.contains("COMMENT_URL")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * These getters read the raw stored values and return an empty string when the key is absent,
     * whether or not the user is logged in.
     */
    public static String getTicket(Context context) {
        return PrefsHelper.getString2(context, null, "account_ticket", "");
    }

    public static String getAccountType(Context context) {
        return PrefsHelper.getString2(context, null, "account_type", "");
    }

    public static String getUserName(Context context) {
        return PrefsHelper.getString2(context, null, "account_user_name", "");
    }
}
