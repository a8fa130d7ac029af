package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.feature.debug.MenuSection;
import com.syrimex.market.skin.SkinManager;

import me.evdanor.a.k;
import me.evdanor.a.l;

/**
 * Builds section title rows for the developer options list.
 */
public final class DeveloperOptionsTitleItemFactory extends l {
    OnDeveloperOptionClickListener listener;
    /**
     * The row at this position is drawn in the skin's primary colour. Rows already on screen only
     * change colour when they are bound again.
     */
    public int selectedPosition;

    public DeveloperOptionsTitleItemFactory(OnDeveloperOptionClickListener onDeveloperOptionClickListener) {
        this.listener = onDeveloperOptionClickListener;
    }

    @Override
    public final k a(ViewGroup viewGroup) {
        return new DeveloperOptionsTitleViewHolder(viewGroup);
    }

    @Override
    public final boolean a(Object o) {
        return o instanceof MenuSection;
    }

    public final class DeveloperOptionsTitleViewHolder extends k {
        private TextView titleView;

        public DeveloperOptionsTitleViewHolder(ViewGroup container) {
            super(R.layout.list_item_developer_options_title, container);
        }

        @Override
        public final void a() {
            titleView = (TextView) b(R.id.text_developerOptionsTitleItem_title);
        }

        @Override
        public final void a(Context context) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the holder's current position and section at click time, not the
                    // values from when the listener was set.
                    listener.onOptionClick(z, (MenuSection) A);
                }
            });
        }

        @Override
        public final void a(int position, Object item) {
            MenuSection menuSection = (MenuSection) item;

            if (selectedPosition == position) {
                titleView.setTextColor(SkinManager.getSkin(titleView.getContext()).getPrimaryColor());
            } else {
                titleView.setTextColor(titleView.getResources().getColor(R.color.text_title));
            }
            titleView.setText(menuSection.title);
        }
    }

    public interface OnDeveloperOptionClickListener {
        void onOptionClick(int position, MenuSection section);
    }
}
