/*
 * Lays out String items, used as image paths, as square cells in a two-column picker grid and
 * reports the tapped path to a listener. Whether cells show a skin-colored text tile or load the
 * image is decided per factory by showHeader, not per item. onConfigViews sizes both views of each
 * cell and sets the click handler, and onSetData switches which of the two is visible.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.widget.SelroVanImageView;

public final class PosterImagePickerItemFactory extends me.evdanor.adapter.RecyclerItemFactory {
    /**
     * This flag is fixed at construction, so it applies to every item this factory binds.
     */
    boolean showHeader;
    /**
     * Always 2, set in the constructor; the cell-width formula in onConfigViews divides by it.
     */
    int columnCount;

    PosterImagePickerListener listener;

    public PosterImagePickerItemFactory(boolean showHeader, PosterImagePickerListener listener){
        this.showHeader = showHeader;
        this.columnCount = 2;
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object object) {
        return object instanceof String;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new PosterImagePickerHolder(parent);
    }

    public interface PosterImagePickerListener{
        void onImagePicked(String path);
    }

    final class PosterImagePickerHolder extends me.evdanor.adapter.RecyclerItemHolder {
        private SelroVanImageView imageView;
        private TextView textView;

        PosterImagePickerHolder(ViewGroup parent) {
            super(R.layout.grid_item_poster_image_picker, parent);
        }

        @Override
        public void onSetData(int position, Object object) {
            String data = (String) object;
            // In header mode the image is cleared as well as hidden, so a recycled cell does not
            // keep an old picture. INVISIBLE rather than GONE keeps the hidden view's size in the
            // layout.
            if (showHeader) {
                textView.setBackgroundColor(SkinManager.getSkin(textView.getContext()).getPrimaryColor());
                textView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.INVISIBLE);
            } else {
                textView.setVisibility(View.INVISIBLE);
                imageView.displayImage(data);
                imageView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFindViews() {
            imageView = (SelroVanImageView) findViewById(R.id.image_posterImagePickerGridItem);
            textView = (TextView) findViewById(R.id.text_posterImagePickerGridItem);
        }

        @Override
        public void onConfigViews(Context context) {
            // The path is read from itemData at tap time and is sent even in header mode.
            holderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImagePicked((String) PosterImagePickerHolder.this.itemData);
                    }
                }
            });

            // Square cells: screen width minus margins on both sides of every column, split evenly
            int width = (context.getResources().getDisplayMetrics().widthPixels
                    - (int) context.getResources().getDimension(R.dimen.poserImageChooserItem_margin) * 2 * (columnCount + 1))
                    / columnCount;
            // The margin dimension is cast to int before it is multiplied. For example, a 1080px
            // screen with an 8px margin gives (1080 - 8*2*3) / 2 = 516, used as both the width and
            // the height of the image and text views.
            ViewGroup.LayoutParams imageLayout = imageView.getLayoutParams();
            imageLayout.width = width;
            imageLayout.height = width;
            imageView.setLayoutParams(imageLayout);
            ViewGroup.LayoutParams textLayout = textView.getLayoutParams();
            textLayout.width = width;
            textLayout.height = width;
            textView.setLayoutParams(textLayout);
        }
    }
}
