/*
 * Renders a reply Comment as a list row and sends taps on its parent reference to a
 * ReplyClickListener. The factory gives the adapter a ReplyCommentViewHolder for each Comment
 * item. In the holder, onFindViews looks up the views and onConfigViews styles the reply and like
 * controls, creates the click listener and installs a touch handler that passes taps inside the
 * content text to the ClickableSpan under them. onSetData fills the row, and when the reply
 * answers a comment other than the thread root, it prefixes the content with a clickable
 * parent-floor reference whose span calls that listener. ReplyDialogListener is a listener that
 * answers such a tap by showing the comment in a MessageDialog.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.feature.CommentDialogViewBinder;
import com.syrimex.market.model.Comment;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.AppSetView;
import com.syrimex.market.widget.AppView;
import com.syrimex.market.widget.ColorClickableSpan;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.LinearImagesView;
import com.syrimex.market.widget.TextDrawable;
import com.sackcentury.shinebuttonlib.ShineButton;

@SuppressWarnings("unused")
public final class ReplyCommentItemFactory extends me.evdanor.adapter.ListItemFactory {
    /**
     * Receives onReplyClick with the row's Comment; when null, the parent-floor reference does
     * nothing on tap.
     */
    ReplyClickListener listener;

    public ReplyCommentItemFactory(ReplyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object o) {
        // Every Comment matches with no further check, the same test RootCommentItemFactory uses.
        return (o instanceof Comment);
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new ReplyCommentViewHolder(parent);
    }

    final class ReplyCommentViewHolder extends me.evdanor.adapter.ListItemHolder {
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
        private TextView upCount;

        private TextView replyButton;

        private TextView time;
        private TextView position;

        /**
         * Created in onConfigViews and captured into each parent-floor span in onSetData; it reads
         * itemData at tap time, so it reports the Comment bound at that moment.
         */
        private View.OnClickListener clickListener;

        @Override
        public final void onSetData(int i, Object o) {
            Comment data = (Comment) o;
            // 用户头像
            userPortrait.loadImage(data.accountAvatar(), 7704);
            // 用户名称
            if (!TextUtils.isEmpty(data.accountName())) {
                userName.setText(data.accountName());
            } else {
                // A null or empty account name falls back to the anonymous string.
                userName.setText(userName.getContext().getString(R.string.anonymous));
            }
            // 用户标识
            userIdentity.setText(null);
            // Identity, link, images, app, app set, use duration, like controls and the reply
            // button are cleared or hidden on every bind; this row type never shows them.
            userIdentity.setVisibility(View.GONE);
            // 设备名称
            deviceName.setText(data.deviceName());
            // 标题
            if (data.title != null && !TextUtils.isEmpty(data.title.trim())) {
                title.setText(data.title);
                title.setVisibility(View.VISIBLE);
            } else {
                title.setText(null);
                title.setVisibility(View.GONE);
            }

            // 内容
            boolean floorContent = (data.parent == null || data.parent.id == data.rootId);
            CharSequence characters = null;
            if (!floorContent) {
                // The prefix text comes from a formatted resource that joins the parent's floor
                // text and this comment's content.
                String prefixComment = rowView.getContext().getString(
                        R.string.text_comment_replyCommentWithLevel, data.parentFloorText(rowView.getContext()), data.commentContent);
                characters = new SpannableStringBuilder(prefixComment);
                // The span holds the clickListener value at bind time. That listener is assigned
                // in onConfigViews(Context), so onConfigViews(Context) must run before any bind.
                ColorClickableSpan colorClickableSpan = new ColorClickableSpan(rowView.getResources().getColor(R.color.selrovan_blue),
                        clickListener);

                ((SpannableStringBuilder) characters).setSpan(colorClickableSpan, 2, (2 + data.parentFloorText(rowView.getContext()).length() + 3), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                // Floor comments show the raw content with no span attached.
                characters = data.commentContent;
            }
            content.setText(characters);

            // 链接
            link.setText(null);
            link.setVisibility(View.GONE);
            // 图片
            images.setImageList(null);
            images.setVisibility(View.GONE);
            // 应用
            appView.bindApp(null, null);
            appView.setVisibility(View.GONE);
            // 应用集
            appSetView.setAppSet(null);
            appSetView.setVisibility(View.GONE);

            // 楼层
            position.setText(data.floorText(rowView.getContext()));

            // 使用时长
            useDuration.setVisibility(View.GONE);
            // 时间
            time.setText(data.time);
            // 赞
            upButton.setVisibility(View.GONE);
            upCount.setVisibility(View.GONE);

            replyButton.setVisibility(View.GONE);
        }

        ReplyCommentViewHolder(ViewGroup parent) {
            // Inflates list_item_reply through the base holder; the ids in onFindViews must exist
            // there.
            super(R.layout.list_item_reply, parent);
        }

        @Override
        public final void onFindViews() {
            userPortrait = (SelroVanImageView) findViewById(R.id.image_replyCommentItem_userPortrait);
            userName = (TextView) findViewById(R.id.text_replyCommentItem_userName);
            userIdentity = (TextView) findViewById(R.id.text_replyCommentItem_userIdentity);
            deviceName = (TextView) findViewById(R.id.text_replyCommentItem_deviceName);
            useDuration = (TextView) findViewById(R.id.text_replyCommentItem_use_duration);

            title = (TextView) findViewById(R.id.text_replyCommentItem_title);
            content = (TextView) findViewById(R.id.text_replyCommentItem_content);
            link = (TextView) findViewById(R.id.text_replyCommentItem_link);

            images = (LinearImagesView) findViewById(R.id.layout_replyCommentItem_linearImages);
            appView = (AppView) findViewById(R.id.app_replyCommentItem_includeApp);
            appSetView = (AppSetView) findViewById(R.id.appSet_replyCommentItem_includeAppSet);

            upLayout = findViewById(R.id.layout_replyCommentItem_up);
            upButton = (ShineButton) findViewById(R.id.shine_replyCommentItem_up);
            upCount = (TextView) findViewById(R.id.text_replyCommentItem_up);

            replyButton = (TextView) findViewById(R.id.text_replyCommentItem_reply);

            time = (TextView) findViewById(R.id.text_replyCommentItem_time);
            position = (TextView) findViewById(R.id.text_replyCommentItem_position);
        }

        @Override
        public final void onConfigViews(Context context) {
            int grayColor = context.getResources().getColor(R.color.selrovan_gray);
            int redColor = context.getResources().getColor(R.color.selrovan_red);
            // The reply button gets a 12-size gray discuss glyph on its left side, although
            // onSetData hides the button on each bind.
            TextDrawable discussDrawable = new FontDrawable(context, FontDrawable.Icon.DISCUSS_SOLID)
                    .setTextColor(grayColor);
            discussDrawable.setTextSize(12.0F);
            replyButton.setCompoundDrawablesWithIntrinsicBounds(discussDrawable, null, null, null);

            // Like button styling: gray as its button colour, red as its fill colour and a 12-size
            // praise glyph as its shape.
            upButton.setBtnColor(grayColor);
            upButton.setBtnFillColor(redColor);
            TextDrawable praiseDrawable = new FontDrawable(context, FontDrawable.Icon.PRAISE_SOLID);
            praiseDrawable.setTextSize(12.0F);
            upButton.setShape(praiseDrawable);

            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener leaves the span inert.
                    if (listener != null) {
                        listener.onReplyClick((Comment) itemData);
                    }
                }
            };

            /**
             * 将内容中的点击交给所在位置的 ClickableSpan 处理
             */
            content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View widget, MotionEvent event) {
                    TextView textView = (TextView) widget;
                    CharSequence text = textView.getText();
                    // Wrapping the text in a Spannable lets getSpans run whether or not the
                    // TextView holds spanned text; plain text yields no spans, so the touch falls
                    // through.
                    Spannable stext = Spannable.Factory.getInstance().newSpannable(text);
                    int action = event.getAction();
                    // DOWN and UP over a span are both consumed, but the span fires only on UP;
                    // MOVE, CANCEL and touches away from a span return false and reach the view's
                    // own handling.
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

    /**
     * Declared abstract though it implements onReplyClick; since that method is final, subclasses
     * keep the dialog behaviour and can only add to it.
     */
    public static abstract class ReplyDialogListener implements ReplyClickListener {
        protected Activity activity;

        public ReplyDialogListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void onReplyClick(Comment data) {
            // Builds a MessageDialog on the stored Activity whose comment content layout is bound
            // by a CommentDialogViewBinder for the tapped Comment, then shows it.
            MessageDialog.Builder builder = new MessageDialog.Builder(activity);
            CommentDialogViewBinder dialogContent = new CommentDialogViewBinder(data);
            builder.setContentLayout(R.layout.dialog_content_comment, dialogContent);
            builder.show();
        }
    }

    /**
     * Callback for taps on a reply's parent-floor reference, given the Comment bound to the row.
     */
    public interface ReplyClickListener {
        void onReplyClick(Comment data);
    }
}
