/*
 * Builds grid cells for Skin values. Each cell shows a round swatch in the skin's primary colour,
 * or a colour-picker drawable for USER_CUSTOM, with the skin's name in white using a font loaded
 * from assets. The checked mark follows SkinManager's current skin until a cell is clicked. After
 * that, the factory's checkedPosition, shared by all holders, decides which layout position shows
 * the mark. Clicks report the skin to a SkinSelectListener.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinManager;

import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;

/**
 * 简单皮肤条目，用于在皮肤选项选择界面展示皮肤信息
 */
public final class SkinItemFactory extends RecyclerItemFactory {

    SkinSelectListener listener;

    /**
     * Starts at 20, which onSetData treats as "no cell clicked yet"; a click replaces it with the
     * clicked row's layout position.
     */
    int checkedPosition = 20;
    private Typeface fontTypeface;
    /**
     * Kept from the constructor and used to load the colour-picker drawable instead of the row's
     * own context.
     */
    private Context context;

    public SkinItemFactory(Context context, SkinSelectListener listener) {
        // Loaded once per factory and applied to every holder's name view in onConfigViews.
        fontTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/color_text.ttf");
        this.listener = listener;
        this.context = context;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof Skin;
    }

    @Override
    public final RecyclerItemHolder createHolder(ViewGroup parent) {
        return new SkinHolder(parent);
    }

    /**
     * 选择皮肤监听器，以便知道点击了哪个皮肤
     */
    public interface SkinSelectListener {
        void onSkinSelected(Skin skin);
    }

    public final class SkinHolder extends RecyclerItemHolder {
        private TextView nameView;
        private ImageView previewView;
        private ImageView checkedFlagView;

        public SkinHolder(ViewGroup parent) {
            super(R.layout.grid_item_skin, parent);
        }

        @Override
        public final void onFindViews() {
            previewView = (ImageView) findViewById(R.id.image_skinGridItem_preview);
            nameView = (TextView) findViewById(R.id.text_skinGridItem_name);
            checkedFlagView = (ImageView) findViewById(R.id.image_skinGridItem_checkedFlag);
        }

        @Override
        public final void onSetData(int position, Object data) {
            Skin skin = (Skin) data;
            Context context = rowView.getContext();

            if (skin != Skin.USER_CUSTOM) {
                // A new drawable is built on every bind because its colour differs for each skin;
                // the 200 radius rounds the swatch's corners.
                GradientDrawable previewView = new GradientDrawable();
                previewView.setCornerRadius(200f);
                previewView.setColor(skin.getPrimaryColor());
                this.previewView.setImageDrawable(previewView);
            } else {
                previewView.setImageDrawable(SkinItemFactory.this.context.getResources().getDrawable(R.drawable.ic_color_picker));
            }

            nameView.setText(skin.getSkinName());
            nameView.setTextColor(Color.WHITE);
            // 尚未点选时按当前使用的皮肤显示选中标记
            if (checkedPosition == 20) {
                // Compares by reference with SkinManager's current skin, so the mark follows the
                // skin in use until the first click.
                checkedFlagView.setVisibility(skin == SkinManager.getSkin(context) ? View.VISIBLE : View.INVISIBLE);
            } else {
                // Compares with the holder's current layout position, so after a click the mark
                // follows the position, not the skin object.
                checkedFlagView.setVisibility(SkinItemFactory.this.checkedPosition == getRowLayoutPosition() ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        public final void onConfigViews(Context context) {
            nameView.setTypeface(fontTypeface);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener hears about the click before checkedPosition changes.
                        // Nothing here refreshes the adapter, so the new mark appears only when
                        // cells are bound again. With a null listener the click neither reports
                        // anything nor moves the mark.
                        listener.onSkinSelected((Skin) itemData);
                        checkedPosition = getRowLayoutPosition();
                    }
                }
            });


        }
    }
}
