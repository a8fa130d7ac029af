/*
 * Shows one line of text: each SimpleTitle row gets a SimpleTitleHolder, which puts
 * SimpleTitle.title into its single TextView.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;

public final class SimpleTitleItemFactory extends me.evdanor.adapter.RecyclerItemFactory {

    public SimpleTitleItemFactory() {
        super();
    }


    @Override
	public boolean accepts(Object data) {
        return data instanceof SimpleTitle;
    }

    @Override
	public me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new SimpleTitleHolder(parent);
    }

    /**
     * Holds only the text to show. The title is read again on each bind, so a change to it appears
     * the next time the row is bound.
     */
    public static final class SimpleTitle{
        public String title;
        public SimpleTitle(String title){
            this.title=title;
        }
    }

    /**
     * Inflates list_item_app_set_title_simple and finds its one TextView once, in onFindViews.
     */
    public final class SimpleTitleHolder extends me.evdanor.adapter.RecyclerItemHolder{

        private TextView titleView;

        public SimpleTitleHolder(ViewGroup parent) {
            super(R.layout.list_item_app_set_title_simple,parent);
        }

        @Override
        public void onFindViews() {
            titleView=(TextView) findViewById(R.id.text_appSetTitleSimpleItem_title);
        }

        /**
         * Nothing to configure, because the row has no click handling.
         */
        @Override
        public void onConfigViews(Context context) {
        }


        @Override
        public void onSetData(int position, Object data) {
            // The cast relies on accepts(Object) accepting only SimpleTitle.
            SimpleTitle simpleTitle =(SimpleTitle) data;
            titleView.setText(simpleTitle.title);
        }
    }

}
