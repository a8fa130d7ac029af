package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;

import me.evdanor.a.k;
import me.evdanor.a.l;

/**
 * Header row showing a count. Any Integer item matches and is taken as that count.
 */
public final class AppSetCollectItemFactory extends l {

    AppSetCollectListener listener;

    public AppSetCollectItemFactory(AppSetCollectListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean a(Object data) {
        return data instanceof Integer;
    }

    @Override
    public k a(ViewGroup parent) {
        return new AppSetCollectHolder(parent);
    }

    public interface AppSetCollectListener {
        void onHeaderClick();
    }

    public final class AppSetCollectHolder extends k {
        private TextView countView;

        @Override
        public final void a() {
            countView = (TextView) b(R.id.textView_headerFavoriteApp_count);
        }

        @Override
        public final void a(Context context) {
            // The whole row is one click target, and the listener gets no position or data.
            y.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onHeaderClick();
                }
            });
        }

        @Override
        public final void a(int position, Object data) {
            Integer count = (Integer) data;
            // The count fills the placeholder in text_appsetCollect_count; for example, a value of
            // 5 is formatted into that string.
            countView.setText(y.getContext().getResources().getQuantityString(R.plurals.text_appsetCollect_count, count, count));
        }

        public AppSetCollectHolder(ViewGroup parent) {
            super(R.layout.list_item_app_set_collect, parent);
        }


    }
}
