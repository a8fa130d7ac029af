/*
 * Supplies a row that offers to create a new app set: a button with an add icon whose taps go to
 * an AppSetChooseCreateListener. The row binds no data, so onSetData is empty.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class AppSetChooseCreateItemFactory extends ListItemFactory {

    AppSetChooseCreateListener listener;

    public AppSetChooseCreateItemFactory(AppSetChooseCreateListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean accepts(Object data) {
        // Rejects every object, null included, so no item in the data ever matches this factory.
        return false;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new AppSetChooseCreateHolder(parent);
    }

    public interface AppSetChooseCreateListener {
        void onCreateClick();
    }

    final class AppSetChooseCreateHolder extends ListItemHolder {

        private TextView createButton;

        @Override
        public final void onFindViews() {
            createButton = (TextView) findViewById(R.id.button_appsetChooseCreate_create);
        }

        @Override
        public final void onConfigViews(Context context) {
            // The icon is a font glyph drawn at text size 20 and placed to the left of the button
            // text at its intrinsic bounds.
            TextDrawable addDrawable = new FontDrawable(context, FontDrawable.Icon.ADD);
            addDrawable.setTextSize(20f);
            createButton.setCompoundDrawablesWithIntrinsicBounds(addDrawable, null, null, null);
            createButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With a null listener the tap does nothing.
                    if (listener != null)
                        listener.onCreateClick();
                }
            });
        }

        @Override
        public final void onSetData(int position, Object data) {
        }

        AppSetChooseCreateHolder(ViewGroup parent) {
            super(R.layout.list_item_appset_choose_create, parent);
        }

    }

}
