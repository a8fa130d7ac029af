/*
 * Renders one liked-comment row per Comment. The row shows the author's account, a like summary or
 * sender line chosen by displayMode, the comment text, a time and a source label. Holder views are
 * found once, and click listeners are attached once. The listeners read the bound Comment when
 * clicked: the row goes to the caller's listener, the avatar and name open the user's profile, and
 * the source name opens a screen picked by comment.status(). onSetData picks the source label with
 * the same status branches, so the label and the click target stay paired.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.ActContentActivity;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.activity.AppSetDetailActivity;
import com.syrimex.market.activity.GroupContentActivity;
import com.syrimex.market.activity.NewsDetailActivity;
import com.syrimex.market.activity.TopicDetailActivity;
import com.syrimex.market.activity.UserInfoActivity;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.Comment;
import com.syrimex.market.model.CommentItem;
import com.syrimex.market.util.MediaScanner;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class UpCommentItemFactory extends ListItemFactory {
    OnUpCommentClickListener listener;
    /**
     * Mode 2 shows the first two likers' nicknames plus the like count, and the first liker's
     * time. Mode 1 shows a sent-like line with the account name and upTime. Any other mode leaves
     * the members text as it was and clears the time.
     */
    int displayMode;


    public UpCommentItemFactory(int displayMode, OnUpCommentClickListener listener) {
        this.displayMode = displayMode;
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        // Every Comment is accepted. displayMode, fixed per factory, decides how it is shown.
        return data instanceof Comment;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new UpCommentHolder(parent);
    }

    final class UpCommentHolder extends ListItemHolder {
        private SelroVanImageView avatarView;
        private TextView nameView;
        private TextView timeView;
        private TextView deviceView;
        private TextView membersView;
        private TextView commentView;
        private TextView fromNameView;
        private TextView fromTypeView;
        private View fromAreaView;

        UpCommentHolder(ViewGroup parent) {
            super(R.layout.list_item_up_comment, parent);
        }

        @Override
        public final void onFindViews() {
            avatarView = (SelroVanImageView) findViewById(R.id.image_upCommentItem_profile);
            nameView = (TextView) findViewById(R.id.text_upCommentItem_accountName);
            timeView = (TextView) findViewById(R.id.text_upCommentItem_time);
            deviceView = (TextView) findViewById(R.id.text_upCommentItem_deviceName);
            membersView = (TextView) findViewById(R.id.text_upCommentItem_members);
            commentView = (TextView) findViewById(R.id.text_upCommentItem_commentInfo);
            fromTypeView = (TextView) findViewById(R.id.text_upCommentItem_fromType);
            fromNameView = (TextView) findViewById(R.id.text_upCommentItem_fromName);
            fromAreaView = findViewById(R.id.layout_upCommentItem_fromArea);
        }

        @Override
        public final void onConfigViews(Context context) {
            // Forwards the currently bound Comment, read at click time; does nothing when no
            // listener was given.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onCommentClick((Comment) itemData);
                }
            });

            // One instance is shared by the avatar and the name, so both open the same profile.
            // Comments without a device account ignore the click.
            View.OnClickListener userClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    AccountInfo account = ((Comment) itemData).deviceAccount;
                    if (account == null) return;
                    Intent intent = UserInfoActivity.createIntent(context, account.userName);
                    MediaScanner.startActivitySafely(context, intent);
                }
            };
            avatarView.setOnClickListener(userClickListener);
            nameView.setOnClickListener(userClickListener);

            /**
             * 跳转到相关评论来源的页面
             */
            fromNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Comment comment = ((Comment) itemData);
                    Context context = v.getContext();
                    // These branches must stay in step with the source label chosen in
                    // onSetData(int, Object). Otherwise the label names a source that clicking does
                    // not open. Status -1 and 1–4 also need their related object; status 0 needs
                    // only appId.
                    if (comment.status() == -1 && comment.activityInfo != null) {
                        StatFactory.createEventWithString("act",comment.activityInfo.id+"").submit(context);
                        ActContentActivity.start(context, comment.activityInfo.id,"PraiseList");
                    } else if (comment.status() == 0) {
                        StatFactory.createEventWithString("asset",comment.appId()+"").submit(context);
                        // Only appId is filled in, so the packageName handed to the detail intent
                        // is whatever a fresh AppInfo holds.
                        AppInfo appInfo = new AppInfo();
                        appInfo.appId = comment.appId();
                        context.startActivity(AppDetailActivity.createIntent(context, appInfo.appId, appInfo.packageName));
                    } else if (comment.status() == 1 && comment.articleInfo != null) {
                        ((LogEvent)StatFactory.createEventWithString("article",comment.articleInfo.id+"")).lookup("news_detail_click").put("news_item_click", null).send(context);
                        // The article's url travels with its id to the news screen.
                        Intent intent = NewsDetailActivity.newIntent(context, comment.articleInfo.id,comment.articleInfo.url);
                        context.startActivity(intent);
                    } else if (comment.status() == 2 && comment.groupInfo != null){
                        StatFactory.createEventWithString("group",comment.groupInfo.id+"").submit(context);
                        GroupContentActivity.start(context,comment.groupInfo.id,"PraiseList");
                    } else if (comment.status() == 3 && comment.topic  != null){
                        StatFactory.createEventWithString("topic",comment.topic.id+"").submit(context);
                        TopicDetailActivity.launch(context,comment.topic.id);
                    } else if (comment.status() == 4 && comment.appSet  != null){
                        StatFactory.createEventWithString("appSet",comment.appSet.id+"").submit(context);
                        Intent intent = AppSetDetailActivity.createIntent(context,comment.appSet.id);
                        context.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public final void onSetData(int position, Object item) {
            Comment comment = (Comment) item;
            AccountInfo account = comment.deviceAccount;
            // Every field is set in both branches, so a reused holder never shows the previous
            // account's avatar, name or device.
            if (account != null) {
                avatarView.a(account.avatarUrl, 7704);
                // An empty or null nickname falls back to the anonymous label, just as a missing
                // account does.
                if (!TextUtils.isEmpty(account.nickName)) {
                    nameView.setText(account.nickName);
                } else {
                    nameView.setText(nameView.getResources().getString(R.string.anonymous));
                }
                this.deviceView.setText(account.deviceName);
            } else {
                avatarView.setImageResource(R.drawable.image_loading_user_portrait);
                nameView.setText(nameView.getResources().getString(R.string.anonymous));
                this.deviceView.setText(null);
            }

            // The liker summary is built once and cached on the Comment, so later binds skip the
            // loop. It joins at most the first two nicknames with the ideographic comma. For
            // example, likers A, B and C give "A、B", and a null or empty like list caches "". That
            // empty string is non-null, so it is not rebuilt.
            if (displayMode == 2) {
                // 取前两位点赞用户的昵称，用顿号连接后缓存起来
                if (comment.upUserNames == null) {
                    if (comment.upUsers != null && comment.upUsers.size() > 0) {
                        StringBuilder builder = new StringBuilder();
                        int count = 0;
                        for (CommentItem upUser : comment.upUsers) {
                            if (count == 2) {
                                break;
                            }
                            if (builder.length() > 0) {
                                builder.append("\u3001");
                            }
                            builder.append(upUser.user.nickName);
                            count++;
                        }
                        comment.upUserNames = builder.toString();
                    } else {
                        comment.upUserNames = "";
                    }
                }
                // The format string takes the cached names and the total like count up.
                membersView.setText(membersView.getResources().getString(R.string.upUsers, comment.upUserNames, comment.up));
            } else if (displayMode == 1) {
                membersView.setText(membersView.getResources().getString(R.string.sendUp, comment.accountName()));
            }

            // A non-empty title takes precedence over the comment body.
            if (!TextUtils.isEmpty(comment.title)) {
                commentView.setText(comment.title);
            } else {
                commentView.setText(comment.commentContent);
            }

            if (displayMode == 2) {
                // The time shown in mode 2 is the first liker's time, or blank when nobody is
                // listed.
                CommentItem commentItem = (comment.upUsers != null && comment.upUsers.size() > 0) ? comment.upUsers.get(0) : null;
                if (commentItem != null) {
                    timeView.setText(commentItem.time);
                } else {
                    timeView.setText(null);
                }
            } else if (displayMode == 1) {
                timeView.setText(comment.upTime);
            } else {
                timeView.setText(null);
            }

            // Status -1 and 1 to 4 show a label only when their related object is present. Status
            // 0 always shows one and uses an empty name when appInfo is null. Every other case
            // uses INVISIBLE rather than GONE, so the area keeps its space in the layout.
            if (comment.status() == -1 && comment.activityInfo != null) {
                fromAreaView.setVisibility(View.VISIBLE);
                fromTypeView.setText(R.string.text_comment_fromAct);
                fromNameView.setText(comment.activityInfo.title);
            } else if (comment.status() == 0) {
                fromAreaView.setVisibility(View.VISIBLE);
                fromTypeView.setText(R.string.text_comment_fromApp);
                fromNameView.setText(comment.appInfo != null ? comment.appInfo.name : "");
            } else if (comment.status() == 1 && comment.articleInfo != null) {
                fromAreaView.setVisibility(View.VISIBLE);
                fromTypeView.setText(R.string.text_comment_fromNews);
                fromNameView.setText(comment.articleInfo.title);
            } else if (comment.status() == 2 && comment.groupInfo != null){
                fromAreaView.setVisibility(View.VISIBLE);
                fromTypeView.setText(R.string.text_comment_fromGroup);
                fromNameView.setText(comment.groupInfo.name);
            }else if (comment.status() == 3 && comment.topic != null){
                fromAreaView.setVisibility(View.VISIBLE);
                fromTypeView.setText(R.string.text_comment_fromTopic);
                fromNameView.setText(comment.topic.title);
            }else if (comment.status() == 4 && comment.appSet != null){
                fromAreaView.setVisibility(View.VISIBLE);
                fromTypeView.setText(R.string.text_comment_fromAppset);
                fromNameView.setText(comment.appSet.title);
            } else {
                fromAreaView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Implemented by the screen hosting the list to handle taps on the row as a whole.
     */
    public interface OnUpCommentClickListener {
        void onCommentClick(Comment comment);
    }
}
