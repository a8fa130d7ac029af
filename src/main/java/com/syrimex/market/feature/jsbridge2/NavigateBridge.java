/*
 * Opens native screens for ids sent by page script: apps, app sets, news, activities, news sets,
 * groups, comments, users and generic jump actions. openApp, openAppSet, openNews, openAct,
 * openNewsSet and openActList first send a "news_item_click" stat whose skip parameter names the
 * target type, then start the screen from the Activity given at construction. openAct also records
 * an event on the PageRecord when one was given.
 */
package com.syrimex.market.feature.jsbridge2;

import android.app.Activity;

import com.syrimex.market.R;
import com.syrimex.market.activity.ActContentActivity;
import com.syrimex.market.activity.ActListActivity;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.activity.AppSetDetailActivity;
import com.syrimex.market.activity.CommentDetailActivity;
import com.syrimex.market.activity.GroupContentActivity;
import com.syrimex.market.activity.NewsDetailActivity;
import com.syrimex.market.activity.NewsSetDetailActivity;
import com.syrimex.market.activity.UserInfoActivity;
import com.syrimex.market.feature.jsbridge.api.TagDismissCallback;
import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.Comment;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.util.JsonUtil;

import org.json.JSONObject;

public final class NavigateBridge implements TagDismissCallback {

    private Activity activity;

    /**
     * May be null; only openAct uses it and checks for null first.
     */
    private PageRecord logger;

    public NavigateBridge(Activity activity, PageRecord pageRecord) {
        this.activity = activity;
        this.logger = pageRecord;
    }

    /**
     * Records the click through PageEventBuilder with position -1 before the stat event and the
     * detail screen.
     */
    public final void openApp(int appId, String pageName) {
        PageEventBuilder.addAppClick(appId, pageName, -1);
        StatFactory.createEventWithInt("app", appId)
                .lookup("news_item_click")
                .putParam("skip", "app")
                .send(activity);
        activity.startActivity(AppDetailActivity.createIntent(activity, appId, pageName));
    }

    public final void openAppSet(int appSetId) {
        StatFactory.createEventWithInt("appSet", appSetId)
                .lookup("news_item_click")
                .putParam("skip", "appSet")
                .send(activity);
        activity.startActivity(AppSetDetailActivity.createIntent(activity, appSetId));
    }

    public final void openNews(int newsId, String pageName) {
        StatFactory.createEventWithInt("news", newsId)
                .lookup("news_item_click").putParam("skip", "news")
                .send(activity);
        activity.startActivity(NewsDetailActivity.newIntent(activity, newsId, pageName));
    }

    /**
     * The PageRecord event is optional, but the stat event and the screen start happen either way.
     */
    public final void openAct(int actId) {
        if (logger != null) {
            this.logger.createEvent("activity")
                    .setTargetId(actId)
                    .commit();
        }
        StatFactory.createEventWithInt("act", actId)
                .lookup("news_item_click")
                .putParam("skip", "act")
                .send(activity);
        // The screen gets the url of a new, empty PageInfo as its source page.
        ActContentActivity.start(activity, actId, new PageInfo().toUrl());
    }

    public final void openNewsSet(int newsSetId) {
        StatFactory.createEventWithInt("newsSet", newsSetId)
                .lookup("news_item_click")
                .putParam("skip", "newsSet")
                .send(activity);
        NewsSetDetailActivity.start(activity, newsSetId);
    }

    public final void openActList() {
        StatFactory.createEvent("actList")
                .lookup("news_item_click")
                .putParam("skip", "actList")
                .send(activity);
        ActListActivity.start(activity, new PageInfo().toUrl());
    }

    /**
     * Only logs a url click; nothing is opened.
     */
    public final void reportUrlClick() {
        StatFactory.createEventBuilderWithParam("news_item_click", "news_item", "url")
                .send(activity);
    }

    /**
     * Returns false without navigating for JSON that JsonUtil.isEmptyJson flags or that fails to
     * parse or set props; otherwise runs the jump and returns true. Expected shape: {"actionType":
     * ..., "actionProps": {...}}.
     */
    public final boolean openJump(String jsonStr) {
        if (JsonUtil.isEmptyJson(jsonStr)) {
            return false;
        }
        JumpAction jumpAction = new JumpAction();
        try {
            JSONObject json = new NullSafeJsonObject(jsonStr);
            jumpAction.actionType = json.optString("actionType");
            jumpAction.setPropsFromJson(json.optJSONObject("actionProps"));
        } catch (Exception e) {
            return false;
        }
        // The jump runs outside the try, so an exception from it is not turned into false.
        jumpAction.jump(activity, "", null);
        return true;
    }

    /**
     * openGroup, openGroupList, openComment and openUser send no stat event.
     */
    public final void openGroup(int groupId) {
        GroupContentActivity.start(activity, groupId, new PageInfo().toUrl());
    }

    public final void openGroupList() {
        // The jump type is the text of the jump_type_groupList string resource.
        new JumpAction(activity.getString(R.string.jump_type_groupList)).jump(activity, "", null);
    }

    public final void openComment(int commentId) {
        // The detail screen gets a Comment whose only field set here is id.
        Comment comment = new Comment();
        comment.id = commentId;
        activity.startActivity(CommentDetailActivity.createIntent(activity, comment));
    }

    public final void openUser(String userName) {
        activity.startActivity(UserInfoActivity.createIntent(activity, userName));
    }
}
