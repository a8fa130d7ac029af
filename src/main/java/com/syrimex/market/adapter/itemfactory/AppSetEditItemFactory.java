/*
 * Builds editable rows for the apps of an app set in a RecyclerView, each with an icon, package
 * name, description, checkbox and drag handle. Touching the handle asks the AppSetEditListener to
 * start a drag for this holder. Tapping the row sets the checkbox and reports its new state. The
 * checkbox and badge drawables are built once in onFindViews, while onSetData resets the check and
 * picks the description on every bind, because holders are recycled across items.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.StateListBuilder;
import com.syrimex.market.widget.TextDrawable;

import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;

public final class AppSetEditItemFactory extends RecyclerItemFactory {

    /**
     * May be null; each callback checks it first.
     */
    AppSetEditListener listener;

    public AppSetEditItemFactory(AppSetEditListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean accepts(Object data) {
        return data instanceof AppInfo;
    }

    @Override
    public RecyclerItemHolder createHolder(ViewGroup parent) {
        return new AppSetEditHolder(parent);
    }

    public interface AppSetEditListener {
        /**
         * Receives this holder itself, so the caller can begin a drag on that exact view holder.
         */
        void onStartDrag(RecyclerView.ViewHolder vh);

        void onCheckedChanged(AppInfo appInfo, boolean isChecked);
    }

    public final class AppSetEditHolder extends RecyclerItemHolder {

        private CheckBox checkBox;
        private SelroVanImageView iconView;
        private TextView nameView, descriptionView, dianPingView;
        private ImageView dragView;

        @Override
        public final void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.networkImageView_appsetApp_icon_edit);
            nameView = (TextView) findViewById(R.id.textview_appsetApp_name_edit);
            dragView = (ImageView) findViewById(R.id.iv_drag_appset_edit);
            descriptionView = (TextView) findViewById(R.id.textview_appsetApp_description_edit);
            dianPingView = (TextView) findViewById(R.id.textview_appsetApp_dianping_edit);
            checkBox = (CheckBox) findViewById(R.id.checkbox_appsetApp_check_edit);
            // The checkbox button is a state list of two font glyphs at size 18: CHECKED for the
            // checked state and UNCHECKED as the default.
            TextDrawable checkedDrawable = new FontDrawable(checkBox.getContext(), FontDrawable.Icon.CHECKED);
            checkedDrawable.setTextSize(18f);
            StateListBuilder buttonBuilder = new StateListBuilder().addChecked(checkedDrawable);
            TextDrawable uncheckedDrawable = new FontDrawable(checkBox.getContext(), FontDrawable.Icon.UNCHECKED);
            uncheckedDrawable.setTextSize(18f);
            checkBox.setButtonDrawable(buttonBuilder.addDefault(uncheckedDrawable).build());
            // The badge background is a white rounded rectangle with a thin stroke, placed as the
            // only, default state of a state list. Its text takes the skin's primary color.
            GradientDrawable gradientDrawable = new ShapeBuilder(dianPingView.getContext())
                    .setSolidColor(R.color.white)
                    .setCornerRadius(3.0f)
                    .setStrokeWidth(0.5f)
                    .setSize(40, 14)
                    .build();
            dianPingView.setBackgroundDrawable(new StateListBuilder().addDefault(gradientDrawable).build());
            dianPingView.setTextColor(SkinManager.getInstance(dianPingView.getContext()).getPrimaryColor());
        }

        @Override
        public final void onConfigViews(Context context) {
            // Starts unchecked before any data is bound; onSetData overrides this on every bind.
            checkBox.setChecked(false);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box is set from the inverse of offShelf rather than toggled from its
                    // current state. An item with offShelf false becomes checked, one with true
                    // becomes unchecked, and the listener then receives that state.
                    checkBox.setChecked(!((AppInfo) itemData).offShelf);
                    if (listener != null)
                        listener.onCheckedChanged((AppInfo) itemData, checkBox.isChecked());
                }
            });
        }

        @Override
        public final void onSetData(int position, Object data) {
            AppInfo appInfo = (AppInfo) data;
            // Touching the drag handle starts dragging this item
            dragView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        if (listener != null)
                            listener.onStartDrag(AppSetEditHolder.this);
                    }
                    // Returning false leaves the touch unconsumed, so the event still passes on to
                    // other touch handling after the drag request.
                    return false;
                }
            });

            // The check mirrors offShelf on every bind, so a recycled holder does not keep the
            // previous item's state.
            if (appInfo.offShelf) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            iconView.loadImage(appInfo.iconUrl, 7701);
            nameView.setText(appInfo.packageName);
            // Priority is itemDescription first, shown beside the dianPing badge. Next comes
            // summary, without the badge, and last a placeholder string. Empty text and the
            // literal "null" in any case count as missing.
            if (!TextUtils.isEmpty(appInfo.itemDescription) && !"null".equalsIgnoreCase(appInfo.itemDescription)) {
                dianPingView.setVisibility(View.VISIBLE);
                descriptionView.setText(appInfo.itemDescription);
            } else if (!TextUtils.isEmpty(appInfo.summary) && !"null".equalsIgnoreCase(appInfo.summary)) {
                // Example: an itemDescription of "NULL" with a summary of "Fast notes" shows "Fast
                // notes" and hides the badge.
                dianPingView.setVisibility(View.GONE);
                descriptionView.setText(appInfo.summary);
            } else {
                dianPingView.setVisibility(View.GONE);
                descriptionView.setText(R.string.text_appsetEdit_emptyDianPing);
            }
        }

        public AppSetEditHolder(ViewGroup parent) {
            super(R.layout.list_item_appset_app_edit, parent);
        }
    }


}
