/*
 * Shows a MedalInfo as a grid cell holding its name, and reports taps on that name to a listener
 * given at construction. onFindViews looks up the title view, onConfigViews attaches the click
 * handler and onSetData writes the name.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;

public final class GeneItemFactory extends me.evdanor.adapter.ListItemFactory {
    /**
     * May be null, in which case taps do nothing.
     */
    OnGeneItemClickListener listener;

    public GeneItemFactory( OnGeneItemClickListener geneItemListener) {
        this.listener = geneItemListener;
    }

    @Override
    public final boolean accepts(Object obj) {
        return obj instanceof com.syrimex.market.model.MedalInfo;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup viewGroup) {
        return new GeneHolder(viewGroup);
    }

    public interface OnGeneItemClickListener {
        void onGeneClick(com.syrimex.market.model.MedalInfo medalInfo);
    }

    public final class GeneHolder extends me.evdanor.adapter.ListItemHolder {
        private TextView titleText;

        @Override
        public final void onSetData(int position, Object data) {
            com.syrimex.market.model.MedalInfo medalInfo = (com.syrimex.market.model.MedalInfo) data;
            titleText.setText(medalInfo.name);
        }

        public GeneHolder(ViewGroup viewGroup) {
            super(R.layout.grid_item_genes, viewGroup);
        }

        @Override
        public final void onFindViews() {
            titleText = (TextView) findViewById(R.id.text_genesItem_title);
        }

        @Override
        public final void onConfigViews(Context context) {
            // Only the title text is clickable, not the whole cell. The handler reads itemData at
            // tap time, so a recycled holder reports the MedalInfo it currently shows.
            titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (listener != null) {
                        listener.onGeneClick((com.syrimex.market.model.MedalInfo) itemData);
                    }
                }
            });
        }

    }
}
