/*
 * Renders each SelectableList as a group header in an expandable list. The header shows the list's
 * name, a size line, a progress spinner, an expand indicator and a tri-state check icon.
 * onFindViews caches the views, and onConfigViews builds the three check drawables and the click
 * handler. onSetData picks one of four display states from the group's flags and child count. Taps
 * on the check icon go to PackageClearGroupListener, which receives only the group.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.SelectableList;
import com.syrimex.market.skin.SkinDrawables;
import com.syrimex.market.widget.ExpandIndicatorView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

public final class PackageClearGroupItemFactory extends me.evdanor.adapter.ExpandableGroupFactory {
    /**
     * May be null, in which case check taps are ignored.
     */
    PackageClearGroupListener listener;

    public PackageClearGroupItemFactory(PackageClearGroupListener listener){
        this.listener = listener;
    }
    @Override
    public boolean accepts(Object object) {
        return object instanceof SelectableList;
    }

    @Override
    public me.evdanor.adapter.ExpandableGroupHolder createHolder(ViewGroup parent) {
        return new PackageClearGroupHolder(parent);
    }

    public interface PackageClearGroupListener {
        void onCheckedChange(SelectableList data);
    }

    public final class PackageClearGroupHolder extends me.evdanor.adapter.ExpandableGroupHolder {
        private TextView titleText;
        private ImageView checkedImage;
        private TextView sizeText;
        private ProgressBar progressBar;
        private ExpandIndicatorView expandIndicator;

        private Drawable checkedDrawable;
        private Drawable partCheckedDrawable;
        private Drawable uncheckedDrawable;


        public PackageClearGroupHolder(ViewGroup parent) {
            super(parent);
        }

        @Override
        public void onFindViews() {
            titleText = (TextView) findViewById(R.id.text_packageClearGroupItem_title);
            checkedImage = (ImageView) findViewById(R.id.image_packageClearGroupItem_checked);
            sizeText = (TextView) findViewById(R.id.text_packageClearGroupItem_size);
            progressBar = (ProgressBar) findViewById(R.id.progress_packageClearGroupItem);
            expandIndicator = (ExpandIndicatorView) findViewById(R.id.indicator_packageClearGroupItem_expand);
        }

        @Override
        public void onConfigViews(final Context context) {
            // onSetData swaps in one of the font drawables below only in the has-children state.
            // The other states hide the view instead of changing its drawable.
            checkedImage.setImageDrawable(SkinDrawables.createCheckIcon(context));
            checkedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // groupData is read at tap time, and taps are dropped while the group is
                    // dirty, the same flag under which onSetData shows the cleaning state.
                    if (listener != null && !((SelectableList) PackageClearGroupHolder.this.groupData).dirty) {
                        listener.onCheckedChange((SelectableList) PackageClearGroupHolder.this.groupData);
                    }
                }
            });

            TextDrawable checkedIcon = new FontDrawable(context, FontDrawable.Icon.CHECKED);
            checkedIcon.setTextSize(18.0F);
            checkedDrawable = checkedIcon;

            // The part-checked icon is used when some but not all children are selected.
            TextDrawable partCheckedIcon = new FontDrawable(context, FontDrawable.Icon.PART_CHECKED);
            partCheckedIcon.setTextSize(18.0F);
            partCheckedDrawable = partCheckedIcon;

            TextDrawable uncheckedIcon = new FontDrawable(context, FontDrawable.Icon.UNCHECKED);
            uncheckedIcon.setTextSize(18.0F);
            uncheckedDrawable = uncheckedIcon.setTextColor(context.getResources().getColor(R.color.font_icon_grey));
        }

        @Override
        public void onSetData(Object object) {
            SelectableList data = (SelectableList) object;
            titleText.setText(data.name);
            // States are checked in priority order: hidden wins over dirty, which wins over having
            // children. Every branch sets the visibility of the indicator, spinner and check icon
            // and the size text, so a recycled header keeps no leftovers. For example, a group
            // with both hidden and dirty true shows the spinner with empty size text, not the
            // cleaning text.
            if (data.hidden) {
                expandIndicator.setVisibility(View.INVISIBLE);
                sizeText.setText(null);
                progressBar.setVisibility(View.VISIBLE);
                checkedImage.setVisibility(View.INVISIBLE);
            } else if (data.dirty) {
                expandIndicator.setVisibility(View.INVISIBLE);
                sizeText.setText(R.string.text_packageClear_cleaning);
                progressBar.setVisibility(View.VISIBLE);
                checkedImage.setVisibility(View.INVISIBLE);
            } else if (data.getChildCount() > 0) {
                expandIndicator.setVisibility(View.VISIBLE);
                // Indicator follows the group's expanded state
                expandIndicator.setChecked(expanded);
                sizeText.setText(Formatter.formatShortFileSize(sizeText.getContext(), data.totalSize));
                progressBar.setVisibility(View.INVISIBLE);
                // This gives the tri-state check: isAllSelected shows checked. Otherwise
                // selectedCount 0 shows unchecked, and any other count, such as 2, shows
                // part-checked.
                if (data.isAllSelected()) {
                    checkedImage.setImageDrawable(checkedDrawable);
                } else {
                    boolean unselected = data.selectedCount == 0;
                    if (unselected) {
                        checkedImage.setImageDrawable(uncheckedDrawable);
                    } else {
                        checkedImage.setImageDrawable(partCheckedDrawable);
                    }
                }
                checkedImage.setVisibility(View.VISIBLE);
            } else {
                // With no children the check icon is GONE rather than INVISIBLE, so it gives up
                // its space in the layout, while the size slot shows the cannotFind text.
                expandIndicator.setVisibility(View.INVISIBLE);
                sizeText.setText(R.string.text_packageClear_cannotFind);
                progressBar.setVisibility(View.INVISIBLE);
                checkedImage.setVisibility(View.GONE);
            }
        }
    }


}
