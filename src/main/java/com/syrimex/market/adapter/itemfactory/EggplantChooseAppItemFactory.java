/*
 * Builds grid cells for ShareFile entries. Each cell shows the app icon, name and formatted size,
 * and a selected item also gets a check overlay and a background highlight. Game entries get a
 * small marker beside the size. Taps pass the bound ShareFile to the OnEggplantAppClickListener,
 * while selection is only read from ShareFile.selected on each bind, never changed here. The check
 * overlay drawable is built once per holder in onConfigViews and reused by onSetData.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.feature.share.ShareUtils;
import com.syrimex.market.model.ShareFile;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

/**
 * 应用选择条目工厂
 */
public final class EggplantChooseAppItemFactory extends me.evdanor.adapter.ListItemFactory {

    OnEggplantAppClickListener listener;

    /**
     * @param listener 应用点击监听器
     */
    public EggplantChooseAppItemFactory(OnEggplantAppClickListener listener) {
        this.listener = listener;
    }

    /**
     * 判断当前条目工厂是否支持处理该数据
     *
     * @param data 数据
     */
    @Override
    public boolean accepts(Object data) {
        return data instanceof ShareFile;
    }

    /**
     * 创建ViewHolder
     *
     * @param parent 父布局
     */
    @Override
    public me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new EggplantChooseAppViewHolder(parent);
    }


    /**
     * 应用点击监听器
     */
    public interface OnEggplantAppClickListener {
        void onAppClick(ShareFile shareFile);
    }


    public final class EggplantChooseAppViewHolder extends me.evdanor.adapter.ListItemHolder<ShareFile> {

        private CheckBox checkBox;
        private TextView nameText;
        private TextView sizeText;
        private SelroVanImageView iconView;
        private View choiceBackground;
        /**
         * A white square with a check glyph layered on top; set as the checkbox background for
         * selected items.
         */
        private LayerDrawable checkedDrawable;

        public EggplantChooseAppViewHolder(ViewGroup parent) {
            super(R.layout.grid_item_eggplant_choose_app, parent);
        }

        /**
         * 初始化view
         */
        @Override
        public void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.egg_grid_icon);
            checkBox = (CheckBox) findViewById(R.id.egg_grid_hook);
            nameText = (TextView) findViewById(R.id.egg_grid_name);
            sizeText = (TextView) findViewById(R.id.egg_grid_size);
            choiceBackground = findViewById(R.id.app_choose_bg);
        }

        /**
         * 为view配置数据
         *
         * @param position 位置
         * @param shareFile   数据
         */
        @Override
        public void onSetData(int position, ShareFile shareFile) {
            // Unselected items use INVISIBLE rather than GONE for the box and the highlight, so
            // the cell keeps the same layout either way.
            if (shareFile.selected) {
                checkBox.setChecked(true);
                checkBox.setBackgroundDrawable(checkedDrawable);
                checkBox.setVisibility(View.VISIBLE);
                choiceBackground.setVisibility(View.VISIBLE);
            } else {
                checkBox.setChecked(false);
                checkBox.setVisibility(View.INVISIBLE);
                choiceBackground.setVisibility(View.INVISIBLE);
            }

            if (shareFile.isGame) {
                // The drawable is cast to BitmapDrawable, so this resource must be a bitmap. It is
                // rescaled to 12dp square, as DensityUtil.dpToPx converts it, and placed to the
                // right of the size text.
                Drawable drawable = nameText.getContext().getResources().getDrawable(R.drawable.ic_app_attr_xpk);
                if (drawable != null) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(),
                            DensityUtil.dpToPx(nameText.getContext(), 12),
                            DensityUtil.dpToPx(nameText.getContext(), 12), true);
                    bitmapDrawable = new BitmapDrawable(nameText.getContext().getResources(), bitmap);
                    sizeText.setCompoundDrawablesWithIntrinsicBounds(null, null, bitmapDrawable, null);
                }
            } else {
                // Clearing all four compound drawables removes a game marker left by an earlier
                // bind.
                sizeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // Any exception from loading the icon is printed and swallowed, so the name and size
            // below are still set when the icon fails.
            try {
                iconView.showAppIcon(shareFile.packageName, shareFile.fileType);
            } catch (Exception e) {
                e.printStackTrace();
            }

            nameText.setText(shareFile.fileName);

            // An empty or null formatted size falls back to the unknown-size string.
            String fileSize = ShareUtils.formatFileSize(shareFile.fileSize.longValue());
            if (!TextUtils.isEmpty(fileSize)) {
                sizeText.setText(fileSize);
            } else {
                sizeText.setText(R.string.text_packageClear_unknown);
            }
        }

        /**
         * 配置view属性和参数
         */
        @Override
        public void onConfigViews(Context context) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAppClick(itemData);
                    }
                }
            });

            // The null check keeps the overlay from being rebuilt if onConfigViews runs again on
            // the same holder.
            if (checkedDrawable == null) {
                // The 4dp margin insets only the white square layer on every side, while the check
                // glyph layer keeps the full bounds.
                int margin = DensityUtil.dpToPx(context, 4);
                Drawable[] layers = new Drawable[2];
                layers[0] = new ShapeBuilder(context)
                        .setColor(R.color.white)
                        .setSize(14, 14)
                        .build();
                TextDrawable checkedIcon = new FontDrawable(context, FontDrawable.Icon.CHECKED);
                checkedIcon.setTextSize(20.0F);
                layers[1] = checkedIcon;
                checkedDrawable = new LayerDrawable(layers);
                checkedDrawable.setLayerInset(0, margin, margin, margin, margin);
            }
        }
    }

}
