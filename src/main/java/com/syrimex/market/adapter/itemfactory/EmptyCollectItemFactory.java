package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;

import me.evdanor.a.k;
import me.evdanor.a.l;

/**
 * 列表为空条目工厂
 */
public final class EmptyCollectItemFactory extends l {
    /**
     * Empty state of a collect list, with a button to add local apps.
     */
    EmptyCollectListener listener;

    public EmptyCollectItemFactory(EmptyCollectListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean a(Object object) {
        // Any Integer is claimed whatever its value, and binding ignores the value.
        return object instanceof Integer;
    }

    @Override
    public k a(ViewGroup parent) {
        return new EmptyCollectHolder(parent);
    }

    public interface EmptyCollectListener {
        void onAddLocalAppClick();
    }

    final class EmptyCollectHolder extends k {
        private TextView addButton;

        EmptyCollectHolder(ViewGroup parent) {
            super(R.layout.list_item_my_collect_list_empty, parent);
        }

        @Override
        public void a() {
            addButton = (TextView) b(R.id.button_myCollectListEmptyItem_addLocalApp);
        }

        @Override
        public void a(Context context) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, the button does nothing.
                    if (listener != null) {
                        listener.onAddLocalAppClick();
                    }
                }
            });
        }

        @Override
        public void a(int position, Object data) {
        }
    }
}
