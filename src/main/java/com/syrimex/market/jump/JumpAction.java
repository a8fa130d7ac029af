package com.syrimex.market.jump;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.syrimex.market.R;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.ShowList;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.util.ToastUtils;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跳转协议：<br> scheme ：R.string.jump_scheme <br> host：actionType <br> query ：actionProps
 */
public class JumpAction implements Serializable {
    
    private static final long serialVersionUID = -5950128489316897169L;
    public String actionType;//跳转行为
    /**
     * Null until the first addProp, toUri or successful setPropsFromJson; order is kept and
     * duplicate keys are allowed.
     */
    public List<JumpParam> actionProps;//跳转参数


    public JumpAction(String actionType) {
        this.actionType = actionType;
    }
    
    public JumpAction(){
        
    }

    /**
     * Compares only the scheme, ignoring case; a URI without a scheme gives null here and so fails
     * the check.
     */
    public static boolean isJumpUri(Context context, Uri uri) {
        String scheme = uri.getScheme();
        return (context.getString(R.string.jump_scheme)).equalsIgnoreCase(scheme);
    }

    /**
     * 从json对象里解析跳转参数
     */
    public static JumpAction fromJson(JSONObject obj) throws JSONException {
        // A missing actionType becomes an empty string, which jump treats as nothing to do; a
        // missing or empty actionProps object leaves the list null.
        JumpAction jumpAction = new JumpAction();
        jumpAction.actionType = obj.optString("actionType");
        jumpAction.setPropsFromJson(obj.optJSONObject("actionProps"));
        return jumpAction;
    }

    /**
     * Builds an intent in Intent.parseUri's "#Intent;...;end" form, where the "B." prefix marks a
     * boolean extra. It starts only when exactly one activity matches, so both no match and
     * several matches return false and let jump fall back.
     */
    private static boolean openWeChat(Context context) {
        StringBuilder builder = new StringBuilder("#Intent;");

        builder.append("action=");
        builder.append("selrovan_android");
        builder.append(";");

        builder.append("launchFlags=");
        builder.append("0x4000000");
        builder.append(";");

        builder.append("component=");
        builder.append("com.tencent.mm/.ui.LauncherUI");
        builder.append(";");

        builder.append("B.LauncherUI_From_Biz_Shortcut");
        builder.append("=");
        builder.append("true");
        builder.append(";");

        builder.append("end");// uri结束

        try {
            Intent weChatIntent = Intent.parseUri(builder.toString(), 0);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> infos = pm
                    .queryIntentActivities(weChatIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (infos.size() == 1) {
                // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an
                // activity.
                weChatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(weChatIntent);
                return true;
            }
        } catch (URISyntaxException e) {
            return false;
        }
        return false;
    }

    /**
     * Returns this so calls can be chained, as jump does when it builds its fallback action.
     */
    public final JumpAction addProp(String key, String value) {
        if (this.actionProps == null) {
            this.actionProps = new LinkedList<JumpParam>();
        }
        this.actionProps.add(new JumpParam(key, value));
        return this;
    }

    /**
     * 转换为跳转uri
     */
    public final Uri toUri(Context context, String fromPage, String paneName) {
        // toUri changes this object: each call appends another from_page entry, so calling it
        // twice on one action puts from_page into the URI twice.
        if (actionProps == null){
            actionProps = new LinkedList<JumpParam>();
        }
        actionProps.add(new JumpParam("from_page", fromPage));
        // paneName is added only for the show-list type and only when it is not null.
        if (context.getString(R.string.jump_type_showList).equalsIgnoreCase(actionType) && paneName != null){
            actionProps.add(new JumpParam("paneName", paneName));
        }
        // Example: type "foo" with props id=5 and fromPage "home" gives
        // <jump_scheme>://foo?id=5&from_page=home. Keys are written as they are, values are
        // URI-encoded, and a null value becomes empty.
        StringBuilder builder = new StringBuilder(context.getString(R.string.jump_scheme) + "://");
        // host部分
        builder.append(actionType);

        int index = 0;
        if (this.actionProps != null && actionProps.size() > 0) {
            for (JumpParam p : actionProps) {
                if (index == 0) {
                    builder.append("?");
                } else {
                    builder.append("&");
                }

                builder.append(p.key);// 参数名
                builder.append("=");
                builder.append(p.value != null ? Uri.encode(p.value) : "");// 参数值
                index++;
            }
        }

        try {
            return Uri.parse(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断此ACTION行为是否是跳转到外部浏览器
     */
    public final boolean isBrowserAction(Context context) {
        return (context.getString(R.string.jump_type_browser)).equalsIgnoreCase(actionType);
    }

    /**
     * Returns true when the jump was started or handed off. The generic path returns true once the
     * broadcast is sent, before anything has opened.
     */
    public final boolean jump(Context context, String fromPage, String paneName) {
        if (TextUtils.isEmpty(actionType)) {
            Logger.warn(this.getClass().getSimpleName(), "not need jump");
            return false;
        }

        // On failure it shows a toast and retries as a package detail jump, keeping fromPage and
        // paneName; that nested jump's result becomes this one's.
        if ((context.getString(R.string.jump_type_WeChat)).equalsIgnoreCase(actionType)) {
            StatFactory.createEventBuilder("banner_to_wechat").send(context);
            boolean result = openWeChat(context);
            if (!result) {
                ToastUtils.show(context, R.string.feedback_weixin_notfound);
                JumpAction action = new JumpAction(context.getString(R.string.jump_host_pkgAppDetail))
                        .addProp("pkgname", "com.tencent.mm");
                return action.jump(context, fromPage, paneName);
            } else {
                return true;
            }
        }

        // Checked only when there is at least one parameter; an id parameter with the listed value
        // opens a version-1 show list instead of taking the generic URI path.
        boolean tagCategoryDetail = (context.getString(R.string.jump_type_tagCategoryDetail)).equalsIgnoreCase(actionType)
                && actionProps != null && actionProps.size() > 0;
        if (tagCategoryDetail){
            boolean isNecessaryApp = false;
            for (JumpParam param : actionProps) {
                if (context.getString(R.string.jump_param_tagCategoryDetail_id).equalsIgnoreCase(param.key)
                        && "50136".equalsIgnoreCase(param.value)) {
                    isNecessaryApp = true;
                    break;
                }
            }
            if (isNecessaryApp){
                ShowList showList = new ShowList("feature", context.getString(R.string.title_NecessaryApp));
                showList.version = 1;
                return showList.jumpToShowList(context,fromPage);
            }
        }

        // browser特殊处理
        if (isBrowserAction(context)) {
            // 取URI
            Uri uri = null;
            String uriString = null;
            // The first parameter whose key matches the URL key wins; a missing key and a null
            // value both end at the null check below.
            if (this.actionProps != null) {
                for (JumpParam action : actionProps) {
                    if ((context.getString(R.string.jump_param_browser_url)).equalsIgnoreCase(
                            action.key)) {
                        uriString = action.value;
                        break;
                    }
                }
            }

            if (uriString == null) {
                ToastUtils.show(context, context.getString(R.string.toast_baseJump_urlNull));
                return false;
            }

            try {
                uri = Uri.parse(uriString);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(context, context.getString(R.string.toast_baseJump_urlError));
                return false;
            }

            // 打开浏览器
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // A failed start is reported by log and toast, not thrown.
            boolean successStart = MediaScanner.startActivitySafely(context, intent);
            if (!successStart) {
                Logger.debug(this.getClass().getSimpleName(), "browser - not support jump: "
                                + "actionType=" + actionType + ", actionProps=" + actionProps);
                ToastUtils.show(context, R.string.not_support_uri);
            }
            return successStart;
        }

        // Every other type reaches here, including a tag category without the special id.
        String lastPageName = fromPage;
        Uri uri = toUri(context, lastPageName, paneName);
        if (uri == null) {
            ToastUtils.show(context, context.getString(R.string.toast_baseJump_urlConverError));
            return false;
        }

        // Tagged InternalJump, so the receiver opens the URI and skips its notification stats.
        context.sendBroadcast(
                JumpProcessReceiver.getJumpIntent(context, uri.toString(),
                        "InternalJump"));
        return true;
    }

    /**
     * Replaces the whole list only when the JSON has at least one key; for null or empty input it
     * returns false and keeps any existing parameters. Each value is read with optString, so
     * numbers and booleans become their string form, and order follows the JSON key iteration.
     */
    public final boolean setPropsFromJson(JSONObject propJSON) {

        if (propJSON != null && propJSON.length() > 0) {

            List<JumpParam> props = new LinkedList<JumpParam>();
            Iterator<String> keys = propJSON.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JumpParam param = new JumpParam();
                param.key = key;
                param.value = propJSON.optString(key);
                props.add(param);
            }

            this.actionProps = props;
            return true;
        }

        return false;

    }
}
