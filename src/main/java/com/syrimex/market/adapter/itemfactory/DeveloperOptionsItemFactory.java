/*
 * Renders debug menu entries as list rows and rejects MenuSection items. Each row shows a title,
 * an optional description and hint, a toggle for SwitchItem state, and a mask over conflicted
 * items. The holder builds one click listener and one long-click listener in onConfigViews, and
 * onSetData attaches them according to the item's type. Each listener reads the holder's current
 * itemData when the event fires, lets the item act on the attached adapter, then calls
 * notifyDataSetChanged so every row redraws from the changed state.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;

import com.syrimex.market.R;
import com.syrimex.market.adapter.BindableItem;
import com.syrimex.market.feature.debug.DebugItem;
import com.syrimex.market.feature.debug.DeveloperOptionsBase;
import com.syrimex.market.feature.debug.DeveloperTestItem;
import com.syrimex.market.feature.debug.MenuSection;
import com.syrimex.market.feature.debug.SwitchItem;
import com.syrimex.market.widget.SkinToggleButton;

public final class DeveloperOptionsItemFactory extends me.evdanor.adapter.ListItemFactory {
    @Override
    public final boolean accepts(Object data) {
        return data instanceof DebugItem && !(data instanceof MenuSection);
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new DeveloperOptionsItem(parent);
    }

    class DeveloperOptionsItem extends BindableItem {
        @BindView(R.id.text_developerOptionsItem_title)
        TextView titleTextView;
        @BindView(R.id.toggle_developerOptionsItem)
        SkinToggleButton toggleButton;
        @BindView(R.id.text_developerOptionsItem_desc)
        TextView descTextView;
        @BindView(R.id.text_developerOptionsItem_notes)
        TextView notesTextView;
        @BindView(R.id.view_developerOptionsItem_disabledMask)
        View disabledMaskView;
        /**
         * Both listeners are built once in onConfigViews and reused on every bind. onSetData
         * relies on that having happened first; otherwise it attaches null listeners.
         */
        private View.OnClickListener clickListener;
        private View.OnLongClickListener longClickListener;

        @Override
        public final void onSetData(int position, Object data) {
            DebugItem item = (DebugItem) data;

            // The mask is shown over conflicted items and removed for all others, because rows are
            // reused.
            disabledMaskView.setVisibility(item.isConflicted() ? View.VISIBLE : View.GONE);

            titleTextView.setText(item.getTitle());

            CharSequence desc = item.getDescription();
            descTextView.setText(desc);
            // A null or empty description sets its view to GONE so it takes no space; the hint
            // below is handled the same way.
            descTextView.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);

            CharSequence hint = item.getHint();
            notesTextView.setText(hint);
            notesTextView.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);

            if (item instanceof SwitchItem) {
                SwitchItem switchItem = (SwitchItem) item;
                toggleButton.setChecked(switchItem.isEnabled());
                toggleButton.setVisibility(View.VISIBLE);
            } else {
                // Non-switch items also reset the check state, so a hidden toggle does not keep a
                // reused row's old value.
                toggleButton.setChecked(false);
                toggleButton.setVisibility(View.GONE);
            }
            // DeveloperOptionsBase is tested before DeveloperTestItem, so an item that is both
            // also gets the long-click handler.
            if (item instanceof DeveloperOptionsBase) {
                rowView.setOnLongClickListener(longClickListener);
                rowView.setOnClickListener(clickListener);
            } else if (item instanceof DeveloperTestItem) {
                rowView.setOnClickListener(clickListener);
            } else {
                // Setting a click listener makes a view clickable. Rows that are neither kind
                // therefore clear both listeners and clickable, undoing what an earlier bind set.
                rowView.setOnClickListener(null);
                rowView.setOnLongClickListener(null);
                rowView.setClickable(false);
            }
        }

        DeveloperOptionsItem(ViewGroup parent) {
            super(R.layout.list_item_developer_options, parent);
        }

        @Override
        public final void onConfigViews(final Context context) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read from itemData at click time, so this single listener works
                    // for whatever item the holder currently shows.
                    DebugItem item = (DebugItem) itemData;
                    if (item instanceof OptionClickListener) {
                        ((OptionClickListener) item).onOptionClick(DeveloperOptionsItemFactory.this.attachedAdapter, (DebugItem) itemData);
                        // Every row is redrawn so the visible state matches whatever the option
                        // changed.
                        DeveloperOptionsItemFactory.this.attachedAdapter.notifyDataSetChanged();
                    }
                }
            };

            longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DebugItem item = (DebugItem) itemData;
                    // Returning true consumes the long press. For other items, false lets it fall
                    // through to normal handling.
                    if (item instanceof DeveloperOptionsBase) {
                        ((DeveloperOptionsBase) item).refresh(DeveloperOptionsItemFactory.this.attachedAdapter);
                        DeveloperOptionsItemFactory.this.attachedAdapter.notifyDataSetChanged();
                        return true;
                    }
                    return false;
                }
            };
        }

    }

    public interface AdapterRefresher {
        void refresh(BaseAdapter adapter);
    }

    /**
     * Implemented by debug items that react to a row click. The click handler passes in the
     * attached adapter and the item itself, then notifies the adapter.
     */
    public interface OptionClickListener {
        void onOptionClick(BaseAdapter adapter, DebugItem option);
    }
}
