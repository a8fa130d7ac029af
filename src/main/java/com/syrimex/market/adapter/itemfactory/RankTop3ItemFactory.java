/*
 * Builds a ranking header for a Section whose left, center and right groups fill three slots. Each
 * slot has an icon, name, size and hollow download button. onConfigViews wires each slot's click
 * to the optional listener with its slot index 0 to 2. onSetData loads the background and binds
 * each slot through bindItem, which hides slots with no app. Size text depends on a preference and
 * on the cached download state for that package.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.download.DownloadCache;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.model.Section;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class RankTop3ItemFactory extends ListItemFactory {

    /**
     * May be null; slot clicks are then ignored.
     */
    RankedAppItemFactory.OnRankedAppClickListener listener;

    public RankTop3ItemFactory(RankedAppItemFactory.OnRankedAppClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        // Claims every Section regardless of its contents. Empty groups are handled at bind time
        // by hiding their slots.
        return data instanceof Section;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new RankTop3Holder(parent);
    }

    final class RankTop3Holder extends ListItemHolder {
        private SelroVanImageView backgroundView;
        private SelroVanImageView icon1View;
        private SelroVanImageView icon2View;
        private SelroVanImageView icon3View;
        private TextView nameView1;
        private TextView nameView2;
        private TextView nameView3;
        private TextView sizeView1;
        private TextView sizeView2;
        private TextView sizeView3;
        private DownloadButton operationButton1;
        private DownloadButton operationButton2;
        private DownloadButton operationButton3;
        private View itemView1;
        private View itemView2;
        private View itemView3;

        RankTop3Holder(ViewGroup parent) {
            super(R.layout.list_header_rank_top3, parent);
        }

        @Override
        public final void onFindViews() {
            backgroundView = (SelroVanImageView) findViewById(R.id.image_rankTop3ListItem_bg);
            icon1View = (SelroVanImageView) findViewById(R.id.image_rankTop3ListHead_icon1);
            icon2View = (SelroVanImageView) findViewById(R.id.image_rankTop3ListHead_icon2);
            icon3View = (SelroVanImageView) findViewById(R.id.image_rankTop3ListHead_icon3);
            nameView1 = (TextView) findViewById(R.id.text_rankTop3ListHead_name1);
            nameView2 = (TextView) findViewById(R.id.text_rankTop3ListHead_name2);
            nameView3 = (TextView) findViewById(R.id.text_rankTop3ListHead_name3);
            sizeView1 = (TextView) findViewById(R.id.text_rankTop3ListHead_size1);
            sizeView2 = (TextView) findViewById(R.id.text_rankTop3ListHead_size2);
            sizeView3 = (TextView) findViewById(R.id.text_rankTop3ListHead_size3);
            operationButton1 = (DownloadButton) findViewById(R.id.text_rankTop3ListHead_operation1);
            operationButton2 = (DownloadButton) findViewById(R.id.text_rankTop3ListHead_operation2);
            operationButton3 = (DownloadButton) findViewById(R.id.text_rankTop3ListHead_operation3);
            // Hollow mode is set once when the buttons are found, not on each bind.
            operationButton1.setHollowMode(true);
            operationButton2.setHollowMode(true);
            operationButton3.setHollowMode(true);
            itemView1 = findViewById(R.id.layout_rankTop3ListItem_app1);
            itemView2 = findViewById(R.id.layout_rankTop3ListItem_app2);
            itemView3 = findViewById(R.id.layout_rankTop3ListItem_app3);
        }

        @Override
        public final void onConfigViews(Context context) {
            itemView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group is read from the currently bound Section at click time. The index
                    // passed (0, 1, 2) matches the position used when binding that slot's button.
                    if (listener != null)
                        listener.onItemClick(0, ((Section) itemData).leftGroup);
                }
            });
            itemView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(1, ((Section) itemData).centerGroup);
                }
            });
            itemView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(2, ((Section) itemData).rightGroup);
                }
            });
        }

        @Override
        public final void onSetData(int position, Object item) {
            Section section = (Section) item;
            // The background type and drawable are applied on every bind, not once in
            // onConfigViews.
            backgroundView.setImageType(7708);
            backgroundView.loadImage(R.drawable.image_rank_top3_background);
            // Slot order is fixed as left, center, right, mapping to positions 0, 1 and 2.
            bindItem(itemView1, icon1View, nameView1, sizeView1, operationButton1, 0, section.leftGroup);
            bindItem(itemView2, icon2View, nameView2, sizeView2, operationButton2, 1, section.centerGroup);
            bindItem(itemView3, icon3View, nameView3, sizeView3, operationButton3, 2, section.rightGroup);
        }

        private void bindItem(View itemView, SelroVanImageView iconView,
                              TextView nameView, TextView sizeView, DownloadButton operationButton,
                              final int position, final AppInfo appInfo) {
            // A null group hides the whole slot. The visible branch resets visibility to VISIBLE
            // so a reused holder shows slots that an earlier Section had hidden.
            if (appInfo != null) {
                final Context context = rowView.getContext();
                iconView.a(appInfo.iconUrl, 7701);
                nameView.setText(appInfo.packageName);

                // Looked up by package name and the listed versionCode. It is loaded even when the
                // size ends up hidden.
                DownloadCache cache = DownloadCache.loadCache(context, appInfo.packageName, appInfo.versionCode);
                if (appInfo.sizeHidden) {
                    sizeView.setVisibility(View.GONE);
                } else {
                    sizeView.setVisibility(View.VISIBLE);

                    // 首先判断是不是应该显示增量包大小模式
                    boolean iuModeEnabled = appInfo.size > 0
                            && PrefsHelper.getBoolean2(context, null,
                            "switch_open_iu_update", true);

                    // 只有增量更新打开、增量包存在、缓存存在且 版本号不同 且 当前版本已安装 的情况下才显示增量包大小
                    if (!iuModeEnabled || cache == null || cache.versionCode == appInfo.versionCode || cache.state != PackageState.INSTALLED) {
                        // 显示原来的大小
                        sizeView.setText(appInfo.formatSize(sizeView.getContext()));
                    } else {
                        // 显示增量包大小
                        sizeView.setText(Formatter.formatFileSize(context, appInfo.size));
                    }
                }
                // The slot position goes to the button binder so download actions carry the same
                // index as the click listener.
                AppItemBinder.bindDownloadButton(operationButton, appInfo, position);
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
            }
        }
    }
}
