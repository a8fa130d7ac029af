/*
 * Shows a fixed placeholder row for an empty collected list, whose only action is a button that
 * asks the listener to add a local app. The layout is static, so nothing changes per bind, and the
 * click handler is attached once when a holder is configured.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * 列表为空条目工厂
 */
public final class EmptyCollectItemFactory extends ListItemFactory {
    EmptyCollectListener listener;

    public EmptyCollectItemFactory(EmptyCollectListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean accepts(Object object) {
        // Any Integer row is drawn as the placeholder, and onSetData ignores the value.
        return object instanceof Integer;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new EmptyCollectHolder(parent);
    }

    public interface EmptyCollectListener {
        void onAddLocalAppClick();
    }

    final class EmptyCollectHolder extends ListItemHolder {
        private TextView addButton;

        EmptyCollectHolder(ViewGroup parent) {
            super(R.layout.list_item_my_collect_list_empty, parent);
        }

        @Override
        public void onFindViews() {
            addButton = (TextView) findViewById(R.id.button_myCollectListEmptyItem_addLocalApp);
        }

        @Override
        public void onConfigViews(Context context) {
            // The listener is checked when the button is tapped, so a null listener makes the
            // button inert.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddLocalAppClick();
                    }
                }
            });
        }

        @Override
        public void onSetData(int position, Object data) {
        }
    }
}
