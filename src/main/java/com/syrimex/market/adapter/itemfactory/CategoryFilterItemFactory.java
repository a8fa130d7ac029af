/*
 * Builds a filter row for each TagGroup: a title plus up to six check buttons, one per tag, laid
 * out in two lines. onSetData fills the buttons from the group's tags and hides any line that ends
 * up with nothing visible. One click handler, shared by all buttons, toggles the group's
 * originalTags. It then asks the attached adapter to rebind every row and tells
 * CategoryFilterListener that the filter changed. The selected tag lives in the TagGroup itself,
 * so the check state is redrawn from data on each bind rather than kept in the reused buttons.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.TagGroup;
import com.syrimex.market.widget.SkinCheckButton;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

public final class CategoryFilterItemFactory extends ListItemFactory {

    CategoryFilterListener listener;

    public CategoryFilterItemFactory(CategoryFilterListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean accepts(Object object) {
        return object instanceof TagGroup;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new CategoryFilterHolder(parent);
    }

    public interface CategoryFilterListener {
        void onFilterChanged();
    }

    public final class CategoryFilterHolder extends ListItemHolder {

        TextView titleView;

        /**
         * Fixed at six; a group with more than six tags shows only its first six.
         */
        SkinCheckButton[] conditionButtons;

        ViewGroup[] conditionLines;

        public CategoryFilterHolder(ViewGroup parent) {
            super(R.layout.list_item_category_filter_condition, parent);
        }

        @Override
        public final void onFindViews() {
            titleView = (TextView) findViewById(R.id.text_categoryFilterConditionItem_title);
            conditionButtons = new SkinCheckButton[]{
                    (SkinCheckButton) findViewById(R.id.text_categoryFilterConditionItem_condition1),
                    (SkinCheckButton) findViewById(R.id.text_categoryFilterConditionItem_condition2),
                    (SkinCheckButton) findViewById(R.id.text_categoryFilterConditionItem_condition3),
                    (SkinCheckButton) findViewById(R.id.text_categoryFilterConditionItem_condition4),
                    (SkinCheckButton) findViewById(R.id.text_categoryFilterConditionItem_condition5),
                    (SkinCheckButton) findViewById(R.id.text_categoryFilterConditionItem_condition6)};
            conditionLines = new ViewGroup[]{
                    (ViewGroup) findViewById(R.id.layout_categoryFilterConditionItem_conditionLine1),
                    (ViewGroup) findViewById(R.id.layout_categoryFilterConditionItem_conditionLine2)};
        }

        @Override
        public final void onSetData(int position, Object object) {
            TagGroup data = (TagGroup) object;
            titleView.setText(data.name);

            for (int w = 0; w < conditionButtons.length; w++) {
                SkinCheckButton button = conditionButtons[w];
                // Slot w gets the tag at index w, or null when tags is null or has w or fewer
                // entries; for a group of four tags, slots 4 and 5 are empty.
                TagGroup.Tag tag = data.tags != null && data.tags.size() > w ? data.tags.get(w) : null;
                if (tag != null) {
                    button.setText(tag.name);
                    button.setVisibility(View.VISIBLE);
                    // Selection is compared by reference, so only the exact Tag object stored in
                    // originalTags is checked, never an equal copy.
                    button.setChecked(data.originalTags == tag);
                } else {
                    button.setText(null);
                    // Empty slots use INVISIBLE, which the line check below counts as not visible.
                    button.setVisibility(View.INVISIBLE);
                    button.setChecked(false);
                }

                // tag_0 carries the Tag (null for an empty slot) for the click handler; tag_1
                // carries the slot index.
                button.setTag(R.id.tag_0, tag);
                button.setTag(R.id.tag_1, w);
            }

            // This pass must come after the button loop so that it sees the buttons' final
            // visibility; a line whose children are all INVISIBLE becomes GONE and takes no space.
            for (ViewGroup line : conditionLines) {
                boolean hasVisibleChild = false;
                for (int i = 0, childCount = line.getChildCount(); i < childCount; i++) {
                    if (line.getChildAt(i).getVisibility() == View.VISIBLE) {
                        hasVisibleChild = true;
                        break;
                    }
                }
                line.setVisibility(hasVisibleChild ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public final void onConfigViews(Context context) {
            View.OnClickListener conditionClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tagObject = v.getTag(R.id.tag_0);
                    // Empty slots have a null tag_0, so clicks on them change nothing.
                    if (tagObject != null && tagObject instanceof TagGroup.Tag) {
                        TagGroup.Tag tag = (TagGroup.Tag) tagObject;

                        // Clicking the selected tag clears the selection and clicking another tag
                        // replaces it, so a group holds at most one selected tag.
                        if (((TagGroup) itemData).originalTags == tag) {
                            ((TagGroup) itemData).originalTags = null;
                        } else {
                            ((TagGroup) itemData).originalTags = tag;
                        }
                        // Rebinding all rows redraws the check marks from originalTags; the
                        // listener is called after this, so it sees the new selection.
                        CategoryFilterItemFactory.this.attachedAdapter.notifyDataSetChanged();

                        int index = (Integer) v.getTag(R.id.tag_1);

                        if (listener != null) {
                            listener.onFilterChanged();
                        }
                    }
                }
            };
            for (SkinCheckButton button : conditionButtons) {
                button.setOnClickListener(conditionClickListener);
            }
        }
    }
}
