/*
 * Lays out grid cells of AppInfo rows showing an icon, the package name and a select marker, and
 * forwards cell taps to a listener. When the first holder is created, the factory determines the
 * column count from the parent and keeps it. Each holder then derives its cell width from the
 * screen width and that count. Two layered marker drawables, one for the unselected look and one
 * for the selected look, are built on the first bind and shared by all holders. Each bind shows
 * the drawable that matches the item's adFlag.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * 必装应用
 */
public final class InstallNecessaryItemFactory extends ListItemFactory {
    /**
     * A value of -1 means not yet known. createHolder fills it from the first parent it sees, and
     * every later holder reuses that value even if the parent changes.
     */
    int columnCount = -1;

    /**
     * Created lazily on the first bind and then shared by every holder of this factory.
     */
    LayerDrawable normalDrawable;
    LayerDrawable selectedDrawable;

    InstallNecessaryClickListener listener;

    public interface InstallNecessaryClickListener {
        void onItemClick(AppInfo appInfo);
    }

    public InstallNecessaryItemFactory(InstallNecessaryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean accepts(Object object) {
        return object instanceof AppInfo;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        // Resolution order is a GridView on Honeycomb or later, whose getNumColumns needs that API
        // level, then a RecyclerView with a GridLayoutManager using its span count. Anything else,
        // including a RecyclerView with no layout manager or a different one, gets 3 columns.
        if (columnCount == -1) {
            if (parent instanceof GridView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                columnCount = ((GridView) parent).getNumColumns();
            } else if (parent instanceof RecyclerView) {
                RecyclerView.LayoutManager lm = ((RecyclerView) parent).getLayoutManager();
                if (lm != null && lm instanceof GridLayoutManager) {
                    columnCount = ((GridLayoutManager) lm).getSpanCount();
                } else {
                    columnCount = 3;
                }
            } else {
                columnCount = 3;
            }
        }

        return new InstallNecessaryHolder(parent);
    }

    final class InstallNecessaryHolder extends ListItemHolder {
        private SelroVanImageView icon;
        private ImageView selectIcon;
        private TextView titleView;

        InstallNecessaryHolder(ViewGroup parent) {
            super(R.layout.grid_item_install_necessary, parent);
        }

        @Override
        public void onFindViews() {
            icon = (SelroVanImageView) findViewById(R.id.item_installNecessary_icon);
            selectIcon = (ImageView) findViewById(R.id.item_installNecessary_select);
            titleView = (TextView) findViewById(R.id.item_installNecessary_title);
        }

        @Override
        public void onConfigViews(Context context) {
            // The screen width minus 40 dp is divided evenly by the column count using integer
            // division. For example, with 1080 px and 40 dp equal to 120 px at 3 columns, each
            // cell is (1080 - 120) / 3 = 320 px wide.
            int itemWidth = (context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(context, 40)) / columnCount;
            ViewGroup.LayoutParams layoutParams = rowView.getLayoutParams();
            layoutParams.width = itemWidth;
            rowView.setLayoutParams(layoutParams);

            // A tap on the whole cell reports the AppInfo the holder shows at that moment, read
            // from itemData.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick((AppInfo) itemData);
                    }
                }
            });
        }

        @Override
        public void onSetData(int position, Object data) {
            AppInfo appInfo = (AppInfo) data;
            // The title shows the package name, not a display name.
            titleView.setText(appInfo.packageName);
            icon.loadImage(appInfo.iconUrl, 7701);

            // Both the selected state and the drawable chosen below follow adFlag, so they stay in
            // step on every bind.
            selectIcon.setSelected(appInfo.adFlag);

            // Built with the first bound holder's context. The white oval is the bottom layer and
            // the SELECTED glyph is drawn on top of it.
            if (selectedDrawable == null) {
                Drawable[] drawables = new Drawable[2];
                drawables[0] = new ShapeBuilder(selectIcon.getContext()).shape(GradientDrawable.OVAL).solidColor(R.color.white).size(14, 14).build();
                TextDrawable iconDrawable = new FontDrawable(selectIcon.getContext(), FontDrawable.Icon.SELECTED);
                iconDrawable.setTextSize(18.0F);
                drawables[1] = iconDrawable;
                selectedDrawable = new LayerDrawable(drawables);
                // The oval layer is inset by 2 dp on every side, so it sits inside the bounds of
                // the glyph layer.
                int padding = DensityUtil.dpToPx(selectIcon.getContext(), 2);
                selectedDrawable.setLayerInset(0, padding, padding, padding, padding);
            }

            // Same layers as the selected drawable, but the icon is tinted selrovan_gray.
            if (normalDrawable == null) {
                Drawable[] drawables = new Drawable[2];
                drawables[0] = new ShapeBuilder(selectIcon.getContext()).shape(GradientDrawable.OVAL).solidColor(R.color.white).size(14, 14).build();
                TextDrawable iconDrawable = new FontDrawable(selectIcon.getContext(), FontDrawable.Icon.SELECTED)
                        .setTextColor(selectIcon.getContext().getResources().getColor(R.color.selrovan_gray));
                iconDrawable.setTextSize(18.0F);
                drawables[1] = iconDrawable;
                normalDrawable = new LayerDrawable(drawables);
                int padding = DensityUtil.dpToPx(selectIcon.getContext(), 2);
                normalDrawable.setLayerInset(0, padding, padding, padding, padding);
            }

            // Chooses between the two shared drawables on every bind, so a reused cell never keeps
            // the previous item's look.
            if (appInfo.adFlag) {
                selectIcon.setImageDrawable(selectedDrawable);
            } else {
                selectIcon.setImageDrawable(normalDrawable);
            }
        }

    }
}
