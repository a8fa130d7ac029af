/*
 * Renders a group card in a RecyclerView row, with its icon, name and a formatted count of today's
 * comments. The constructor is package-private, so only code in this package can create the
 * factory. The stored listener's interface declares no callbacks.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.GroupInfo;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;

public final class GroupHorizontalItemFactory extends RecyclerItemFactory {
    public interface GroupHorizontalClickListener {
    }

    private GroupHorizontalClickListener listener;

    GroupHorizontalItemFactory(GroupHorizontalClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean accepts(Object data) {
        return data instanceof GroupInfo;
    }

    @Override
    public RecyclerItemHolder createHolder(ViewGroup parent) {
        return new GroupHorizontalHolder(parent);
    }

    final class GroupHorizontalHolder extends RecyclerItemHolder {

        private SelroVanImageView iconView;
        private TextView todayNumberView;
        private TextView titleView;

        @Override
        public void onSetData(int position, Object data) {
            // The cast throws ClassCastException for data that accepts would reject, and item must
            // be non-null.
            GroupInfo item = (GroupInfo) data;

            iconView.displayImage(item.iconUrl);
            titleView.setText(item.name);
            // The count is turned into text before formatting, so it fills a placeholder in
            // my_group_item_mid_format_today; for example, 12 becomes "12".
            todayNumberView.setText(todayNumberView.getContext().getString(R.string.my_group_item_mid_format_today, String.valueOf(item.todayCommentNum)));
        }

        GroupHorizontalHolder(ViewGroup parent) {
            super(R.layout.list_item_group_horizontal, parent);
        }

        @Override
        public void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_groupHorizontalItem_icon);
            titleView = (TextView) findViewById(R.id.text_groupHorizontalItem_title);
            todayNumberView = (TextView) findViewById(R.id.text_groupHorizontalItem_todayNumber);

        }

        @Override
        public void onConfigViews(Context context) {
            // The image type is set once per holder here, and onSetData supplies only the URL
            // through displayImage.
            iconView.setImageType(7707);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}
