/*
 * Shows one row per ChoiceGroup in the picker's folder list, with a thumbnail, a folder name and
 * an image count. The holder sets the thumbnail's image type once when its views are found and
 * needs no other setup. Each bind fills the three views.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.feature.imagepicker.ChoiceGroup;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * 图片文件夹 Item
 */

public final class ImageFolderFactory extends ListItemFactory {

    @Override
    public final boolean accepts(Object itemData) {
        return itemData instanceof ChoiceGroup;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parentView) {
        return new ImageFolderHolder(parentView);
    }

    final class ImageFolderHolder extends ListItemHolder {
        SelroVanImageView thumbnailView;
        TextView folderNameView;
        TextView countView;

        ImageFolderHolder(ViewGroup parent) {
            super(R.layout.list_item_image_folder, parent);
        }

        @Override
        public final void onFindViews() {
            thumbnailView = (SelroVanImageView) findViewById(R.id.iv_item_upload_thumbnail);
            countView = (TextView) findViewById(R.id.tv_item_upload_count);
            folderNameView = (TextView) findViewById(R.id.tv_item_upload_folder_name);
            thumbnailView.setImageType(8804);
        }

        @Override
        public final void onConfigViews(Context context) {

        }

        @Override
        public final void onSetData(int position, Object object) {
            ChoiceGroup folder = (ChoiceGroup) object;
            // The group's key is shown as the folder name, and its title is what the thumbnail
            // loads.
            folderNameView.setText(folder.key);
            // A null choices list counts as 0 images instead of failing.
            countView.setText(countView.getResources().getString(R.string.text_folderImageCount,
                    folder.choices != null ? folder.choices.size() : 0));
            thumbnailView.loadImage(folder.title);
        }
    }
}
