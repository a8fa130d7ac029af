/*
 * Shows a Category as a titled row with a nested grid of its genes, which can be expanded to all
 * genes or collapsed to the first eight. Each holder owns its own grid adapter fed by
 * GeneItemFactory, and forwards a gene tap together with the bound Category to the listener given
 * at construction. The expanded flag lives on the Category model, so it survives holder recycling
 * and each bind hands the stored state back to the expand helper. onConfigViews must run before
 * onSetData, since binding uses the helper that onConfigViews creates.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.widget.NestedGridView;

import java.util.ArrayList;
import java.util.LinkedList;

public final class GenesCategoryItemFactory extends me.evdanor.adapter.ListItemFactory {
    OnGenesCategoryGeneClickListener listener;

    public GenesCategoryItemFactory( final OnGenesCategoryGeneClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object obj) {
        return obj instanceof com.syrimex.market.model.Category;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup viewGroup) {
        return new GenesCategoryHolder(viewGroup);
    }

    public interface OnGenesCategoryGeneClickListener {
        void onGeneClick( com.syrimex.market.model.Category category,  com.syrimex.market.model.MedalInfo medalInfo);
    }

    public final class GenesCategoryHolder extends me.evdanor.adapter.ListItemHolder {

        TextView expandText;
        private NestedGridView geneGrid;
        me.evdanor.adapter.ItemListAdapter geneAdapter;
        com.syrimex.market.widget.ExpandableHeightView expandHelper;
        private TextView titleText;

        @Override
        public final void onSetData(int position, Object data) {
            com.syrimex.market.model.Category category = (com.syrimex.market.model.Category) data;
            // The title is the name plus the tag count, so a category named Action with 12 tags
            // reads Action(12).
            titleText.setText(category.info.name + "(" + category.ownTags.size() + ")");
            // Passes the stored visible flag to the helper, so a recycled holder takes this
            // category's expanded state rather than the previous one's.
            expandHelper.measureHeights(category.visible);
        }

        public GenesCategoryHolder(ViewGroup viewGroup) {
            super(R.layout.list_item_genes_category, viewGroup);
        }

        @Override
        public final void onFindViews() {
            titleText = (TextView) findViewById(R.id.text_genesCategoryItem_title);
            expandText = (TextView) findViewById(R.id.text_genesCategoryItem_expand);
            geneGrid = (NestedGridView) findViewById(R.id.grid_genesCategoryItem_content);
        }

        @Override
        public final void onConfigViews(final Context context) {
            // Each holder gets its own adapter starting from an empty list; the grid's data is
            // supplied later in setExpanded.
            geneAdapter = new me.evdanor.adapter.ItemListAdapter(new LinkedList<Object>());
            geneAdapter.addFactory(new GeneItemFactory(new GeneItemFactory.OnGeneItemClickListener() {
                @Override
                public final void onGeneClick( com.syrimex.market.model.MedalInfo medalInfo) {
                    if (listener != null) {
                        // The Category is read from itemData when the gene is tapped, so the
                        // report names the category bound at that moment, not the one present when
                        // the listener was made.
                        listener.onGeneClick((com.syrimex.market.model.Category) GenesCategoryHolder.this.itemData, medalInfo);
                    }
                }

            }));
            geneGrid.setAdapter(geneAdapter);
            expandText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    com.syrimex.market.model.Category category = (com.syrimex.market.model.Category) GenesCategoryHolder.this.itemData;
                    // The toggled flag is written to the model before animating, so a later bind
                    // reads the new state back.
                    category.visible = !category.visible;
                    expandHelper.animate(category.visible);
                }
            });

            // Created after the expand listener; that listener reads this field only when tapped,
            // by which time it is set.
            expandHelper = new com.syrimex.market.widget.ExpandableHeightView(rowView) {

                @Override
                public final void setExpanded(boolean expanded) {
                    com.syrimex.market.model.Category category = (com.syrimex.market.model.Category) GenesCategoryHolder.this.itemData;
                    if (expanded) {
                        // Expanded shows every tag in ownTags.
                        expandText.setText(R.string.text_gene_closeAll);
                        geneAdapter.setDataList(category.ownTags);
                    } else {
                        expandText.setText(R.string.text_gene_openAll);

                        // Collapsed view shows at most the first eight genes
                        if (category.extraTags == null && category.ownTags != null && category.ownTags.size() > 0) {
                            // The short list is built only on the first collapse of a category
                            // with at least one tag and is cached in extraTags; later collapses
                            // reuse it, so it reflects ownTags as they were then. For 12 tags it
                            // takes entries 0 to 7; for 5 tags the loop breaks at i = 5 and keeps
                            // all five. With null or empty ownTags, extraTags stays null and that
                            // null is passed on below.
                            category.extraTags = new ArrayList<>( 8);
                            for (int i = 0; i < 8; i++) {
                                if (category.ownTags.size() <= i) {
                                    break;
                                }
                                category.extraTags.add(category.ownTags.get(i));
                            }
                        }
                        geneAdapter.setDataList(category.extraTags);
                    }
                }
            };
        }
    }
}
