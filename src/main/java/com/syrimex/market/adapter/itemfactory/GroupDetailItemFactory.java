/*
 * Renders ranked app rows in a group detail list. Each row shows a rank computed from its adapter
 * position minus the header count, in red for ranks up to 3, plus the icon, packageName and
 * summary. A row click passes the bound AppInfo's own position field to an optional listener.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class GroupDetailItemFactory extends ListItemFactory {

    public interface GroupDetailItemClickListener {
        public void onItemClick(int clickPosition);
    }

    /**
     * May be null, and row clicks are then ignored.
     */
    GroupDetailItemClickListener listener;

    public GroupDetailItemFactory(GroupDetailItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public boolean accepts(Object data) {
        return data instanceof AppInfo;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new GroupDetailItemHolder(parent);
    }

    final class GroupDetailItemHolder extends ListItemHolder {
        private TextView nameView;
        private TextView shortDescView;
        private SelroVanImageView iconView;
        private TextView sortView;

        @Override
        public void onSetData(int position, Object data) {

            final AppInfo appInfo = (AppInfo) data;
            // The displayed rank is one-based and reduced by the value
            // attachedAdapter.getHeaderCount() returns. For example, position 4 with it returning 2
            // shows 3.
            int rank = (position+1) - GroupDetailItemFactory.this.attachedAdapter.getHeaderCount();
            sortView.setText(String.valueOf(rank));

            // 当sortView设置的对应值是前3名的话，变成红色
            if(rank<=3){
                sortView.setTextColor(sortView.getContext().getResources().getColor(R.color.selrovan_red));
            }else{
                sortView.setTextColor(sortView.getContext().getResources().getColor(R.color.text_title));
            }


            iconView.loadImage(appInfo.iconUrl, 7701);
            nameView.setText(appInfo.packageName);
            shortDescView.setText(appInfo.summary);
        }

        GroupDetailItemHolder(ViewGroup parent) {
            super(R.layout.list_item_group_detail, parent);
        }

        @Override
        public void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.image_chooseAppItem_appIcon);
            sortView = (TextView) findViewById(R.id.group_detail_item_sort);
            nameView = (TextView) findViewById(R.id.text_chooseAppItem_appName);
            shortDescView = (TextView) findViewById(R.id.text_chooseAppItem_appShortDesc);
        }

        @Override
        public void onConfigViews(Context context) {
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(((AppInfo) itemData).position);
                }
            });
        }
    }
}
