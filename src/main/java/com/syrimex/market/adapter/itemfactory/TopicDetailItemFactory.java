/*
 * Renders a Topic2 as the full detail header: a screen-wide banner, the title and summary, up to
 * seven participant avatars with a count, the group it came from, and an optional linked app with
 * a download button. The factory holds an ActivityHolder, which its click handlers use to record
 * stat events and to start screens. Layout size, image types, background tint and the three click
 * handlers are set once per holder in onConfigViews. onSetData then fills or hides each section
 * for each topic, and the handlers read the topic that is bound when the tap happens.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.activity.FragmentContainerActivity;
import com.syrimex.market.activity.GroupContentActivity;
import com.syrimex.market.fragment.TopicUsersFragment;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.Topic2;
import com.syrimex.market.model.TopicUser;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;

public final class TopicDetailItemFactory extends me.evdanor.adapter.ListItemFactory {
    /**
     * May be null. Each click handler checks it and ignores the tap when it is missing.
     */
    ActivityHolder host;

    public TopicDetailItemFactory(ActivityHolder holder) {
        this.host = holder;
    }

    @Override
    public final boolean accepts(Object o) {
        return o instanceof Topic2;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new TopicDetailHolder(parent);
    }

    /**
     * Wraps the Activity that the click handlers use to record events and to launch the users,
     * group and app screens.
     */
    public static final class ActivityHolder {
        Activity activity;

        public ActivityHolder(Activity activity) {
            this.activity = activity;
        }
    }

    final class TopicDetailHolder extends me.evdanor.adapter.ListItemHolder {
        private SelroVanImageView bannerImage;
        private TextView title;
        private TextView summary;
        private TextView groupName;
        private ViewGroup fromGroupLayout;
        private ViewGroup usersLayout;
        /**
         * Seven fixed portrait slots. Topics with more users show only the first seven.
         */
        private SelroVanImageView[] userPortraits;
        private TextView userCountText;
        private ViewGroup bindAppLayout;
        private ViewGroup bindAppContentLayout;
        private SelroVanImageView appIcon;
        private TextView appName;
        private TextView appInfo;
        private TextView appDescription;
        private DownloadButton downloadButton;

        TopicDetailHolder(ViewGroup parent) {
            super(R.layout.list_item_topic_detail, parent);
        }

        @Override
        public final void onFindViews() {
            this.bannerImage = (SelroVanImageView) findViewById(R.id.image_topicDetailListItem_banner);
            this.title = (TextView) findViewById(R.id.text_topicDetailListItem_title);
            this.summary = (TextView) findViewById(R.id.text_topicDetailListItem_summary);
            this.groupName = (TextView) findViewById(R.id.text_topicDetailListItem_groupName);
            this.fromGroupLayout = (ViewGroup) findViewById(R.id.layout_topicDetailListItem_fromGroup);
            this.usersLayout = (ViewGroup) findViewById(R.id.linear_topicDetailListItem_users);
            // The array order decides placement: entry i of topic.users fills slot i.
            this.userPortraits = new SelroVanImageView[]{
                    (SelroVanImageView) findViewById(R.id.image_topicDetailListItem_userPortrait1),
                    (SelroVanImageView) findViewById(R.id.image_topicDetailListItem_userPortrait2),
                    (SelroVanImageView) findViewById(R.id.image_topicDetailListItem_userPortrait3),
                    (SelroVanImageView) findViewById(R.id.image_topicDetailListItem_userPortrait4),
                    (SelroVanImageView) findViewById(R.id.image_topicDetailListItem_userPortrait5),
                    (SelroVanImageView) findViewById(R.id.image_topicDetailListItem_userPortrait6),
                    (SelroVanImageView) findViewById(R.id.image_topicDetailListItem_userPortrait7)};
            this.userCountText = (TextView) findViewById(R.id.text_topicDetailListItem_userCount);
            this.bindAppLayout = (ViewGroup) findViewById(R.id.layout_topicDetailListItem_bindApp);
            this.bindAppContentLayout = (ViewGroup) findViewById(R.id.layout_topicDetailListItem_bindAppContent);
            this.appIcon = (SelroVanImageView) findViewById(R.id.image_topicDetailListItem_icon);
            this.appName = (TextView) findViewById(R.id.text_topicDetailListItem_appName);
            this.downloadButton = (DownloadButton) findViewById(R.id.downloadButton_topicDetailListItem_downloadButton);
            this.appInfo = (TextView) findViewById(R.id.textView_topicDetailListItem_info);
            this.appDescription = (TextView) findViewById(R.id.textView_topicDetailListItem_description);
        }

        @Override
        public final void onConfigViews(Context context) {
            // The banner spans the full screen width with a fixed aspect. On a 1080 px wide screen
            // the height is (int)(0.39583334 * 1080) = 427 px.
            ViewGroup.LayoutParams layoutParams = this.bannerImage.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            layoutParams.height = (int) (0.39583334F * layoutParams.width);
            this.bannerImage.setLayoutParams(layoutParams);

            this.usersLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (host != null) {
                        ActivityHolder holder = host;
                        Topic2 topic = (Topic2) itemData;
                        // Records the users event, then opens a fragment container titled with the
                        // play-user string that lists this topic's users by topic.id.
                        StatFactory.createEvent("users").record(holder.activity);
                        holder.activity.startActivity(FragmentContainerActivity
                                .createIntent(holder.activity, holder.activity.getString(R.string.text_topic_playUser), TopicUsersFragment.newInstance(topic.id)));
                    }
                }
            });
            this.groupName.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (host != null) {
                        ActivityHolder holder = host;
                        Topic2 topic = (Topic2) itemData;
                        // Appending an empty string turns the numeric group id into text for the
                        // stat event. The code reads topic.group without a null check and relies
                        // on onSetData hiding fromGroupLayout for topics that have no group.
                        String data = topic.group.id + "";
                        StatFactory.createEventWithString("group", data).record(holder.activity);
                        GroupContentActivity.start(holder.activity, topic.group.id, "");
                    }
                }
            });
            for (SelroVanImageView userPortrait : userPortraits) {
                userPortrait.setImageType(7704);
            }

            // Tints the app section with the skin's primary color at alpha 25 out of 255, about 10
            // percent opacity, so the tint follows the current skin.
            this.bindAppContentLayout
                    .setBackgroundColor(ColorUtils.setAlphaComponent(SkinManager.getInstance(context).getPrimaryColor(), 25));

            this.bindAppLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (host != null) {
                        ActivityHolder holder = host;
                        Topic2 topic = (Topic2) itemData;
                        StatFactory.createEvent("bindApp").record(holder.activity);
                        // Reads topic.app without a null check. onSetData hides this layout when
                        // app is null.
                        holder.activity.startActivity(AppDetailActivity.createIntent(holder.activity, topic.app.appId, topic.app.category));
                    }
                }
            });
        }

        @Override
        public final void onSetData(int position, Object obj) {
            Topic2 topic = (Topic2) obj;
            String bannerUrl;
            // Prefers the high-resolution banner and falls back to bannerUrl when bannerHighUrl is
            // null or empty.
            if (TextUtils.isEmpty(topic.bannerHighUrl)) {
                bannerUrl = topic.bannerUrl;
            } else {
                bannerUrl = topic.bannerHighUrl;
            }
            this.bannerImage.loadImage(bannerUrl, 7705);
            this.title.setText(topic.title);
            this.summary.setText(topic.summary);
            int playUserImageCount;
            // Without users the whole block is hidden. Otherwise every slot is either filled or
            // hidden, so a recycled row never keeps the previous topic's portraits. For example, 3
            // users fill slots 0 to 2 and hide slots 3 to 6.
            if (topic.users == null || topic.users.size() <= 0) {
                this.usersLayout.setVisibility(View.GONE);
            } else {
                playUserImageCount = this.userPortraits.length;
                TopicUser topicUser;
                for (int i = 0; i < playUserImageCount; i++) {
                    SelroVanImageView topicUserPortrait = this.userPortraits[i];
                    if (topic.users.size() > i) {
                        topicUser = topic.users.get(i);
                    } else {
                        topicUser = null;
                    }
                    if (topicUser != null) {
                        topicUserPortrait.setImageUrl(topicUser.profileImageUrl);
                        topicUserPortrait.setVisibility(View.VISIBLE);
                    } else {
                        topicUserPortrait.setVisibility(View.GONE);
                    }
                }

                this.usersLayout.setVisibility(View.VISIBLE);
                // The text uses topic.userCount rather than users.size(), so it can exceed the
                // seven portraits shown. The same number also picks the plural form.
                this.userCountText.setText(rowView.getContext().getResources().getQuantityString(R.plurals.text_topic_playUserCount,
                        topic.userCount, topic.userCount));
                this.userCountText.setVisibility(View.VISIBLE);
            }
            // The group and app sections are shown or hidden on every bind, so recycled rows do
            // not keep stale content.
            if (topic.group != null) {
                this.groupName.setText(topic.group.name);
                this.fromGroupLayout.setVisibility(View.VISIBLE);
            } else {
                this.fromGroupLayout.setVisibility(View.GONE);
            }

            if (topic.app != null) {
                AppInfo appInfo = topic.app;
                AppItemBinder.setTitle(this.appName, appInfo);
                AppItemBinder.setXpkIcon(this.appName, appInfo);
                AppItemBinder.setIcon(this.appIcon, appInfo);
                AppItemBinder.setSizeText(this.appInfo, appInfo);
                AppItemBinder.setDescription(this.appDescription, appInfo);
                // The download button receives the adapter position along with the app.
                this.downloadButton.bindApp(appInfo, position);
                this.bindAppLayout.setVisibility(View.VISIBLE);
            } else {
                this.bindAppLayout.setVisibility(View.GONE);
            }
        }
    }
}
