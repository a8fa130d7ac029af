/*
 * Builds a pick-one dialog for debug menu entries whose choices come from subclasses. Each click
 * calls the addItems hook on a new list, then ChoiceAdapter copies the labels out of that list in
 * order and keeps the list itself. When the user picks a row, the dialog's index leads back to the
 * same entry, and that entry's action runs with the held activity.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.syrimex.market.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class ChoiceMenuItem extends DeveloperTestItem {
    private Activity activity;

    public ChoiceMenuItem(Activity activity) {
        this.activity = activity;
    }

    /**
     * Final, so subclasses can only add choices through addItems. If addItems adds nothing, the
     * dialog opens with zero rows and only the cancel button.
     */
    @Override
    public final void onOptionClick(BaseAdapter adapter, DebugItem item) {
        ArrayList<ChoiceEntry> items = new ArrayList<>();
        addItems(items);

        MessageDialog.Builder dialogBuilder = new MessageDialog.Builder(activity);
        dialogBuilder.title = getTitle();
        ChoiceAdapter choiceAdapter = new ChoiceAdapter(activity, items);
        dialogBuilder.setItems(choiceAdapter.labels, choiceAdapter);
        dialogBuilder.cancelText = "取消";
        dialogBuilder.show();
    }

    /**
     * Subclasses append choices here. The order they are added is the order they appear, and that
     * order is also how a picked index finds its action.
     */
    protected abstract void addItems(List<ChoiceEntry> items);

    /**
     * Serves as both the label source and the selection listener. Both use one list, so labels[i]
     * always belongs to items.get(i).
     */
    static final class ChoiceAdapter implements MessageDialog.OnItemSelectListener {
        private Activity activity;
        private List<ChoiceEntry> items;
        String[] labels;

        public ChoiceAdapter(Activity activity, List<ChoiceEntry> items) {
            this.activity = activity;
            this.items = items;
            labels = new String[items.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = items.get(i).label;
            }
        }

        @Override
        public final boolean onItemSelected(int index) {
            ChoiceEntry entry = items.get(index);
            entry.action.perform(activity);
            return false;
        }
    }

    protected static final class ChoiceEntry {
        String label;
        ChoiceAction action;

        public ChoiceEntry(String label, ChoiceAction action) {
            this.label = label;
            this.action = action;
        }
    }

    protected interface ChoiceAction {
        void perform(Activity activity);
    }
}
