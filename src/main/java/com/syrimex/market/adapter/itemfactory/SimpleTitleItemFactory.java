package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;

/**
 * Plain text section header; only SimpleTitle items match.
 */
public final class SimpleTitleItemFactory extends me.evdanor.a.t {

    public SimpleTitleItemFactory() {
        super();
    }


    @Override
	public boolean a(Object data) {
        return data instanceof SimpleTitle;
    }

    @Override
	public me.evdanor.a.s a(ViewGroup parent) {
        return new SimpleTitleHolder(parent);
    }

    /**
     * Wraps the header text; title is shown exactly as given.
     */
    public static final class SimpleTitle{
        public String title;
        public SimpleTitle(String title){
            this.title=title;
        }
    }

    public final class SimpleTitleHolder extends me.evdanor.a.s{

        private TextView titleView;

        public SimpleTitleHolder(ViewGroup parent) {
            super(R.layout.list_item_app_set_title_simple,parent);
        }

        @Override
        public void v() {
            titleView=(TextView) c(R.id.text_appSetTitleSimpleItem_title);
        }

        @Override
        public void a(Context context) {
        }


        @Override
        public void a(int position, Object data) {
            // The cast relies on a(Object) accepting only SimpleTitle.
            SimpleTitle simpleTitle =(SimpleTitle) data;
            titleView.setText(simpleTitle.title);
        }
    }

}
