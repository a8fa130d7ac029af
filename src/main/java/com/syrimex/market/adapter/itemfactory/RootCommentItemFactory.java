/*
 * Renders a root Comment as a list row whose header is tinted by the current skin. The factory
 * gives the adapter a RootCommentViewHolder for each Comment item. In the holder, onFindViews
 * looks up the views and onConfigViews styles the like button, colours the header and its texts
 * from the Skin and installs a touch handler that passes taps in the content to the ClickableSpan
 * under them. onSetData then fills the row on each bind. Of the optional parts only the title and
 * the reply count can appear; link, images, app, app set, use duration, identity, like button and
 * liker list are hidden on every bind.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.Comment;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.AppSetView;
import com.syrimex.market.widget.AppView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.LinearImagesView;
import com.syrimex.market.widget.TextDrawable;
import com.sackcentury.shinebuttonlib.ShineButton;

public final class RootCommentItemFactory extends me.evdanor.adapter.ListItemFactory {
    private RootCommentListener listener;

    public RootCommentItemFactory(RootCommentListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object o) {
        // Every Comment matches with no further check, the same test ReplyCommentItemFactory uses.
        return (o instanceof Comment);
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new RootCommentViewHolder(parent);
    }

    final class RootCommentViewHolder extends me.evdanor.adapter.ListItemHolder {
        /**
         * Header container whose background, and the colours of the texts inside it, come from the
         * skin in onConfigViews.
         */
        private ViewGroup header;

        private SelroVanImageView userPortrait;
        private TextView userName;
        private TextView userIdentity;
        private TextView deviceName;
        private TextView useDuration;

        private TextView title;
        private TextView content;
        private TextView link;

        private LinearImagesView images;
        private AppView appView;
        private AppSetView appSetView;

        private View upLayout;
        private ShineButton upButton;
        private RecyclerView upUsers;

        private TextView commentCount;
        private View commentCountUnderline;

        private TextView time;

        @Override
        public final void onSetData(int i, Object o) {
            Comment data = (Comment) o;
            // 用户名称
            if (!TextUtils.isEmpty(data.accountName())) {
                userName.setText(data.accountName());
            } else {
                // A null or empty account name falls back to the anonymous string.
                userName.setText(userName.getResources().getString(R.string.anonymous));
            }

            // 用户标识
            userIdentity.setText(null);
            userIdentity.setVisibility(View.GONE);

            // 设备名称
            deviceName.setText(data.deviceName());

            // 用户头像
            userPortrait.loadImage(data.accountAvatar(), 7704);

            // 标题
            if (data.title != null && !TextUtils.isEmpty(data.title.trim())) {
                title.setText(data.title);
                title.setVisibility(View.VISIBLE);
            } else {
                title.setText(null);
                title.setVisibility(View.GONE);
            }

            // 内容
            content.setText(data.commentContent);

            // 链接
            link.setVisibility(View.GONE);

            // 图片
            images.setImageList(null);
            images.setVisibility(View.GONE);

            // 包含的应用
            appView.bindApp(null, null);
            appView.setVisibility(View.GONE);

            // 包含的应用集
            appSetView.setAppSet(null);
            appSetView.setVisibility(View.GONE);

            // 时间
            time.setText(data.time);

            // 使用时长
            useDuration.setVisibility(View.GONE);

            // 赞
            upButton.setVisibility(View.GONE);
            // Detaching the adapter drops a liker list from an earlier bind before the view is
            // hidden.
            upUsers.setAdapter(null);
            upUsers.setVisibility(View.GONE);

            // 评论数量
            commentCount.setText(commentCount.getResources().getQuantityString(R.plurals.text_comment_count, data.replyCount, data.replyCount));
            commentCount.setVisibility(data.replyCount > 0 ? View.VISIBLE : View.GONE);
            commentCountUnderline.setVisibility(data.replyCount > 0 ? View.VISIBLE : View.GONE);
        }

        RootCommentViewHolder(ViewGroup parent) {
            // Inflates list_item_root_comment through the base holder; the ids in onFindViews must
            // exist there.
            super(R.layout.list_item_root_comment, parent);
        }

        @Override
        public final void onFindViews() {
            header = (ViewGroup) findViewById(R.id.layout_rootCommentItem_header);

            userPortrait = (SelroVanImageView) findViewById(R.id.image_rootCommentItem_userPortrait);
            userName = (TextView) findViewById(R.id.text_rootCommentItem_userName);
            deviceName = (TextView) findViewById(R.id.text_rootCommentItem_deviceName);
            useDuration = (TextView) findViewById(R.id.text_rootCommentItem_use_duration);
            userIdentity = (TextView) findViewById(R.id.text_rootCommentItem_userIdentity);

            title = (TextView) findViewById(R.id.text_rootCommentItem_title);
            content = (TextView) findViewById(R.id.text_rootCommentItem_content);
            link = (TextView) findViewById(R.id.text_rootCommentItem_link);

            images = (LinearImagesView) findViewById(R.id.layout_rootCommentItem_linearImages);
            appView = (AppView) findViewById(R.id.app_rootCommentItem_includeApp);
            appSetView = (AppSetView) findViewById(R.id.appSet_rootCommentItem_includeAppSet);

            upUsers = (RecyclerView) findViewById(R.id.recycler_rootCommentItem_upUsers);
            upLayout = findViewById(R.id.layout_rootCommentItem_up);
            upButton = (ShineButton) findViewById(R.id.shine_rootCommentItem_up);

            commentCount = (TextView) findViewById(R.id.text_rootCommentItem_commentCount);
            commentCountUnderline = findViewById(R.id.view_rootCommentItem_commentCountUnderline);

            time = (TextView) findViewById(R.id.text_rootCommentItem_time);

        }

        @Override
        public final void onConfigViews(Context context) {
            int grayColor = context.getResources().getColor(R.color.selrovan_gray);
            int redColor = context.getResources().getColor(R.color.selrovan_red);

            // Like button styling: gray as its button colour, red as its fill colour and a 12-size
            // praise glyph as its shape.
            upButton.setBtnColor(grayColor);
            upButton.setBtnFillColor(redColor);
            TextDrawable praiseDrawable = new FontDrawable(context, FontDrawable.Icon.PRAISE_SOLID);
            praiseDrawable.setTextSize(12.0F);
            upButton.setShape(praiseDrawable);

            // The skin is read once, when the holder is configured, and onSetData never reapplies
            // it, so a later skin change reaches only holders configured after it.
            Skin skin = SkinManager.getSkin(context);
            header.setBackgroundColor(skin.getToolbarBackgroundColor(context));
            title.setTextColor(skin.getToolbarTextColor(context));
            // Alpha 0x99 is 153 of 255, about 60% opacity, applied to the toolbar text colour for
            // the name, time, device and duration texts.
            int toolbarTextSemiTransparent = ColorUtils.setAlphaComponent(skin.getToolbarTextColor(context), 0x99);
            userName.setTextColor(toolbarTextSemiTransparent);
            time.setTextColor(toolbarTextSemiTransparent);
            deviceName.setTextColor(toolbarTextSemiTransparent);
            useDuration.setTextColor(toolbarTextSemiTransparent);

            /**
             * 将内容中的点击交给所在位置的 ClickableSpan 处理
             */
            content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View widget, MotionEvent event) {
                    TextView textView = (TextView) widget;
                    CharSequence text = textView.getText();
                    Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        x -= textView.getTotalPaddingLeft();
                        y -= textView.getTotalPaddingTop();
                        x += textView.getScrollX();
                        y += textView.getScrollY();
                        Layout layout = textView.getLayout();
                        int line = layout.getLineForVertical(y);
                        int off = layout.getOffsetForHorizontal(line, x);
                        // Only a span at the touched offset is hit; the first one found is used.
                        ClickableSpan[] link = stext.getSpans(off, off, ClickableSpan.class);
                        if (link.length != 0) {
                            if (action == MotionEvent.ACTION_UP)
                                link[0].onClick(textView);
                            return true;
                        }
                    }
                    return false;
                }
            });
            // The touch listener runs before the view's own touch handling, so LinkMovementMethod
            // only sees the touches that the listener returns false for.
            content.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

    public interface RootCommentListener {
    }

    /**
     * Gives listener implementations an Activity to work with; RootCommentListener itself declares
     * no methods.
     */
    public static abstract class BaseRootCommentListener implements RootCommentListener {
        protected Activity activity;

        public BaseRootCommentListener(Activity activity) {
            this.activity = activity;
        }
    }
}
