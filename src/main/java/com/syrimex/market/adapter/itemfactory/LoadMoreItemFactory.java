package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;

import me.evdanor.a.ad;
import me.evdanor.a.k;
import me.evdanor.a.n;

public final class LoadMoreItemFactory extends n {
    /**
     * -1 keeps the layout's own text colors. Because Color.WHITE is also -1, opaque white cannot
     * be applied through this field.
     */
    public int textColor = -1;

    public LoadMoreItemFactory(ad adapterListener) {
        super(adapterListener);
    }

    @Override
    public k a(ViewGroup parent) {
        return new LoadMoreItemHolder(parent);
    }

    public final class LoadMoreItemHolder extends n.a {
        private View loadingView;
        private TextView loadingText;
        private TextView errorText;
        private TextView endText;

        public LoadMoreItemHolder(ViewGroup parent) {
            super(R.layout.list_footer_load_more, parent);
        }

        @Override
        public void a() {
            loadingView = b(R.id.layout_loadMoreItem_loading);
            loadingText = (TextView) b(R.id.text_loadMoreItem_loading);
            errorText = (TextView) b(R.id.text_loadMoreItem_error);
            endText = (TextView) b(R.id.text_loadMoreItem_end);
        }

        @Override
        public void a(Context context) {
            // The base setup runs first, then the optional color goes to all three texts.
            super.a(context);
            if (textColor != -1) {
                loadingText.setTextColor(textColor);
                errorText.setTextColor(textColor);
                endText.setTextColor(textColor);
            }
        }

        @Override
        public View b() {
            return errorText;
        }

        @Override
        public void c() {
            // Each state method shows exactly one of the loading, error and end views and hides
            // the other two.
            loadingView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
            endText.setVisibility(View.GONE);
        }

        @Override
        public void d() {
            loadingView.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            endText.setVisibility(View.GONE);
        }

        @Override
        public void e() {
            loadingView.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            endText.setVisibility(View.VISIBLE);
        }
    }
}
