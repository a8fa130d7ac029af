/*
 * Binds AppSet objects to rows of list_item_appset for a list adapter, in one of three behaviours
 * picked by mode when each holder is configured. The factory claims any AppSet through accepts and
 * builds an AppSetHolder per row. Each holder looks up its views once, wires clicks and builds
 * icons in onConfigViews, then fills the row from an AppSet on each onSetData. All holders of one
 * factory share selectedItems, so a set ticked in one row is still ticked when any reused row is
 * bound to it again. Clicks go to an OnAppSetActionListener, which may be null.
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
import java.util.List;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class AppSetItemFactory extends ListItemFactory {
    /**
     * Optional callback. Every call site checks it for null, so with no listener a tap does
     * nothing except the local checkbox and selection update in mode 2.
     */
    OnAppSetActionListener listener;
    // 1: 普通点击, 2: 多选, 3: 显示操作按钮
    int mode = 1;
    /**
     * Selection shared by every holder of this factory. Membership is tested with contains, so it
     * follows AppSet.equals, and the add path checks contains first, so a set is never listed
     * twice.
     */
    ArrayList<AppSet> selectedItems;

    /**
     * mode is read only in onConfigViews, so it decides the behaviour of holders configured after
     * it is set. Any value other than 1, 2 or 3 leaves rows with no click handler.
     */
    public AppSetItemFactory(final OnAppSetActionListener listener, final int mode) {
        this.listener = listener;
        this.mode = mode;
        selectedItems = new ArrayList<>();
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof AppSet;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new AppSetHolder(parent);
    }

    /**
     * Callbacks from the rows: a plain row tap, a tap on the operation button (mode 3 only) and,
     * in mode 2, the current selection after each toggle.
     */
    public interface OnAppSetActionListener {
        void onItemClick(int position, AppSet appSet);
        void onOperationClick(AppSet appSet);
        /**
         * Receives the factory's own selectedItems list itself, so it keeps reflecting later
         * toggles.
         */
        void onSelectionChanged(List<AppSet> selectedAppSets);
    }

    final class AppSetHolder extends ListItemHolder {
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
        CheckBox checkBox;
        private SkinButton operationButton;
        private TextView viewCountText;
        private TextView commentCountText;
        /**
         * Built in onConfigViews and placed before the view count on bind whenever the count shown
         * is the view count.
         */
        private Drawable viewCountIcon;
        private Drawable collectIcon;

        AppSetHolder(ViewGroup parent) {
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
            // Both check states use font icons at size 18, combined into a state list, so the
            // checkbox shows the checked glyph while checked and the unchecked glyph otherwise.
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
                // itemPosition and itemData are read when the tap happens, not when the listener
                // is set, so the callback gets whatever the reused holder is bound to at that
                // moment.
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null)
                            listener.onItemClick(itemPosition, (AppSet) itemData);
                    }
                });
            } else if (mode == 2) {
                checkBox.setVisibility(View.VISIBLE);
                operationButton.setVisibility(View.GONE);
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Toggle first, then bring selectedItems in line with the new state. The
                        // contains checks make a repeated add, or a remove of an absent set, do
                        // nothing. Example: an unchecked row that is tapped becomes checked, and
                        // its AppSet is appended once.
                        checkBox.setChecked(!checkBox.isChecked());

                        if (checkBox.isChecked() && !selectedItems.contains(itemData)) {
                            selectedItems.add((AppSet) itemData);
                        } else if (!checkBox.isChecked() && selectedItems.contains(itemData)) {
                            selectedItems.remove(itemData);
                        }

                        if (listener != null)
                            listener.onSelectionChanged(selectedItems);
                    }
                });
            } else if (mode == 3) {
                checkBox.setVisibility(View.GONE);
                operationButton.setVisibility(View.VISIBLE);
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null)
                            listener.onItemClick(itemPosition, (AppSet) itemData);
                    }
                });
                operationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (listener != null)
                            listener.onOperationClick((AppSet) itemData);
                    }
                });
            }

            // Created once per holder here rather than on each bind, since onSetData only attaches
            // or detaches it.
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

            // All three icon slots follow the same rule. A non-empty URL loads into the image and
            // shows its frame. A null or empty one hides the frame as INVISIBLE, so the layout
            // keeps its space, and shows the empty placeholder instead.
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
            // Author and comment count are cleared and hidden for every set, since this row shows
            // neither.
            authorText.setText(null);
            authorText.setVisibility(View.GONE);
            commentCountText.setText(null);
            commentCountText.setVisibility(View.GONE);

            // Only a set that is recommended and not hot shows its size as a plural string. Every
            // other set shows viewCount with its icon. Example: hot false, recommended true, size
            // 3 gives the plural text for 3 with no icon. hot true shows viewCount whatever
            // recommended is.
            if (appSet.hot || !appSet.recommended) {
                viewCountText.setText(String.valueOf(appSet.viewCount));
                viewCountText.setCompoundDrawablesWithIntrinsicBounds(viewCountIcon, null, null, null);
            } else {
                viewCountText.setText(rowView.getContext().getResources().getQuantityString(R.plurals.text_appsetCollect_count, appSet.size, appSet.size));
                // Clearing the drawable matters because a reused row may still carry the
                // view-count icon from an earlier bind.
                viewCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // Restores the tick from the shared selection on every bind, so reused rows don't keep
            // another set's check state.
            checkBox.setChecked(selectedItems.contains(data));

            // 根据标记显示New标识
            if (appSet.checked) {
                newFlagView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the flag's space, so rows with and without it
                // line up the same.
                newFlagView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
