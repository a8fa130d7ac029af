/*
 * Builds header rows for the gift sections of a list. accepts matches GiftEntry items and
 * createHolder inflates a GiftHeaderHolder. Each bind sets the section title from the entry's
 * GiftType, shows or hides the “更多” link from its shown flag, and hides the divider on position 0.
 * A click on the title area reaches the factory's shared listener only while the entry's shown
 * flag is true, and passes the entry's type.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.GiftEntry;
import com.syrimex.market.model.GiftType;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class GiftZoneHeaderItemFactory extends ListItemFactory {

    /**
     * Shared by every holder this factory creates. It may be null, and title clicks are then
     * ignored.
     */
    GiftTitleClickListener listener;

    public interface GiftTitleClickListener{
        public void onGiftTitleClick(GiftType type);
    }

    public GiftZoneHeaderItemFactory(GiftTitleClickListener listener){
        this.listener = listener;
    }

    @Override
    public boolean accepts(Object data) {
        // Subclasses of GiftEntry also match. Null never matches, because instanceof is false for
        // null.
        return data instanceof GiftEntry;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new GiftHeaderHolder(parent);
    }

    final class GiftHeaderHolder extends ListItemHolder {
        private TextView titleView;
        private View moreView;
        private View dividerView;
        private RelativeLayout titleLayout;

        @Override
        public void onSetData(int position, Object data) {
            // The cast throws ClassCastException for data that is not a GiftEntry. A null entry
            // leaves the title and “更多” as the previous binding set them, but the divider below is
            // still updated.
            GiftEntry header = (GiftEntry)data;

            if(header != null){
                // A GiftType without a case here keeps whatever title the reused holder showed
                // before. A null type makes the switch throw NullPointerException.
                switch (header.type){
                    case INSTALLED_GIFT:    // 已安装应用礼包
                        titleView.setText(rowView.getContext().getString(R.string.title_giftDetail_installed));
                        break;
                    case NEW_SHELVES_GIFT:  // 最新上架礼包
                        titleView.setText(rowView.getContext().getString(R.string.title_giftDetail_new));
                        break;
                    case HOT_GIFT:  // 最热礼包
                        titleView.setText(rowView.getContext().getString(R.string.title_giftDetail_hot));
                        break;
                }

                // 控制“更多”的显示隐藏
                if(!header.shown){
                    // INVISIBLE rather than GONE, so the link's space in the layout is kept when
                    // it is hidden.
                    moreView.setVisibility(View.INVISIBLE);
                }else{
                    moreView.setVisibility(View.VISIBLE);
                }
            }

            //设置分割线的显示隐藏
            dividerView.setVisibility(position== 0 ? View.GONE : View.VISIBLE);
        }

        GiftHeaderHolder(ViewGroup parent) {
            super(R.layout.list_item_card_activity_giftzone_header, parent);
        }

        @Override
        public void onFindViews() {
            titleView = (TextView) findViewById(R.id.header_title); // 标题文字
            moreView = findViewById(R.id.header_more);// “更多”
            dividerView = findViewById(R.id.header_divider);   // 分割线
            titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        }

        @Override
        public void onConfigViews(Context context) {

            // Set once per holder. The same listener then serves every entry this holder is later
            // bound to.
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // itemData is read at click time, so the check and the reported type belong to
                    // the entry bound most recently. The condition matches the one that makes “更多”
                    // visible.
                    if(((GiftEntry) itemData).shown){    // “更多”显示时才响应点击

                        if (listener != null)
                            listener.onGiftTitleClick(((GiftEntry) itemData).type);
                    }
                }
            });
        }
    }
}
