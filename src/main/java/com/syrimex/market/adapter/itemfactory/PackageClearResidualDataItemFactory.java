/*
 * Binds SelectableEntry children under a SelectableList group in an expandable list. onFindViews
 * caches the row's four views, and onConfigViews installs the check and row click handlers and
 * builds the two check drawables. onSetData fills in the path, size, type label and check state.
 * Clicks resolve the parent group through the attached adapter at tap time and hand it, with the
 * current entry, to PackageClearResidualDataListener.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.SelectableEntry;
import com.syrimex.market.model.SelectableList;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

public final class PackageClearResidualDataItemFactory extends me.evdanor.adapter.ExpandableChildFactory {
    /**
     * May be null; both click handlers skip the callback when it is absent.
     */
    PackageClearResidualDataListener listener;

    public PackageClearResidualDataItemFactory(PackageClearResidualDataListener listener){
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object object) {
        return object instanceof SelectableEntry;
    }

    @Override
    public final me.evdanor.adapter.ExpandableChildHolder createHolder(ViewGroup parent) {
        return new PackageClearResidualDataHolder(parent);
    }

    /**
     * 详情.
     */
    public interface PackageClearResidualDataListener{
        /**
         * 点击详情项.
         * @param parent the parent
         * @param data the data
         */
        void onItemClick(SelectableList parent, SelectableEntry data);

        /**
         * 勾选详情项.
         * @param parent the parent
         * @param data the data
         */
        void onCheckedChange(SelectableList parent, SelectableEntry data);
    }

    /**
     * As an inner class built by createHolder, each holder reaches this factory's listener and
     * attachedAdapter.
     */
    final class PackageClearResidualDataHolder extends me.evdanor.adapter.ExpandableChildHolder {
        private TextView nameText;
        private TextView typeText;
        private TextView sizeText;
        private ImageView checkedImage;

        private Drawable checkedDrawable;
        private Drawable uncheckedDrawable;

        PackageClearResidualDataHolder(ViewGroup parent) {
            super(R.layout.list_item_package_clear_child_residual_data_packet, parent);
        }

        @Override
        public void onFindViews() {
            nameText = (TextView) findViewById(R.id.text_packageClearChildResidualDataPacketItem_name);
            typeText = (TextView) findViewById(R.id.text_packageClearChildResidualDataPacketItem_type);
            sizeText = (TextView) findViewById(R.id.text_packageClearChildResidualDataPacketItem_size);
            checkedImage = (ImageView) findViewById(R.id.image_packageClearChildResidualDataPacketItem_checked);
        }

        @Override
        public void onConfigViews(Context context) {
            checkedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The group comes from attachedAdapter.getGroup(groupPosition) when
                        // tapped, so a holder rebound to another group reports the right one.
                        // childData is likewise read at tap time.
                        listener.onCheckedChange((SelectableList) PackageClearResidualDataItemFactory.this.attachedAdapter.getGroup(PackageClearResidualDataHolder.this.groupPosition),
                                (SelectableEntry) PackageClearResidualDataHolder.this.childData);
                    }
                }
            });
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick((SelectableList) PackageClearResidualDataItemFactory.this.attachedAdapter.getGroup(PackageClearResidualDataHolder.this.groupPosition),
                                (SelectableEntry) PackageClearResidualDataHolder.this.childData);
                    }
                }
            });

            // The drawables are built once per holder here and reused on every bind. onSetData
            // relies on them existing, so onConfigViews must run before it.
            TextDrawable checkedIcon = new FontDrawable(context, FontDrawable.Icon.CHECKED);
            checkedIcon.setTextSize(18.0F);
            checkedDrawable = checkedIcon;

            TextDrawable uncheckedIcon = new FontDrawable(context, FontDrawable.Icon.UNCHECKED);
            uncheckedIcon.setTextSize(18.0F);
            uncheckedDrawable = uncheckedIcon.setTextColor(context.getResources().getColor(R.color.font_icon_grey));
        }

        @Override
        public void onSetData(Object object) {
            SelectableEntry data = (SelectableEntry) object;
            nameText.setText(data.path);
            // Formatter.formatFileSize treats the entry size as bytes and picks the unit from the
            // value.
            sizeText.setText(Formatter.formatFileSize(sizeText.getContext(), data.size));
            // readOnly true selects the dataGame label and false selects dataApp, and the label is
            // resolved through the row's context on each bind.
            typeText.setText(data.readOnly ? rowView.getContext().getString(R.string.text_packageClear_dataGame)
                    : rowView.getContext().getString(R.string.text_packageClear_dataApp));
            // Both branches set a drawable, so a reused row never keeps the previous entry's check
            // state.
            if (data.selected) {
                checkedImage.setImageDrawable(checkedDrawable);
            } else {
                checkedImage.setImageDrawable(uncheckedDrawable);
            }
        }
    }
}
