/*
 * Renders AppLike rows with an icon, name, like time and like count. Tapping a row opens that
 * app's detail screen and sends a stat event with the app id. The factory always uses a built-in
 * click action, and each holder calls it with the holder's context and the row it shows at tap
 * time.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.AppLike;
import com.syrimex.market.util.DateUtil;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class LikeAppItemFactory extends ListItemFactory {

    /**
     * Set to the detail action in the constructor, and nothing in this class replaces it.
     */
    LikeAppClickListener listener;

    public LikeAppItemFactory() {
        listener = new LikeAppDetailClickAction();
    }

    @Override
    public boolean accepts(Object object) {
        return object instanceof AppLike;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new LikeAppHolder(parent);
    }

    interface LikeAppClickListener {
        void onLikeAppClick(Context context, AppLike appLike);
    }

    /**
     * 跳转到应用详情
     */
    static final class LikeAppDetailClickAction implements LikeAppClickListener {
        @Override
        public void onLikeAppClick(Context context, AppLike appLike) {
            AppInfo info = new AppInfo();
            // This object is used only for its appId, which builds the event value below.
            info.appId = appLike.id;

            context.startActivity(AppDetailActivity.createIntent(context, appLike.id, appLike.packageName));
            // The event value is the id in text form, so an id of 42 is sent as "42". The event is
            // sent after the detail activity has been started.
            StatFactory.createEventWithString("app", "" + info.appId).send(context);
        }
    }

    final class LikeAppHolder extends ListItemHolder {
        private SelroVanImageView icon;
        private TextView nameView;
        private TextView timeView;
        private TextView likeCountView;

        LikeAppHolder(ViewGroup parent) {
            super(R.layout.list_item_like_app, parent);
        }

        @Override
        public void onFindViews() {
            icon = (SelroVanImageView) findViewById(R.id.like_app_icon);
            nameView = (TextView) findViewById(R.id.like_app_name);
            timeView = (TextView) findViewById(R.id.like_app_time);
            likeCountView = (TextView) findViewById(R.id.like_app_like_count);
        }

        @Override
        public void onConfigViews(Context context) {
            // The local variable shadows the factory field of the same name, which is why the
            // field is reached through LikeAppItemFactory.this.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LikeAppItemFactory.this.listener != null) {
                        LikeAppItemFactory.this.listener.onLikeAppClick(context, (AppLike) itemData);
                    }
                }
            };
            rowView.setOnClickListener(listener);
        }

        @Override
        public void onSetData(int position, Object data) {
            AppLike appLike = (AppLike) data;

            // A null row leaves every view untouched.
            if (appLike != null) {
                icon.loadImage(appLike.iconUrl, 7701);
                nameView.setText(appLike.name);
                timeView.setText(DateUtil.formatMinute(appLike.likeTime));
                // String concatenation shows the count as a plain number, such as "12".
                likeCountView.setText("" + appLike.appLikeTimes);
            }
        }

    }
}
