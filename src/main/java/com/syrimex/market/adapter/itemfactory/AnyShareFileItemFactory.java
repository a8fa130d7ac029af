/*
 * Builds and binds list rows for ItemKey entries in a file chooser: accepts takes any ItemKey,
 * createHolder inflates the row layout, and each holder fills the icon, texts, arrow and checkbox
 * from the item. The ItemKey width field acts as a type code. A width of 1 gives a folder row with
 * an arrow. Any other value gives a selectable file row whose checkbox mirrors membership in the
 * static AnyShareChooseFileFragment.selectedItems collection. Row clicks of either kind go to the
 * OnFileClickListener given at construction.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.fragment.AnyShareChooseFileFragment;
import com.syrimex.market.model.ItemKey;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.SkinCheckBox;

/**
 * AnyShare 文件选择条目工厂
 */
public final class AnyShareFileItemFactory extends me.evdanor.adapter.ListItemFactory {

    /**
     * May be null, in which case the holder ignores row clicks.
     */
    OnFileClickListener listener;

    /**
     * @param listener 文件点击监听器
     */
    public AnyShareFileItemFactory(OnFileClickListener listener) {
        this.listener = listener;
    }

    /**
     * 判断当前条目工厂是否支持处理该数据
     *
     * @param data 数据
     */
    @Override
    public boolean accepts(Object data) {
        // Any ItemKey is accepted whatever its width; the holder tells folders and files apart
        // itself.
        return data instanceof ItemKey;
    }

    /**
     * 创建ViewHolder
     *
     * @param parent 父布局
     */
    @Override
    public me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new AnyShareFileViewHolder(parent);
    }


    /**
     * 文件点击监听器
     */
    public interface OnFileClickListener {
        void onFileClick(ItemKey itemKey);
    }


    /**
     * Non-static inner class, so each holder reads the enclosing factory's listener field at click
     * time.
     */
    public final class AnyShareFileViewHolder extends me.evdanor.adapter.ListItemHolder<ItemKey> {

        private SelroVanImageView iconImage;
        private View arrowView;
        private SkinCheckBox checkBox;
        private TextView titleText;
        private TextView subTitleText;

        public AnyShareFileViewHolder(ViewGroup parent) {
            super(R.layout.list_item_anyshare_file_selector, parent);
        }

        /**
         * 初始化view
         */
        @Override
        public void onFindViews() {
            // The casts require the layout to declare these ids with these view types; a mismatch
            // throws ClassCastException here, and every other method relies on these fields.
            iconImage = (SelroVanImageView) findViewById(R.id.image_file_selector_icon);
            arrowView = findViewById(R.id.arrow_file_selector);
            checkBox = (SkinCheckBox) findViewById(R.id.checkbox_file_selector);
            titleText = (TextView) findViewById(R.id.text_file_selector_title);
            subTitleText = (TextView) findViewById(R.id.text_file_selector_sub_title);
        }

        /**
         * 为view配置数据
         *
         * @param position 位置
         * @param itemKey   数据
         */
        @Override
        public void onSetData(int position, ItemKey itemKey) {
            // 类型 1 为文件夹，显示箭头而不显示选择框
            if (itemKey.width == 1) {
                iconImage.setImageResource(R.drawable.ic_file_type_folder);
                // Folder title joins id and height, e.g. id "Music" and height 12 give
                // "Music(12)"; the subtitle shows url.
                titleText.setText(itemKey.id + "(" + itemKey.height + ")");
                subTitleText.setText(itemKey.url);
                arrowView.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                // Returning early leaves both the checkbox checked state and itemKey.selected
                // untouched for folder rows.
                return;
            }
            // File rows set the arrow and checkbox visibility the other way and take the subtitle
            // from name instead of url, so a holder that last showed a folder keeps no folder
            // state.
            titleText.setText(itemKey.id);
            subTitleText.setText(itemKey.name);
            arrowView.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(itemKey.selected);
            // Membership in the shared static selectedItems decides the checkbox and is copied
            // back into itemKey.selected, so the collection overrides any flag the item carried;
            // contains depends on how ItemKey defines equality.
            if (AnyShareChooseFileFragment.selectedItems.contains(itemKey)) {
                checkBox.setChecked(true);
                itemKey.selected = true;
            } else {
                checkBox.setChecked(false);
                itemKey.selected = false;
            }
            // Widths 2, 14 and 3 set a placeholder as the loading image and then load an image
            // from itemKey.version; the other listed widths set a fixed drawable, and any unlisted
            // width, 0 included, gets the default icon.
            if (itemKey.width == 2 || itemKey.width == 14) {
                iconImage.getOptions().setLoadingImage(R.drawable.ic_file_type_apk);
                iconImage.showImage(itemKey.version);
            } else if (itemKey.width == 5) {
                iconImage.setImageResource(R.drawable.ic_file_type_music);
            } else if (itemKey.width == 4) {
                iconImage.setImageResource(R.drawable.ic_file_type_movie);
            } else if (itemKey.width == 3) {
                iconImage.getOptions().setLoadingImage(R.drawable.ic_file_type_photo);
                iconImage.showImage(itemKey.version);
            } else if (itemKey.width == 13) {
                iconImage.setImageResource(R.drawable.ic_file_type_zip);
            } else if (itemKey.width == 7) {
                iconImage.setImageResource(R.drawable.ic_file_type_text);
            } else if (itemKey.width == 11) {
                iconImage.setImageResource(R.drawable.ic_file_type_xml);
            } else if (itemKey.width == 9) {
                iconImage.setImageResource(R.drawable.ic_file_type_pdf);
            } else if (itemKey.width == 10) {
                iconImage.setImageResource(R.drawable.ic_file_type_ppt);
            } else if (itemKey.width == 6) {
                iconImage.setImageResource(R.drawable.ic_file_type_doc);
            } else if (itemKey.width == 12) {
                iconImage.setImageResource(R.drawable.ic_file_type_xls);
            } else if (itemKey.width == 8) {
                iconImage.setImageResource(R.drawable.ic_file_type_wps);
            } else {
                iconImage.setImageResource(R.drawable.ic_file_type_default);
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
                        // itemData is read when the click happens, not captured when the listener
                        // is attached, so the callback gets the holder's current item.
                        listener.onFileClick(itemData);
                    }
                }
            });
        }
    }
}
