/*
 * Builds list rows for Comment objects and sends taps on a row or its text to an
 * OnCommentClickListener. CommentClickHandler is a listener that logs the tap and then opens the
 * comment detail screen. The factory's fields are shared by every holder it creates. cardMode is
 * read in createHolder, and the two colours are read in onConfigViews, so all of them must be set
 * before rows are built. On each bind, onSetData fills only the avatar, name, device, title,
 * content and time, and hides or clears the other optional parts so a recycled row keeps nothing
 * from an earlier comment.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.R;
import com.syrimex.market.activity.CommentDetailActivity;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.ActionLogBuilder;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.Comment;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.AppSetView;
import com.syrimex.market.widget.AppView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.MultiAppView;
import com.syrimex.market.widget.TableImagesView;
import com.syrimex.market.widget.TextDrawable;
import com.sackcentury.shinebuttonlib.ShineButton;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class CommentItemFactory extends ListItemFactory {
    /**
     * Compared only against 4 and 9. Both values hide the device name, and 4 also gives the row a
     * transparent selector background.
     */
    int commentType;
    /**
     * 0 makes the time line show the last reply time; any other value shows the comment's own
     * time.
     */
    int displayMode;
    boolean cardMode;
    /**
     * Read only in onConfigViews, so a change reaches only holders created afterwards. 0 means
     * unset, so fully transparent black cannot be applied this way.
     */
    public int titleColor;
    public int secondaryColor;

    /**
     * May be null; both tap handlers check for null before calling it.
     */
    OnCommentClickListener clickListener; // 点击事件

    public CommentItemFactory(int commentType, int displayMode, OnCommentClickListener onCommentClickListener) {
        this.commentType = commentType;
        this.displayMode = displayMode;
        this.clickListener = onCommentClickListener;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup viewGroup) {
        // onConfigViews checks the same flag to add the card background and switch the app view to
        // card mode, so the layout and that styling stay in step.
        return new CommentViewHolder((cardMode ? R.layout.list_item_comment_card : R.layout.list_item_comment), viewGroup);
    }

    @Override
    public final boolean accepts(Object o) {
        return o instanceof Comment;
    }

    final class CommentViewHolder extends ListItemHolder {
        private SelroVanImageView userPortraitView;
        private TextView userNameView;
        private TextView userIdentityView;
        private TextView deviceNameView;
        private TextView useDurationView;
        private TextView titleView;
        private TextView contentView;
        private TextView linkView;
        private TableImagesView imagesView;
        private AppView appView;
        private MultiAppView replyAppsView;
        private AppSetView appSetView;
        private TextView timeView;
        private ViewGroup fromLayout;
        private TextView fromTypeView;
        private TextView fromView;
        private ShineButton upButton;
        private TextView upCountView;
        private TextView replyView;
        private View upLayout;
        private TextView hotView;
        private TextView replyTypeView;
        private TextView replyUserNameView;
        private ImageView stampView;

        CommentViewHolder(int layoutResId, ViewGroup container) {
            super(layoutResId, container);
        }

        @Override
        public final void onFindViews() {
            userPortraitView = (SelroVanImageView) findViewById(R.id.image_commentItem_userPortrait);
            userNameView = (TextView) findViewById(R.id.text_commentItem_userName);
            userIdentityView = (TextView) findViewById(R.id.text_commentItem_userIdentity);
            deviceNameView = (TextView) findViewById(R.id.text_commentItem_deviceName);
            useDurationView = (TextView) findViewById(R.id.text_commentItem_use_duration);
            titleView = (TextView) findViewById(R.id.text_commentItem_title);
            contentView = (TextView) findViewById(R.id.text_commentItem_content);
            linkView = (TextView) findViewById(R.id.text_commentItem_link);
            imagesView = (TableImagesView) findViewById(R.id.layout_commentItem_tableImages);
            appView = (AppView) findViewById(R.id.app_commentItem_includeApp);
            replyAppsView = (MultiAppView) findViewById(R.id.multiApp_commentItem_replyIncludeApps);
            appSetView = (AppSetView) findViewById(R.id.appSet_commentItem_includeAppSet);
            fromLayout = (ViewGroup) findViewById(R.id.layout_commentItem_from);
            fromTypeView = (TextView) findViewById(R.id.text_commentItem_fromType);
            fromView = (TextView) findViewById(R.id.text_commentItem_from);
            upLayout = findViewById(R.id.layout_commentItem_up);

            upButton = (ShineButton) findViewById(R.id.shine_commentItem_up);
            upCountView = (TextView) findViewById(R.id.text_commentItem_up);
            replyView = (TextView) findViewById(R.id.text_commentItem_reply);
            hotView = (TextView) findViewById(R.id.text_commentItem_hot);
            timeView = (TextView) findViewById(R.id.text_commentItem_time);
            replyTypeView = (TextView) findViewById(R.id.text_commentItem_replyType);
            replyUserNameView = (TextView) findViewById(R.id.text_commentItem_replyUserName);

            stampView = (ImageView) findViewById(R.id.image_commentItem_stamp);
            // Hidden once here; onSetData never shows it again.
            upLayout.setVisibility(View.GONE);
        }

        @Override
        public final void onConfigViews(Context context) {
            if (cardMode) {
                // Card rows get the card shape as the background of the root view, replacing the
                // layout's own background.
                findViewById(R.id.layout_commentItem_root).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_bg_comment_card));
                appView.setCardMode(true);
            }

            if (titleColor != 0) {
                userNameView.setTextColor(titleColor);
                titleView.setTextColor(titleColor);
                contentView.setTextColor(titleColor);
                linkView.setTextColor(titleColor);
                appView.getAppNameTextView().setTextColor(titleColor);
            }

            if (secondaryColor != 0) {
                deviceNameView.setTextColor(secondaryColor);
                useDurationView.setTextColor(secondaryColor);
                timeView.setTextColor(secondaryColor);
                fromView.setTextColor(secondaryColor);
                appView.getTitleTextView().setTextColor(secondaryColor);
                upCountView.setTextColor(secondaryColor);
                replyView.setTextColor(secondaryColor);
            }

            // Without a secondary colour, the reply icon and the outline of the like button use
            // the theme grey; red is only the like button's fill.
            int grayColor = secondaryColor != 0 ? secondaryColor : context.getResources().getColor(R.color.selrovan_gray);
            int redColor = context.getResources().getColor(R.color.selrovan_red);

            TextDrawable replyIconDrawable = new FontDrawable(context, FontDrawable.Icon.DISCUSS_SOLID).withColor(grayColor);
            replyIconDrawable.setTextSize(12);
            replyView.setCompoundDrawablesWithIntrinsicBounds(replyIconDrawable, null, null, null);

            upButton.setBtnColor(grayColor);
            upButton.setBtnFillColor(redColor);
            TextDrawable thumbsUpDrawable = new FontDrawable(context, FontDrawable.Icon.PRAISE_SOLID);
            thumbsUpDrawable.setTextSize(12);
            upButton.setShape(thumbsUpDrawable);

            if (commentType == 4) {
                // Type 4 rows get the transparent selector in place of the default row background.
                rowView.setBackgroundResource(R.drawable.selector_bg_list_item_transparent);
            }

            // itemPosition and itemData are read when the tap happens, so a recycled row reports
            // the comment it is bound to at that moment.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCommentClick(itemPosition, (Comment) itemData);
                    }
                }
            });

            // 点击评论内容
            contentView.setOnClickListener(new View.OnClickListener() {
                // A separate listener is needed because setMovementMethod below makes the content
                // view clickable, so taps on the text are not passed on to the row.
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCommentClick(itemPosition, (Comment) itemData);
                    }
                }
            });

            // 由于评论内容中某些部分可点击，所以需要屏蔽父视图的onTouch事件
            contentView.setOnTouchListener(new View.OnTouchListener() {
                // Maps the touch point to a character offset and, if a ClickableSpan is there,
                // handles the span itself and consumes the event. Returning false for other
                // touches lets the TextView handle them normally.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    TextView widget = (TextView) v;
                    CharSequence text = widget.getText();
                    // Wrapping the text lets getSpans run even when the text is a plain String; in
                    // that case no spans are found.
                    Spannable spanText = Spannable.Factory.getInstance().newSpannable(text);
                    ClickableSpan[] clickableSpans;

                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP ||
                            action == MotionEvent.ACTION_DOWN) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        // Moves from view coordinates to layout coordinates: padding is subtracted
                        // and scroll is added. For example, x 50 with 10 px of left padding and no
                        // scroll becomes 40.
                        x -= widget.getTotalPaddingLeft();
                        y -= widget.getTotalPaddingTop();

                        x += widget.getScrollX();
                        y += widget.getScrollY();

                        Layout layout = widget.getLayout();
                        int line = layout.getLineForVertical(y);
                        int off = layout.getOffsetForHorizontal(line, x);

                        clickableSpans = spanText.getSpans(off, off,
                                ClickableSpan.class);
                        // Only the first span at the offset is used when several overlap.
                        if (clickableSpans.length != 0) {
                            if (action == MotionEvent.ACTION_UP) {
                                clickableSpans[0].onClick(widget);// 作用是保证可以点击标签中可以点击的部分
                            }
                            // Consuming both DOWN and UP over a span stops the TextView's own
                            // touch handling, so the content click listener does not also fire for
                            // a link tap.
                            return true;
                        }
                    }
                    return false;
                }
            });
            // The touch listener above runs before the view's own touch handling, so it is checked
            // before this movement method.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            contentView.setMaxLines(4);// 最多显示4行
        }

        @Override
        public final void onSetData(int position, Object item) {
            Comment comment = (Comment) item;
            int commentType = CommentItemFactory.this.commentType;

            // An empty or null name falls through to the localized anonymous label below.
            userPortraitView.loadImage(comment.accountAvatar(), 7704);

            // 用户名，如果用户名为空则显示匿名
            if (!TextUtils.isEmpty(comment.accountName())) {
                userNameView.setText(comment.accountName());
            } else {
                userNameView.setText(userNameView.getResources().getString(R.string.anonymous));
            }

            // 用户身份
            userIdentityView.setText(null);
            userIdentityView.setVisibility(View.GONE);

            // 设备名
            if (commentType == 4
                    || commentType == 9) {
                // Comment types 4 and 9 hide the device name; every other type shows it.
                deviceNameView.setText(null);
                deviceNameView.setVisibility(View.GONE);
            } else {
                deviceNameView.setText(comment.deviceName());
                deviceNameView.setVisibility(View.VISIBLE);
            }

            // 标题
            if (comment.title != null && !TextUtils.isEmpty(comment.title.trim())) {
                titleView.setText(comment.title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                // A null title, or one made only of spaces such as "  ", hides the title.
                titleView.setText(null);
                titleView.setVisibility(View.GONE);
            }

            // 评论内容
            contentView.setText(comment.commentContent);

            // The link, images, included app, reply apps and app set are cleared and hidden on
            // every bind and never filled here.
            linkView.setText(null);
            linkView.setVisibility(View.GONE);

            // 图片
            imagesView.setImageList(null);
            imagesView.setVisibility(View.GONE);

            appView.bindApp(null, null);
            appView.setVisibility(View.GONE);

            replyAppsView.setAppInfoList(null);
            replyAppsView.setVisibility(View.GONE);

            appSetView.setAppSet(null);
            appSetView.setVisibility(View.GONE);

            int displayMode = CommentItemFactory.this.displayMode;
            stampView.setImageDrawable(null);
            stampView.setVisibility(View.GONE);
            hotView.setVisibility(View.GONE);

            useDurationView.setVisibility(View.GONE);

            // In mode 0, a comment with replies, for example replyCount 3, shows lastReplyTime
            // inside the text_comment_replyTime format string. With 0 replies it shows
            // lastReplyTime alone.
            if (displayMode == 0) {
                timeView.setText(comment.replyCount > 0 ? rowView.getContext().getString(R.string.text_comment_replyTime, comment.lastReplyTime) : comment.lastReplyTime);
            } else {
                timeView.setText(comment.time);
            }

            replyTypeView.setVisibility(View.GONE);
            replyUserNameView.setVisibility(View.GONE);

            fromTypeView.setText(null);
            fromView.setText(null);
            fromLayout.setVisibility(View.GONE);

            // The like button, like count and reply count stay hidden on every bind.
            upButton.setVisibility(View.GONE);
            upCountView.setVisibility(View.GONE);
            replyView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the bound position and the Comment for taps on a row or on its content text.
     */
    public interface OnCommentClickListener {
        void onCommentClick(int position, Comment comment);
    }

    /**
     * Logs a page event and a metric event for the tapped comment, then starts
     * CommentDetailActivity with the given activity.
     */
    public static final class CommentClickHandler implements OnCommentClickListener {
        private Activity activity;

        public CommentClickHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void onCommentClick(int position, Comment comment) {
            // The id sent as appId comes from the object that matches status: 0 uses appInfo, 1
            // uses articleInfo and 2 uses groupInfo. It stays 0 for any other status or when that
            // object is null.
            int appId = 0;
            if (comment.status() == 0 && comment.appInfo != null) {
                appId = comment.appInfo.id;
            } else if (comment.status() == 1 && comment.articleInfo != null) {
                appId = comment.articleInfo.id;
            } else if (comment.status() == 2 && comment.groupInfo != null) {
                appId = comment.groupInfo.id;
            }

            ActionLogBuilder actionInfo = StatFactory.createMetricEvent();
            long commentId = comment.id;
            String userName = AccountManager.getUserName(activity);

            // 0 when the comment has no activity; the activityId param is added only when this is
            // positive.
            int activityId = comment.activityInfo != null ? comment.activityInfo.id : 0;

            // The page event goes to the current PageRecord, with targetId null when the comment
            // id is not positive. With no current page, nothing is recorded, and a debug build
            // only logs an error.
            PageRecord lastRequestInfo = PageHistory.getInstance().currentPage;
            if (lastRequestInfo != null) {
                PageEventBuilder pageEventBuilder = lastRequestInfo.createEvent("comment");
                pageEventBuilder.targetId = commentId > 0 ? String.valueOf(commentId) : null;
                pageEventBuilder.index = position;
                pageEventBuilder.commit();
            } else if (AppInitializer.debugFlag) {
                Log.e("PageHistory", "addCommentListClickLog - not found last PageHistory");
            }

            // Builds the metric event under log id 1067 with the tap's position, ids and the
            // current user name, then sends it with the comment_center_click extra.
            actionInfo.setLogId(1067);
            actionInfo.setAction("listClick");
            actionInfo.addParam("appId", appId);
            actionInfo.addParam("index", position);
            actionInfo.addParam("commentId", commentId);
            actionInfo.addParam("item", "listreply");
            actionInfo.addParam("targetUserId", "");
            actionInfo.addParam("currentUserId", userName);
            if (activityId > 0) {
                actionInfo.addParam("activityId", activityId);
            }
            actionInfo.lookup("comment_center_click").addExtra("comment_center_click_type", "comment_contentComment").send(activity);

            // The detail screen opens after both events are sent.
            activity.startActivity(CommentDetailActivity.createIntent(activity, comment));
        }
    }
}
