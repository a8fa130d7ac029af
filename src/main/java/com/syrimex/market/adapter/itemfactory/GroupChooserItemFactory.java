/*
 * Binds group rows for a single-choice picker. The checked state lives in the factory's
 * selectedGroupId, not in each CheckBox. Each holder sizes its icon and the icon's container once,
 * from either the dialog width or the screen width. The first holder to be configured also builds
 * the two check drawables that all holders then share. Tapping a row toggles the selection:
 * tapping the selected group resets the id to 0, and tapping another group replaces it. Either way
 * the attached adapter is told to rebind every row, and then the listener is notified.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.model.GroupInfo;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class GroupChooserItemFactory extends ListItemFactory {
    /**
     * Null until the first holder runs onConfigViews. onSetData relies on that setup having
     * already run.
     */
    LayerDrawable selectedDrawable;
    /**
     * 0 means no group is selected; a row tap that clears the selection writes 0 here.
     */
    int selectedGroupId;
    LayerDrawable unselectedDrawable;
    OnGroupChooserListener listener;
    boolean useDialogWidth;

    public interface OnGroupChooserListener {
        void onGroupClick(GroupInfo groupInfo);

        void onSelectionCleared();
    }

    final class GroupChooserViewHolder extends ListItemHolder {
        private SelroVanImageView iconView;
        private TextView topText;
        private TextView midText;
        private CheckBox checkBox;
        private View iconContainer;
        private TextView bottomText;

        @Override
        public final void onSetData(int position, Object data) {
            GroupInfo groupInfo = (GroupInfo) data;
            this.iconView.displayImage(groupInfo.iconUrlLarge);
            this.topText.setText(groupInfo.name);
            this.midText.setText(this.midText.getResources().getString(R.string.my_group_item_mid_format_today, String.valueOf(groupInfo.todayCommentNum)));
            // The news text is shown instead of the introduction only when the stored flag under
            // group_view_infos for this group id is true. A missing flag defaults to false.
            if (PrefsHelper.getBoolean2(this.bottomText.getContext(), "group_view_infos", String.valueOf(groupInfo.id), false)) {
                this.bottomText.setText(groupInfo.news);
            } else {
                this.bottomText.setText(groupInfo.introduction);
            }
            // The box is set checked or unchecked and given its drawable on every bind, because
            // the box belongs to a recycled view, not to the group.
            if (groupInfo.id == GroupChooserItemFactory.this.selectedGroupId) {
                this.checkBox.setChecked(true);
                this.checkBox.setButtonDrawable(GroupChooserItemFactory.this.selectedDrawable);
                return;
            }
            this.checkBox.setChecked(false);
            this.checkBox.setButtonDrawable(GroupChooserItemFactory.this.unselectedDrawable);
        }

        GroupChooserViewHolder(ViewGroup viewGroup) {
            super(R.layout.list_item_group_list_chooser, viewGroup);
        }

        @Override
        public final void onFindViews() {
            this.iconView = (SelroVanImageView) findViewById(R.id.my_group_icon);
            this.topText = (TextView) findViewById(R.id.my_group_top_text);
            this.midText = (TextView) findViewById(R.id.my_group_mid_text);
            this.iconContainer = findViewById(R.id.icon_container);
            this.checkBox = (CheckBox) findViewById(R.id.chooser);
            this.bottomText = (TextView) findViewById(R.id.my_group_bottom_text);
        }

        @Override
        public final void onConfigViews(Context context) {
            // The holder computes this once in onConfigViews, so a holder keeps the sizes it got
            // when it was created.
            int rowWidth;
            if (GroupChooserItemFactory.this.useDialogWidth) {
                rowWidth = MessageDialog.getDialogWidth(context);
            } else {
                rowWidth = context.getResources().getDisplayMetrics().widthPixels;
            }
            // Two items per row; the icon keeps a 2:1 aspect ratio
            ViewGroup.LayoutParams layoutParams = this.iconView.getLayoutParams();
            // Example: with rowWidth = 1080 and dpToPx(38) returning 114, the icon is 426 by 213 px.
            layoutParams.width = (rowWidth / 2) - DensityUtil.dpToPx(context, 38);
            // Integer division truncates; for example, a width of 427 gives a height of 213.
            layoutParams.height = layoutParams.width / 2;
            this.iconView.setLayoutParams(layoutParams);
            this.iconView.setImageType(8801);
            // Image loading is capped at twice the view's pixel size in each dimension.
            this.iconView.getOptions().setMaxSize(layoutParams.width * 2, layoutParams.height * 2);
            layoutParams = this.iconContainer.getLayoutParams();
            // The container is half the row minus 4 dp on each side. With rowWidth = 1080 and dpToPx(4)
            // returning 12, it is 516 by 258 px.
            layoutParams.width = (rowWidth / 2) - (DensityUtil.dpToPx(context, 4) * 2);
            layoutParams.height = layoutParams.width / 2;
            this.iconContainer.setLayoutParams(layoutParams);
            // Both drawables are built once, by the first holder to get here, and all later
            // holders share them. Both reuse the same white circle instance; the unselected glyph
            // is tinted selrovan_gray.
            if (GroupChooserItemFactory.this.selectedDrawable == null) {
                // The 2 dp inset is applied only to the circle layer, leaving the glyph layer the
                // full bounds.
                int inset = DensityUtil.dpToPx(context, 2);
                Drawable[] selectedDrawableArr = new Drawable[2];
                Drawable[] unselectedDrawableArr = new Drawable[2];
                GradientDrawable shapeDrawable = new ShapeBuilder(context).shape(GradientDrawable.OVAL).solidColorRes(R.color.white).size(14, 14).build();
                selectedDrawableArr[0] = shapeDrawable;
                TextDrawable fontDrawable = new FontDrawable(context, FontDrawable.Icon.SELECTED);
                fontDrawable.setTextSize(18.0f);
                selectedDrawableArr[1] = fontDrawable;
                GroupChooserItemFactory.this.selectedDrawable = new LayerDrawable(selectedDrawableArr);
                GroupChooserItemFactory.this.selectedDrawable.setLayerInset(0, inset, inset, inset, inset);
                unselectedDrawableArr[0] = shapeDrawable;
                // The unselected drawable uses the same glyph and size as the selected one; only
                // the gray text color differs.
                TextDrawable unselectedFontDrawable = new FontDrawable(context, FontDrawable.Icon.SELECTED).setTextColor(context.getResources().getColor(R.color.selrovan_gray));
                unselectedFontDrawable.setTextSize(18.0f);
                unselectedDrawableArr[1] = unselectedFontDrawable;
                GroupChooserItemFactory.this.unselectedDrawable = new LayerDrawable(unselectedDrawableArr);
                GroupChooserItemFactory.this.unselectedDrawable.setLayerInset(0, inset, inset, inset, inset);
            }
            this.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    int groupId = ((GroupInfo) GroupChooserViewHolder.this.itemData).id;
                    // Tapping the already selected group clears the selection.
                    if (GroupChooserItemFactory.this.selectedGroupId == groupId) {
                        GroupChooserItemFactory.this.selectedGroupId = 0;
                        // The adapter is notified before the listener is called, so the listener
                        // already sees the new selectedGroupId and rows queued for rebinding.
                        GroupChooserItemFactory.this.attachedAdapter.notifyDataSetChanged();
                        if (GroupChooserItemFactory.this.listener != null) {
                            GroupChooserItemFactory.this.listener.onSelectionCleared();
                            return;
                        }
                        return;
                    }
                    // Tapping any other group replaces the selection. Because every row is
                    // rebound, only one row can show the selected drawable.
                    GroupChooserItemFactory.this.selectedGroupId = ((GroupInfo) GroupChooserViewHolder.this.itemData).id;
                    GroupChooserItemFactory.this.attachedAdapter.notifyDataSetChanged();
                    if (GroupChooserItemFactory.this.listener != null) {
                        GroupChooserItemFactory.this.listener.onGroupClick((GroupInfo) GroupChooserViewHolder.this.itemData);
                    }
                }
            });
        }
    }

    /**
     * selectedGroupId is the initially selected group id. useDialogWidth sizes icons from the dialog width instead of the
     * screen width.
     */
    public GroupChooserItemFactory(int selectedGroupId, boolean useDialogWidth, OnGroupChooserListener onGroupChooserListener) {
        this.selectedGroupId = selectedGroupId;
        this.useDialogWidth = useDialogWidth;
        this.listener = onGroupChooserListener;
    }

    @Override
    public final boolean accepts(Object obj) {
        // Accepts any GroupInfo; each row's checked state is decided by its id alone.
        return obj instanceof GroupInfo;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup viewGroup) {
        return new GroupChooserViewHolder(viewGroup);
    }
}
