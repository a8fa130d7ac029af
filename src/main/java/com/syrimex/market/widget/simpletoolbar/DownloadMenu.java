/*
 * A toolbar item that shows a download icon with a badge holding the count of active downloads,
 * and opens the download management screen when tapped. createView inflates the layout into this
 * FrameLayout, picks up the badge and icon views, and colors the icon white or in the skin's
 * toolbar text color depending on the toolbar's transparency. The badge is recomputed from
 * BadgeCounter on every MarkerD event posted to the default EventBus, and also when the view is
 * created or attached. Registration with the bus lasts only from attach to detach.
 */
package com.syrimex.market.widget.simpletoolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.DownloadManageActivity;
import com.syrimex.market.eventbus.MarkerD;
import com.syrimex.market.feature.badge.BadgeCounter;
import com.syrimex.market.log.PageHistory;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.skin.SkinDrawables;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DrawableTintUtil;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Works both as the ToolbarItem and as its own view; createView fills this layout and returns it.
 */
public final class DownloadMenu extends FrameLayout implements ToolbarItem {

    private Drawable icon;
    private ImageView iconView;
    private TextView countView;
    private View itemView;

    private SimpleToolbar toolbar;

    public DownloadMenu(Context context) {
        super(context, null, 0);
    }

    @Override
    public final View createView(SimpleToolbar toolbar, ViewGroup viewGroup) {
        this.toolbar = toolbar;

        // Because a non-null root is passed, the layout is attached to this FrameLayout and the
        // call returns the root, so itemView is this same object.
        itemView = LayoutInflater.from(getContext()).inflate(R.layout.stb_download_manager_menu, this);
        iconView = (ImageView) itemView.findViewById(R.id.stb_image_simpleMenu_icon);
        countView = (TextView) itemView.findViewById(R.id.stb_text_simpleMenu_number);

        // Fills the badge as soon as countView exists; the event argument is never read, so null
        // is fine here.
        onEvent(null);

        // Runs after toolbar is assigned, so setIcon can pick white or the skin color from the
        // toolbar's transparency.
        this.setIcon(SkinDrawables.createToolbarIcon(getContext(), FontDrawable.Icon.DOWNLOAD));

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no recorded current page, an empty string is passed as the source page
                // name.
                PageRecord currentPage = PageHistory.getInstance().currentPage;
                DownloadManageActivity.start10(getContext(),
                        currentPage != null ? currentPage.pageName : "");
            }
        });

        return this;
    }

    @Override
    public final void setColor(int color) {
        // icon stays null until createView, so a call before then does nothing.
        if (icon != null) {
            DrawableTintUtil.tint(icon, color);
        }
    }

    /**
     * Before createView, iconView is null and the drawable is only stored; a null icon hides the
     * image view.
     */
    private void setIcon(TextDrawable icon) {
        this.icon = icon;
        if (iconView != null) {
            if (this.icon != null) {
                // Without a toolbar the drawable keeps its own text color.
                if (toolbar != null) {
                    ((TextDrawable) DownloadMenu.this.icon).setTextColor(toolbar.isTransparent()
                            ? Color.WHITE
                            : SkinManager.getSkin(getContext())
                            .getToolbarTextColor(getContext()));
                }
                iconView.setImageDrawable(this.icon);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setImageDrawable(null);
                iconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps exactly one registration per
        // attached period; greenrobot EventBus rejects a second register of the same subscriber.
        EventBus.getDefault().register(this);

        // The count may have changed while detached and no events were received then, so it is
        // read again here.
        this.onEvent(null);
    }

    @Override
    protected final void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public final void onEvent(MarkerD event) {
        // Events arriving before createView has found countView are ignored.
        if (countView != null) {
            int count = BadgeCounter.getDownloadingCount();
            // Badge rule: a count of 0 or less hides the badge, 7 shows "7", and 150 shows "99+".
            if (count <= 0) {
                countView.setText(null);
                countView.setVisibility(View.GONE);
            } else if (count > 99) {
                countView.setText("99+");
                countView.setVisibility(View.VISIBLE);
            } else {
                countView.setText(String.valueOf(count));
                countView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Null until createView has set the icon.
     */
    public final Drawable getDownloadDrawable() {
        return icon;
    }
}
