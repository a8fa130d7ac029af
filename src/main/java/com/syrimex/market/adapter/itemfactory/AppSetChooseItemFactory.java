/*
 * Shows each AppSet as a tappable name row with a folder icon and reports the chosen set to an
 * AppSetChooseListener. onConfigViews styles the name view and attaches the click handler once per
 * holder, while onSetData only swaps the text. The icon and handler therefore carry over when a
 * holder is reused for another set.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class AppSetChooseItemFactory extends ListItemFactory {

    AppSetChooseListener listener;

    public AppSetChooseItemFactory(AppSetChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean accepts(Object data) {
        return data instanceof AppSet;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new AppSetChooseHolder(parent);
    }

    public interface AppSetChooseListener {
        void onItemClick(AppSet appSet);
    }

    public final class AppSetChooseHolder extends ListItemHolder {

        private TextView nameView;

        @Override
        public final void onFindViews() {
            nameView = (TextView) findViewById(R.id.textview_appsetChooseItem_name);
        }

        @Override
        public final void onConfigViews(Context context) {
            TextDrawable folderDrawable = new FontDrawable(context, FontDrawable.Icon.ADD_TO_FOLDER);
            folderDrawable.setTextSize(20f);
            // The left drawable is whatever setTextColor returns after tinting the glyph with the
            // title text color.
            nameView.setCompoundDrawablesWithIntrinsicBounds(
                    folderDrawable.setTextColor(context.getResources().getColor(R.color.text_title)),
                    null, null, null);
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // itemData is read at tap time, so the set reported is the one currently
                    // bound.
                    if (listener != null)
                        listener.onItemClick((AppSet) itemData);
                }
            });
        }

        @Override
        public final void onSetData(int position, Object data) {
            AppSet appSet = (AppSet) data;
            nameView.setText(appSet.name);
        }

        public AppSetChooseHolder(ViewGroup parent) {
            super(R.layout.list_item_appset_choose, parent);
        }

    }

}
