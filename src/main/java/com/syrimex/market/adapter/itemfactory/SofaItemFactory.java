/*
 * Shows a single row inflated from list_item_sofa. accepts returns true for any object, including
 * null, so every item offered to this factory gets the same row. onSetData leaves it unchanged.
 * The two settings are applied once per holder in onConfigViews.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.util.DensityUtil;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class SofaItemFactory extends ListItemFactory {
    /**
     * When set, the vertical padding becomes 10 dp on top and 20 dp at the bottom; the sides keep
     * the layout's padding.
     */
    boolean extraPadding;
    /** The page's own colour for the words and the box above them; 0 keeps the layout's. */
    int textColor;

    @Override
    public final ListItemHolder createHolder(ViewGroup viewGroup) {
        return new SofaViewHolder(viewGroup);
    }

    @Override
    public final boolean accepts(Object o) {
        return true;
    }

    final class SofaViewHolder extends ListItemHolder {
        private TextView sofaView;

        SofaViewHolder(ViewGroup container) {
            super(R.layout.list_item_sofa, container);
        }

        @Override
        public final void onFindViews() {
            sofaView = (TextView) findViewById(R.id.image_sofaItem);
        }

        @Override
        public final void onConfigViews(Context context) {
            if (extraPadding) {
                sofaView.setPadding(sofaView.getPaddingLeft(),
                        DensityUtil.dpToPx(context, 10),
                        sofaView.getPaddingRight(),
                        DensityUtil.dpToPx(context, 20));
            }
            if (textColor != 0) {
                sofaView.setTextColor(textColor);
                // The top compound drawable is mutated before tinting so the colour filter does
                // not change the shared state of the same drawable used elsewhere.
                sofaView.getCompoundDrawables()[1].mutate().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            }
        }

        @Override
        public final void onSetData(int position, Object item) {

        }
    }
}
