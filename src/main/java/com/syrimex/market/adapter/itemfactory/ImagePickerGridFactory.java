/*
 * Fills a three-column grid of image Choices for a picker, sizing each square cell from the screen
 * width and reflecting the shared PickerSession on every bind. In multiple-choice mode each cell
 * shows either a numbered badge or an unchecked box; in single-choice mode both are hidden. The
 * drawables for these states are built once per holder in onConfigViews and reused by onSetData,
 * so configuration must come before binding. Taps on the image and on the check box go to separate
 * OnImagePickerListener callbacks, which receive the Choice bound at tap time.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.feature.imagepicker.Choice;
import com.syrimex.market.feature.imagepicker.PickerSession;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;

public final class ImagePickerGridFactory extends RecyclerItemFactory {
    PickerSession selection;
    /**
     * Fixed at 3 by the constructor and used only in the cell-size calculation.
     */
    int spanCount;
    OnImagePickerListener listener;

    public ImagePickerGridFactory(PickerSession selection, OnImagePickerListener listener) {
        this.selection = selection;
        this.spanCount = 3;
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof Choice;
    }

    @Override
    public final RecyclerItemHolder createHolder(ViewGroup parentView) {
        return new ImagePickerGridHolder(parentView);
    }

    public interface OnImagePickerListener {
        /**
         * Called for a tap on the image; position is the holder's layout position.
         */
        void onItemClick(int position, Choice data);

        /**
         * Called for a tap on the check box. It does not fire while the box is disabled for an
         * entry found by indexOfDisabledPath.
         */
        void onCheckClick(Choice data);
    }

    final class ImagePickerGridHolder extends RecyclerItemHolder {
        private SelroVanImageView imageView;
        private ImageView checkView;
        private TextView indexView;
        private Drawable foregroundDrawable;
        private Drawable selectedBackground;
        private Drawable unselectedBackground;
        private Drawable uncheckedDrawable;

        ImagePickerGridHolder(ViewGroup parent) {
            super(R.layout.list_item_image_picker_grid, parent);
        }

        @Override
        public final void onFindViews() {
            imageView = (SelroVanImageView) findViewById(R.id.iamge_imagePickerGridItem);
            checkView = (ImageView) findViewById(R.id.image_imagePickerGridItem_check);
            indexView = (TextView) findViewById(R.id.text_imagePickerGridItem_index);
        }

        @Override
        public final void onSetData(int position, Object object) {
            Choice choice = (Choice) object;
            imageView.loadImage(choice.value, 8807);
            if (selection.multipleChoice) {
                // Three cases are checked in order. A path found by indexOfDisabledPath gets a
                // gray numbered badge and a disabled check box. Otherwise a selected choice gets a
                // theme-colored badge numbered from indexOfChoice. Otherwise the cell shows the
                // unchecked icon with no badge and no dimming. Both badge numbers are 1-based, so
                // index 0 shows "1".
                int itemIndex = selection.indexOfDisabledPath(choice.value);
                if (itemIndex >= 0) {
                    imageView.setForegroundDrawable(foregroundDrawable);
                    indexView.setText(String.valueOf(itemIndex + 1));
                    indexView.setBackgroundDrawable(selectedBackground);
                    // The 2dp upward shift is applied only when a badge is shown.
                    indexView.setPadding(0, -DensityUtil.dpToPx(indexView.getContext(), 2), 0, 0);
                    checkView.setImageDrawable(null);
                    checkView.setEnabled(false);
                } else if (choice.selected) {
                    imageView.setForegroundDrawable(foregroundDrawable);
                    indexView.setText(String.valueOf(selection.indexOfChoice(choice) + 1));
                    indexView.setBackgroundDrawable(unselectedBackground);
                    indexView.setPadding(0, -DensityUtil.dpToPx(indexView.getContext(), 2), 0, 0);
                    checkView.setImageDrawable(null);
                    checkView.setEnabled(true);
                } else {
                    imageView.setForegroundDrawable(null);
                    indexView.setText(null);
                    indexView.setBackgroundDrawable(null);
                    checkView.setImageDrawable(uncheckedDrawable);
                    checkView.setEnabled(true);
                }
            } else {
                // Single choice hides the badge and the box and drops the dimming overlay.
                indexView.setVisibility(View.GONE);
                checkView.setVisibility(View.GONE);
                imageView.setForegroundDrawable(null);
            }
        }

        @Override
        public final void onConfigViews(Context context) {
            // Subtracts 2dp of spacing for each of spanCount + 1 gaps, then divides by the column
            // count. With a 1080-pixel screen and 1dp equal to 3 pixels, (1080 - 3×2×4) / 3 = 352
            // pixels per side.
            int size = (context.getResources().getDisplayMetrics().widthPixels
                    - (DensityUtil.dpToPx(context, 1) * 2 * (spanCount + 1))) / spanCount;
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            imageView.setLayoutParams(layoutParams);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(getRowLayoutPosition(), (Choice) itemData);
                    }
                }
            });

            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        listener.onCheckClick((Choice) itemData);
                    }
                }
            });

            // A translucent black color drawn over the image to dim chosen or disabled cells.
            foregroundDrawable = imageView.getResources().getDrawable(R.color.translucence_black);

            int checkPadding = DensityUtil.floatDpToPx(context, 1.0f);
            // This gray square is the badge used for disabled-path entries, while
            // unselectedBackground, in the theme color, marks selected ones. Both are 14 by 14
            // with a 1dp corner radius.
            selectedBackground = new ShapeBuilder(context)
                    .solidColor(R.color.selrovan_gray)
                    .size(14, 14)
                    .cornerRadius(checkPadding)
                    .build();
            unselectedBackground = new ShapeBuilder(context)
                    .themeColor()
                    .size(14, 14)
                    .cornerRadius(checkPadding)
                    .build();

            // The white square under the unchecked icon is inset by 1dp on every side within the
            // layer bounds.
            int uncheckedPadding = DensityUtil.dpToPx(context, 1);
            Drawable uncheckedBackground = new ShapeBuilder(context)
                    .solidColor(R.color.white)
                    .size(14, 14)
                    .build();
            TextDrawable uncheckedIcon = new FontDrawable(context, FontDrawable.Icon.UNCHECKED);
            uncheckedIcon.setTextSize(18);
            LayerDrawable ld = new LayerDrawable(new Drawable[]{
                    uncheckedBackground,
                    uncheckedIcon
            });
            ld.setLayerInset(0, uncheckedPadding, uncheckedPadding, uncheckedPadding, uncheckedPadding);
            uncheckedDrawable = ld;
        }
    }
}
