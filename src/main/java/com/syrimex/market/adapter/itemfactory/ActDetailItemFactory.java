/*
 * Builds and fills the activity-detail list row. The factory accepts Topic2 data and creates an
 * ActDetailHolder, which inflates the row layout and looks up its views in onFindViews.
 * onConfigViews then tints the panels with the skin colour and wires the bound-app click, and
 * onSetData fills every section from the item as a Lottery. Each optional section (summary, reward
 * text and images, reward action, result text, winners grid, participant avatars, bound app) is
 * made visible only when its data is present and set to GONE otherwise. This keeps sections from
 * an earlier item bound to the same reused row from staying on screen.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.activity.ImageViewerActivity;
import com.syrimex.market.activity.UserInfoActivity;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.Comment;
import com.syrimex.market.model.Lottery;
import com.syrimex.market.model.Topic2;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.NestedGridView;

import java.util.ArrayList;
import java.util.Locale;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;
import me.evdanor.sketch.request.CancelCause;
import me.evdanor.sketch.request.DisplayListener;
import me.evdanor.sketch.request.ErrorCause;
import me.evdanor.sketch.request.ImageFrom;

/**
 * Claims rows whose data is a Topic2 and gives each a new ActDetailHolder. The stored Activity is
 * the context used to start screens, submit stat events and construct the reward image views.
 */
public final class ActDetailItemFactory extends ListItemFactory {
    Activity activity;

    public ActDetailItemFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof Topic2;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new ActDetailHolder(parent);
    }

    /**
     * Keeps references to the row's views so that each bind only sets text, visibility and
     * listeners instead of searching the layout again.
     */
    final class ActDetailHolder extends ListItemHolder {

        private TextView title;
        private ViewGroup usersContainer;
        /**
         * Has a fixed seven slots. onSetData fills them in order from item.users, and any
         * participants beyond seven are summarised in userCount.
         */
        private SelroVanImageView[] userPortraits;
        private TextView userCount;
        private TextView summaryTitle, summary, summaryAction;
        private TextView rewardTitle, reward, rewardAction;
        private TextView resultTitle, result;
        private ViewGroup resultViewGroup;
        private LinearLayout rewardImages;
        private NestedGridView resultGrid;

        private ViewGroup bindAppContent;
        private SelroVanImageView appIcon;
        private TextView appName;
        private TextView appInfo;
        private TextView appDescription;
        private DownloadButton downloadButton;

        @Override
        public final void onConfigViews(Context context) {
            // Depends on onFindViews having already filled userPortraits, bindAppContent and
            // resultViewGroup; if it had not, these calls would throw a NullPointerException.
            for (SelroVanImageView portraitImage : userPortraits) {
                portraitImage.setImageType(7704);
            }

            // An alpha of 25 out of 255 gives a faint tint, about 10% opacity, of the current
            // skin's primary colour. The same tint is used behind the bound app and the result
            // panel.
            bindAppContent.setBackgroundColor(ColorUtils.setAlphaComponent(SkinManager.getSkin(context).getPrimaryColor(), 25));
            resultViewGroup.setBackgroundColor(ColorUtils.setAlphaComponent(SkinManager.getSkin(context).getPrimaryColor(), 25));
            bindAppContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads itemData when the tap happens, not when the listener is set, so a row
                    // reused for another item opens that item's app. The app id is turned into a
                    // string by concatenating it with an empty string.
                    StatFactory.createEventWithString("act_app", "" + ((Lottery) itemData).app.appId)
                            .submit(activity);
                    activity.startActivity(AppDetailActivity.createIntent(activity, ((Lottery) itemData).app.appId, ((Lottery) itemData).app.packageName));
                }
            });
        }

        @Override
        public final void onFindViews() {
            title = (TextView) findViewById(R.id.text_actDetailListItem_title);
            usersContainer = ((ViewGroup) findViewById(R.id.linear_actDetailListItem_users));
            // The array order matches the index into item.users used in onSetData, so slot 0 shows
            // the first participant.
            userPortraits = new SelroVanImageView[]{
                    (SelroVanImageView) findViewById(R.id.image_actDetailListItem_userPortrait1),
                    (SelroVanImageView) findViewById(R.id.image_actDetailListItem_userPortrait2),
                    (SelroVanImageView) findViewById(R.id.image_actDetailListItem_userPortrait3),
                    (SelroVanImageView) findViewById(R.id.image_actDetailListItem_userPortrait4),
                    (SelroVanImageView) findViewById(R.id.image_actDetailListItem_userPortrait5),
                    (SelroVanImageView) findViewById(R.id.image_actDetailListItem_userPortrait6),
                    (SelroVanImageView) findViewById(R.id.image_actDetailListItem_userPortrait7),
            };
            userCount = (TextView) findViewById(R.id.text_actDetailListItem_userCount);

            summaryTitle = (TextView) findViewById(R.id.act_detail_summay_title);
            summary = (TextView) findViewById(R.id.act_detail_summary);
            summaryAction = (TextView) findViewById(R.id.act_detail_summary_action_text);

            rewardTitle = (TextView) findViewById(R.id.act_detail_reward_title);
            reward = (TextView) findViewById(R.id.act_detail_reward);
            rewardAction = (TextView) findViewById(R.id.act_detail_reward_action_text);

            resultTitle = (TextView) findViewById(R.id.act_detail_result_title);
            result = (TextView) findViewById(R.id.act_detail_result);
            resultViewGroup = (ViewGroup)findViewById(R.id.act_detail_result_viewgroup);

            rewardImages = (LinearLayout) findViewById(R.id.act_detail_reward_images);
            resultGrid = (NestedGridView) findViewById(R.id.act_detail_result_grid);

            bindAppContent = ((ViewGroup) findViewById(R.id.layout_actDetailListItem_bindAppContent));
            appIcon = (SelroVanImageView) findViewById(R.id.image_actDetailListItem_icon);
            appName = (TextView) findViewById(R.id.text_actDetailListItem_appName);
            downloadButton = ((DownloadButton) findViewById(R.id.downloadButton_actDetailListItem_downloadButton));
            appInfo = (TextView) findViewById(R.id.textView_actDetailListItem_info);
            appDescription = (TextView) findViewById(R.id.textView_actDetailListItem_description);
        }

        ActDetailHolder(ViewGroup parent) {
            super(R.layout.list_item_act_detail, parent);
        }

        @Override
        public final void onSetData(int position, Object data) {
            final Lottery item = (Lottery) data;
            // The activity title is not set directly; it is formatted through a string resource
            // with item.title as the argument.
            title.setText(rowView.getContext().getString(R.string.text_actDetail_actTitle,item.title));

            // The summary heading and body are shown or hidden together, and a null or empty
            // title3 hides both.
            if (!TextUtils.isEmpty(item.title3)) {
                summaryTitle.setVisibility(View.VISIBLE);
                summary.setVisibility(View.VISIBLE);
                summary.setText(item.title3);
            } else {
                summary.setVisibility(View.GONE);
                summaryTitle.setVisibility(View.GONE);
            }
            // The link needs all three of these: non-empty text, text that is not the literal word
            // null in any letter case, and a non-null summaryAction. For a null bannerUrl2,
            // equalsIgnoreCase returns false, so isEmpty is the check that rejects it. A value of
            // "NULL" is rejected by the first check.
            if (!"null".equalsIgnoreCase(item.bannerUrl2)
                    && !TextUtils.isEmpty(item.bannerUrl2)
                    && item.summaryAction != null) {
                summaryAction.setVisibility(View.VISIBLE);
                summaryAction.setText(item.bannerUrl2);
                // Set again on every bind, so the listener captures this bind's item and jumps
                // with its summaryAction.
                summaryAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.summaryAction.jump(activity, null, null);
                    }
                });
            } else {
                summaryAction.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(item.reward)) {
                rewardTitle.setVisibility(View.VISIBLE);
                reward.setVisibility(View.VISIBLE);
                reward.setText(item.reward);
            } else {
                rewardTitle.setVisibility(View.GONE);
                reward.setVisibility(View.GONE);
            }

            // A null or empty rewardUrls hides the whole image strip.
            if (item.rewardUrls != null && item.rewardUrls.size() > 0) {
                rewardImages.setVisibility(View.VISIBLE);
                // Clears the views added by the previous bind. Without this, a reused row would
                // pile up images from every item it had shown.
                rewardImages.removeAllViews();

                // Collects the full imageUrl values for the image viewer, while the thumbnails
                // below load mediumImageUrl. Both follow the same order as rewardUrls, so a
                // thumbnail's index selects the matching full image.
                final ArrayList<String> list = new ArrayList<>();
                for (Comment.CommentImage commentImage : item.rewardUrls) {
                    list.add(commentImage.imageUrl);
                }

                final int size = list.size();
                for (int i = 0; i < size; i++) {
                    // Gives the click listener a final copy of the loop index so it can capture
                    // it.
                    final int clickIndex = i;

                    final SelroVanImageView view = new SelroVanImageView(activity);
                    // Every thumbnail starts as a 72dp square with layout weight 1. The load
                    // listener below may resize it once the image's real size is known.
                    view.setLayoutParams(new LinearLayout.LayoutParams(
                            DensityUtil.dpToPx(activity, 72), DensityUtil.dpToPx(activity, 72), 1));
                    view.setImageType(7708);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    view.setDisplayListener(new DisplayListener() {
                        @Override
                        public void onCompleted(Drawable drawable, ImageFrom imageFrom, me.evdanor.sketch.drawable.ImageAttrs options) {
                            // When the load returns no drawable, the view keeps its starting 72dp
                            // size.
                            if (drawable == null) {
                                return;
                            }
                            final int bitmapWidth = drawable.getIntrinsicWidth();
                            final int bitmapHeight = drawable.getIntrinsicHeight();

                            final int listSize = list.size();
                            final Resources resources = view.getResources();
                            final DisplayMetrics displayMetrics = resources.getDisplayMetrics();

                            //重新设置图片控件的宽高
                            int width = (displayMetrics.widthPixels - DensityUtil.dpToPx(activity, 32)) / listSize;
                            // Width is the screen width minus 32dp, split equally among the
                            // images, and height keeps the bitmap's aspect ratio. Example: a
                            // 1080px screen at density 3 gives 1080 − 96 = 984. With 3 images each
                            // gets 328px, and a 400×300 bitmap becomes 300 × 328/400 = 246px tall.
                            int height = (int) (bitmapHeight * ((float) width / (float) bitmapWidth));
                            LayoutParams layoutParams = view.getLayoutParams();
                            layoutParams.width = width;
                            layoutParams.height = height;
                            view.setLayoutParams(layoutParams);

                            // Removes the listener after the first completed load, so later
                            // completions on this view do not resize it again.
                            view.setDisplayListener(null);
                        }

                        @Override
                        public void onCanceled(CancelCause cancelCause) {

                        }

                        @Override
                        public void onError(ErrorCause errorCause) {

                        }

                        @Override
                        public void onStarted() {

                        }
                    });

                    // The view is added to the strip right after its load starts, so images appear
                    // in rewardUrls order.
                    view.loadImage(item.rewardUrls.get(i).mediumImageUrl, 7701);
                    rewardImages.addView(view);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatFactory.createEvent("actRewardPic")
                                    .submit(activity);
                            // Opens the viewer on the full-size list, starting at the image that
                            // was tapped.
                            ImageViewerActivity.startNoRotate(activity, list, clickIndex);
                        }
                    });
                }
            } else {
                rewardImages.setVisibility(View.GONE);
            }

            // Uses the same three checks as the summary link, applied to rewardActionText and
            // rewardAction.
            if (!"null".equalsIgnoreCase(item.rewardActionText)
                    && !TextUtils.isEmpty(item.rewardActionText)
                    && item.rewardAction != null) {
                rewardAction.setVisibility(View.VISIBLE);
                rewardAction.setText(item.rewardActionText);
                rewardAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.rewardAction.jump(activity, null, null);
                    }
                });
            } else {
                rewardAction.setVisibility(View.GONE);
            }

            // The result heading and text are shown or hidden together, based on item.result.
            if (!TextUtils.isEmpty(item.result)) {
                resultTitle.setVisibility(View.VISIBLE);
                result.setVisibility(View.VISIBLE);
                result.setText(item.result);
            } else {
                result.setVisibility(View.GONE);
                resultTitle.setVisibility(View.GONE);
            }

            if (item.resultWinners != null && item.resultWinners.size() > 0) {
                resultGrid.setVisibility(View.VISIBLE);
                // A new adapter is built on every bind from resultWinners. Tapping a winner logs
                // the user name and opens that user's info screen.
                me.evdanor.adapter.ItemListAdapter resultGridAdapter = new me.evdanor.adapter.ItemListAdapter(item.resultWinners);
                resultGridAdapter.addFactory(new ActResultItemFactory(new ActResultItemFactory.OnActResultClickListener() {
                    @Override
                    public void onItemClick(AccountInfo accountInfo) {
                        StatFactory.createEventWithString("actWinUser", accountInfo.userName)
                                .submit(activity);
                        activity.startActivity(UserInfoActivity.createIntent(activity, accountInfo.userName));
                    }
                }));
                resultGrid.setAdapter(resultGridAdapter);
            } else {
                resultGrid.setVisibility(View.GONE);
            }

            // A null or empty users list hides the whole avatar strip, including the overflow
            // count.
            if (item.users != null && item.users.size() > 0) {
                for (int index = 0; index < userPortraits.length; index++) {
                    SelroVanImageView userPortrait = userPortraits[index];
                    AccountInfo account = null;

                    // Slots past the end of users get no account and are hidden. For example, with
                    // 3 users, slots 0–2 show avatars and slots 3–6 are GONE.
                    if (item.users.size() > index) {
                        account = item.users.get(index);
                    }

                    if (account != null) {
                        userPortrait.displayImage(account.avatarUrl);
                        userPortrait.setVisibility(View.VISIBLE);
                    } else {
                        userPortrait.setVisibility(View.GONE);
                    }
                }
                usersContainer.setVisibility(View.VISIBLE);


                // Uses the userCount field rather than the list size: seven faces are shown and
                // the rest is written as "+n". For example, userCount 12 gives "+5". Locale.US
                // keeps the digits in ASCII whatever the device language.
                if (item.userCount > 7) {
                    userCount.setText(String.format(Locale.US, "+%d", item.userCount - 7));
                    userCount.setVisibility(View.VISIBLE);
                } else {
                    userCount.setText(null);
                    // INVISIBLE rather than GONE, so the count's space in the layout is kept even
                    // when there is nothing to show.
                    userCount.setVisibility(View.INVISIBLE);
                }
            } else {
                usersContainer.setVisibility(View.GONE);
            }

            // Without an app the whole app panel is GONE. With one, it is filled through the
            // shared AppItemBinder helpers, and the row position is passed to the download button.
            if (item.app != null) {
                AppItemBinder.setTitle(appName, item.app);
                AppItemBinder.setXpkIcon(appName, item.app);
                AppItemBinder.setIcon(appIcon, item.app);
                AppItemBinder.setSizeText(appInfo, item.app);
                AppItemBinder.setDescription(appDescription, item.app);
                downloadButton.bindApp(item.app, position);
                bindAppContent.setVisibility(View.VISIBLE);
            } else {
                bindAppContent.setVisibility(View.GONE);
            }
        }
    }
}
