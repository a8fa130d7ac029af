/*
 * Binds AppSet objects to rows of list_item_appset for a recycler adapter, with the row behaviour
 * set by mode: plain taps in mode 1, tick-to-select in mode 2, and taps plus a visible operation
 * button in mode 3. Each holder looks up its views. onConfigViews then builds the checkbox and
 * count icons and wires clicks for the current mode, and onSetData fills the row from an AppSet.
 * The text under the title depends on whether the set is hot, recommended or neither. Selections
 * live in selectedItems, shared by all holders of the factory, and are read back on every bind to
 * set the checkbox.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.SkinButton;
import com.syrimex.market.widget.StateListBuilder;
import com.syrimex.market.widget.TextDrawable;

import java.util.ArrayList;

import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;

/**
 * 应用集合项工厂
 */
public final class SelectableAppSetItemFactory extends RecyclerItemFactory {
    /**
     * 1 is a plain tap, 2 is multi-select, 3 is a tap plus the operation button. Any other value
     * leaves rows without a click handler.
     */
    int mode = 1;
    OnSelectableAppSetClickListener listener;
    private SelectionCallback callback;
    /**
     * Shared selection. Lookups use contains, so membership follows AppSet.equals.
     */
    ArrayList<AppSet> selectedItems;

    /**
     * Always starts in mode 1 with no callback. mode is read per holder in onConfigViews(Context),
     * so it must be set before holders are created.
     */
    public SelectableAppSetItemFactory(final OnSelectableAppSetClickListener listener) {
        this.listener = listener;
        this.callback = null;
        this.mode = 1;
        selectedItems = new ArrayList<>();
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof AppSet;
    }

    @Override
    public final RecyclerItemHolder createHolder(ViewGroup parent) {
        return new SelectableAppSetHolder(parent);
    }

    public interface SelectionCallback {
    }

    public interface OnSelectableAppSetClickListener {
        /**
         * Receives only the tapped set; no position is passed.
         */
        void onItemClick(AppSet appSet);
    }

    final class SelectableAppSetHolder extends RecyclerItemHolder {
        private FrameLayout frameIcon1;
        private FrameLayout frameIcon2;
        private FrameLayout frameIcon3;
        private SelroVanImageView imageIcon1;
        private SelroVanImageView imageIcon2;
        private SelroVanImageView imageIcon3;
        private View emptyIcon1;
        private View emptyIcon2;
        private View emptyIcon3;
        private View newFlagView;
        private TextView titleText;
        private TextView authorText;
        private CheckBox checkBox;
        private SkinButton operationButton;
        private TextView viewCountText;
        private TextView commentCountText;
        private Drawable viewCountIcon;
        private Drawable collectIcon;

        SelectableAppSetHolder(ViewGroup parent) {
            super(R.layout.list_item_appset, parent);
        }

        @Override
        public final void onFindViews() {
            this.frameIcon1 = (FrameLayout) findViewById(R.id.framelayout_appset_icon1);
            this.frameIcon2 = (FrameLayout) findViewById(R.id.framelayout_appset_icon2);
            this.frameIcon3 = (FrameLayout) findViewById(R.id.framelayout_appset_icon3);
            this.imageIcon1 = (SelroVanImageView) findViewById(R.id.networkimage_appset_icon1);
            this.imageIcon2 = (SelroVanImageView) findViewById(R.id.networkimage_appset_icon2);
            this.imageIcon3 = (SelroVanImageView) findViewById(R.id.networkimage_appset_icon3);
            this.emptyIcon1 = findViewById(R.id.view_appset_emptyIcon1);
            this.emptyIcon2 = findViewById(R.id.view_appset_emptyIcon2);
            this.emptyIcon3 = findViewById(R.id.view_appset_emptyIcon3);
            this.titleText = (TextView) findViewById(R.id.textview_appset_title);
            this.authorText = (TextView) findViewById(R.id.textview_appset_author);
            this.checkBox = (CheckBox) findViewById(R.id.checkbox_appset_check);
            this.operationButton = (SkinButton) findViewById(R.id.operation_sppset_selected);
            this.viewCountText = (TextView) findViewById(R.id.text_appSet_viewCount);
            this.commentCountText = (TextView) findViewById(R.id.text_appSet_commentCount);
            this.newFlagView = findViewById(R.id.view_appSetItem_newFlag);
        }

        @Override
        public final void onConfigViews(Context context) {
            // Checked and unchecked glyphs at size 18 form the checkbox's state list, replacing
            // its default button.
            TextDrawable checkedDrawable = new FontDrawable(checkBox.getContext(), FontDrawable.Icon.CHECKED);
            checkedDrawable.setTextSize(18.0f);
            TextDrawable uncheckedDrawable = new FontDrawable(checkBox.getContext(), FontDrawable.Icon.UNCHECKED);
            uncheckedDrawable.setTextSize(18.0f);
            checkBox.setButtonDrawable(new StateListBuilder()
                    .addChecked(checkedDrawable)
                    .addDefault(uncheckedDrawable)
                    .build());

            if (mode == 1) {
                checkBox.setVisibility(View.GONE);
                operationButton.setVisibility(View.GONE);
                // itemData is read when the tap happens, so a reused row reports the set it
                // currently shows.
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null)
                            listener.onItemClick((AppSet) itemData);
                    }
                });
            } else if (mode == 2) {
                checkBox.setVisibility(View.VISIBLE);
                operationButton.setVisibility(View.GONE);
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The toggle comes first, and the list then follows the new state. The
                        // contains checks keep a set from being listed twice. No listener is
                        // called here, so owners read selectedItems to learn the selection.
                        checkBox.setChecked(!checkBox.isChecked());

                        if (checkBox.isChecked() && !selectedItems.contains(itemData)) {
                            selectedItems.add((AppSet) itemData);
                        } else if (!checkBox.isChecked() && selectedItems.contains(itemData)) {
                            selectedItems.remove(itemData);
                        }
                    }
                });
            } else if (mode == 3) {
                checkBox.setVisibility(View.GONE);
                operationButton.setVisibility(View.VISIBLE);
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null)
                            listener.onItemClick((AppSet) itemData);
                    }
                });
                operationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                    }
                });
            }

            // Kept in fields because onSetData attaches or removes these icons depending on the
            // set's flags.
            TextDrawable viewCountDrawable = new FontDrawable(context, FontDrawable.Icon.PASSWORD_STATUS)
                    .setTextColor(context.getResources().getColor(R.color.view_num));
            viewCountDrawable.setTextSize(13.0f);
            viewCountIcon = viewCountDrawable;
            TextDrawable collectDrawable = new FontDrawable(context, FontDrawable.Icon.COLLECT)
                    .setTextColor(context.getResources().getColor(R.color.view_num));
            collectDrawable.setTextSize(13.0f);
            collectIcon = collectDrawable;
        }

        @Override
        public final void onSetData(int position, Object data) {
            AppSet appSet = ((AppSet) data);

            // Each slot follows the same rule. A non-empty URL loads into the image and shows the
            // frame. A null or empty one hides the frame as INVISIBLE, so the row keeps its
            // layout, and shows the placeholder.
            if (!TextUtils.isEmpty(appSet.icon1)) {
                imageIcon1.loadImage(appSet.icon1, 8803);
                frameIcon1.setVisibility(View.VISIBLE);
                emptyIcon1.setVisibility(View.GONE);
            } else {
                frameIcon1.setVisibility(View.INVISIBLE);
                emptyIcon1.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(appSet.icon2)) {
                imageIcon2.loadImage(appSet.icon2, 8803);
                frameIcon2.setVisibility(View.VISIBLE);
                emptyIcon2.setVisibility(View.GONE);
            } else {
                frameIcon2.setVisibility(View.INVISIBLE);
                emptyIcon2.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(appSet.icon3)) {
                imageIcon3.loadImage(appSet.icon3, 8803);
                frameIcon3.setVisibility(View.VISIBLE);
                emptyIcon3.setVisibility(View.GONE);
            } else {
                frameIcon3.setVisibility(View.INVISIBLE);
                emptyIcon3.setVisibility(View.VISIBLE);
            }

            titleText.setText(appSet.name);

            // hot takes priority over recommended. A hot set shows views and favourites with their
            // icons and no author, even if it is also recommended.
            if (appSet.hot) {
                authorText.setText(null);
                authorText.setVisibility(View.GONE);
                viewCountText.setText(String.valueOf(appSet.viewCount));
                commentCountText.setText(String.valueOf(appSet.favoritesCount));
                viewCountText.setCompoundDrawablesWithIntrinsicBounds(viewCountIcon, null, null, null);
                commentCountText.setCompoundDrawablesWithIntrinsicBounds(collectIcon, null, null, null);
            } else if (appSet.recommended) {
                authorText.setText(null);
                authorText.setVisibility(View.GONE);
                viewCountText.setText(rowView.getContext().getResources().getQuantityString(R.plurals.text_appsetCollect_count, appSet.size, appSet.size));
                // A missing account gives null text rather than an exception.
                commentCountText.setText(appSet.account != null ? appSet.account.nickName : null);
                viewCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                commentCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                authorText.setText(appSet.account != null ? appSet.account.nickName : null);
                authorText.setVisibility(View.VISIBLE);
                viewCountText.setText(String.valueOf(appSet.viewCount));
                commentCountText.setText(String.valueOf(appSet.favoritesCount));
                viewCountText.setCompoundDrawablesWithIntrinsicBounds(viewCountIcon, null, null, null);
                commentCountText.setCompoundDrawablesWithIntrinsicBounds(collectIcon, null, null, null);
            }

            // Re-syncs the tick from the shared list on every bind, so a reused row does not keep
            // an old check state.
            checkBox.setChecked(selectedItems.contains(data));

            // 根据标记显示New标识
            if (appSet.checked) {
                newFlagView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the flag's space, so rows line up whether or not the flag is
                // shown.
                newFlagView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
