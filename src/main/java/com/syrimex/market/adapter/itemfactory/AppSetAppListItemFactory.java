/*
 * Renders an app inside an app set in one of three modes and reports taps to an OnActionListener.
 * The factory's mode and longClickEnabled fields are shared by every holder it creates:
 * onConfigViews reads longClickEnabled and the edit mode once to decide which listeners to attach,
 * while the row click and onSetData read mode each time they run. In select mode (3) a row tap
 * flips the AppInfo's offShelf flag, and onSetData uses that flag as the checkbox state, so the
 * selection is kept in the data, not the view. Other modes show a download button bound to the app
 * in place of the checkbox.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.syrimex.market.R;
import com.syrimex.market.adapter.BindableViewHolder;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.StateListBuilder;
import com.syrimex.market.widget.TextDrawable;

public final class AppSetAppListItemFactory extends me.evdanor.adapter.RecyclerItemFactory {

    /**
     * 是否长按监听
     */
    public boolean longClickEnabled;
    /**
     * 显示模式  2、编辑模式  3、选择模式
     */
    public int mode = 1;
    /**
     * May be null; every callback below checks it first, and with no listener the edit click also
     * skips its stats event.
     */
    OnActionListener listener;

    public AppSetAppListItemFactory(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof AppInfo;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new AppSetAppListItem(parent);
    }

    class AppSetAppListItem extends BindableViewHolder {

        @BindView(R.id.image_appsetApp_icon)
        SelroVanImageView iconImageView;
        @BindView(R.id.textview_appsetApp_name)
        TextView nameTextView;
        @BindView(R.id.textview_appsetApp_description)
        TextView descriptionTextView;
        @BindView(R.id.textview_appsetApp_download)
        DownloadButton downloadTextView;
        @BindView(R.id.checkbox_appsetApp_check)
        CheckBox selectCheckBox;
        @BindView(R.id.tv_appset_dianping)
        TextView tvDianping;
        @BindView(R.id.image_appset_dianping)
        ImageView imageDianping;

        AppSetAppListItem(ViewGroup parent) {
            super(R.layout.list_item_appset_app, parent);
        }

        @Override
        public void onConfigViews(final Context context) {
            TextDrawable editDrawable = new FontDrawable(rowView.getContext(), FontDrawable.Icon.EDIT);
            editDrawable.setTextSize(14.0f);
            imageDianping.setBackgroundDrawable(editDrawable);

            // The checkbox button becomes a state list: the 18-size CHECKED icon for the checked
            // state and the UNCHECKED icon for every other state.
            StateListBuilder stateListBuilder = new StateListBuilder();
            TextDrawable checkedDrawable = new FontDrawable(selectCheckBox.getContext(), FontDrawable.Icon.CHECKED);
            checkedDrawable.setTextSize(18.0f);
            StateListBuilder checkedBuilder = stateListBuilder.addChecked(checkedDrawable);
            TextDrawable uncheckedDrawable = new FontDrawable(selectCheckBox.getContext(), FontDrawable.Icon.UNCHECKED);
            uncheckedDrawable.setTextSize(18.0f);
            selectCheckBox.setButtonDrawable(checkedBuilder.addDefault(uncheckedDrawable).build());

            // A 40 by 14 rounded, outlined label whose text takes the current skin's primary
            // color, read once when the views are configured.
            tvDianping.setBackgroundDrawable(new ShapeBuilder(context)
                    .colorRes(R.color.windowBackground)
                    .cornerRadius(3.0f)
                    .strokeWidth(0.5f)
                    .size(40, 14)
                    .build());
            tvDianping.setTextColor(SkinManager.getSkin(context).getPrimaryColor());
            selectCheckBox.setChecked(false);

            // 长按监听
            if (longClickEnabled) {
                // Attached only if longClickEnabled is already true when this holder is
                // configured; turning it on later does not reach existing holders, and turning it
                // off does not remove this listener.
                rowView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // itemData is read at press time, so the callback gets the app bound to
                        // the row now. Returning false below leaves the press unconsumed, so
                        // Android still runs the row's click listener when the finger lifts.
                        if (listener != null) {
                            listener.onItemLongClick((AppInfo) itemData);
                        }
                        // 继续做长按事件
                        return false;
                    }
                });
            }

            // 只有编辑模式需要点击评论
            if (mode == 2) {
                // Like the long-click listener, this is attached only if mode is 2 at
                // configuration time; the stats event carries the appId as a string.
                descriptionTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                           StatFactory.createEventWithString("appEdit", "" + ((AppInfo) itemData).appId).submit(context);
                            listener.onEditClick((AppInfo) itemData);
                        }
                    }
                });
            }

            // Only the button view is forwarded; the status and progress that the button reports
            // are dropped.
            downloadTextView.setOnDownloadClickListener(new DownloadButton.OnDownloadClickListener() {
                @Override
                public void onDownloadClick(View downloadButton, String status, int progress) {
                    if (listener != null) {
                        listener.onDownloadClick(downloadButton);
                    }
                }
            });

            // Reads mode on every tap, unlike the listeners above, so switching the factory's mode
            // changes what an already configured row does.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    /**
                     * 选择模式：点击切换勾选
                     */
                    if (3 == mode) {
                        // 切换选中状态
                        ((AppInfo) itemData).offShelf = !((AppInfo) itemData).offShelf;
                        // Mutates the shared AppInfo, so the selection survives rebinding, because
                        // onSetData sets the checkbox from the same flag.
                        selectCheckBox.setChecked(((AppInfo) itemData).offShelf);
                        if (listener != null) {
                            selectCheckBox.isChecked();
                        }
                    }
                    /**
                     * 普通 编辑
                     */
                    else {
                        if (listener != null) {
                            listener.onItemClick((AppInfo) itemData);
                        }
                    }
                }
            });

        }

        @Override
        public void onSetData(int position, Object data) {
            AppInfo app = (AppInfo) data;

            selectCheckBox.setChecked(app.offShelf);
            iconImageView.loadImage(app.iconUrl, 7701);
            nameTextView.setText(app.packageName);

            /*
              评论信息
             */
            if (!TextUtils.isEmpty(app.itemDescription) && !"null".equalsIgnoreCase(app.itemDescription)) {
                // The text "null" in any letter case counts as missing, the same as empty. Each of
                // the three branches sets the visibility of both tvDianping and imageDianping, so
                // nothing from the app this row showed before carries over; the long indent is
                // used only together with tvDianping.
                tvDianping.setVisibility(View.VISIBLE);
                imageDianping.setVisibility(View.GONE);
                descriptionTextView.setText("              " + app.itemDescription);
            }
            // 有评论
            else if (!TextUtils.isEmpty(app.apkMd5)
                    && !"null".equalsIgnoreCase(app.apkMd5)) {
                // Second choice: apkMd5 is shown as the description when itemDescription is
                // missing.
                tvDianping.setVisibility(View.GONE);
                // 如果是编辑模式，需要显示编辑按钮
                if (2 == mode) {
                    // In edit mode the edit marker appears and the text gets a short indent; in
                    // other modes the text is shown bare.
                    imageDianping.setVisibility(View.VISIBLE);
                    descriptionTextView.setText("     " + app.apkMd5);
                } else {
                    imageDianping.setVisibility(View.GONE);
                    descriptionTextView.setText(app.apkMd5);
                }
            }
            // 暂无评论
            else {
                // Neither text is present, so the empty-review string is shown, indented only when
                // the edit marker shows.
                tvDianping.setVisibility(View.GONE);
                if (2 == mode) {
                    imageDianping.setVisibility(View.VISIBLE);
                    descriptionTextView.setText("     " + rowView.getContext().getString(R.string.text_appsetEdit_emptyDianPing));
                } else {
                    imageDianping.setVisibility(View.GONE);
                    descriptionTextView.setText(R.string.text_appsetEdit_emptyDianPing);
                }
            }

            /*
                按钮或勾选
             */
            // 选择模式才显示选择框
            if (3 == mode) {
                // Select mode swaps the download button for the checkbox; bindApp runs only when
                // the button is visible, so select mode never binds download state.
                selectCheckBox.setVisibility(View.VISIBLE);
                downloadTextView.setVisibility(View.GONE);
            } else {
                selectCheckBox.setVisibility(View.GONE);
                downloadTextView.setVisibility(View.VISIBLE);
                downloadTextView.bindApp(app, position);
            }
        }
    }

    /**
     * Row callbacks; each one receives the AppInfo bound to the row when the event fires, except
     * onDownloadClick, which gets only the button.
     */
    public interface OnActionListener {

        /**
         * 点击下载按钮供上层绑定下载
         * @param downloadButton 下载按钮
         */
        void onDownloadClick(View downloadButton);

        /**
         * 点击事件
         */
        void onItemClick(AppInfo appInfo);

        /**
         * 编辑事件
         */
        void onEditClick(AppInfo app);

        /**
         * 长按事件
         */
        void onItemLongClick(AppInfo app);

    }
}
