/*
 * Base for developer items that list jump targets and perform the chosen one. On each click the
 * subclass's addJumpItems fills a fresh list, which is wrapped in a JumpChoiceDialog that copies
 * the titles into a parallel array and is shown as a list dialog. Picking item i runs the
 * JumpAction of entry i.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.jump.JumpAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 跳转测试
 */
public abstract class JumpTestItem extends DeveloperTestItem {

    protected Activity activity;

    public JumpTestItem(Activity activity) {
        this.activity = activity;
    }

    protected abstract void addJumpItems(List<JumpEntry> jumpEntries);

    @Override
    public final void onOptionClick(BaseAdapter adapter, DebugItem item) {

        // A new list is built on every click, so entries never pile up across clicks and reflect
        // what addJumpItems adds at that moment.
        List<JumpEntry> entries = new ArrayList<JumpEntry>();

        addJumpItems(entries);

        MessageDialog.Builder builder = new MessageDialog.Builder(activity);
        builder.title = getTitle();

        JumpChoiceDialog choiceDialog = new JumpChoiceDialog(activity, entries);

        builder.setItems(choiceDialog.titles, choiceDialog);
        builder.cancelText = "取消";
        builder.show();
    }

    public static final class JumpEntry {

        String title;
        JumpAction target;

        public JumpEntry(String title, String jumpPath) {
            this.title = title;
            this.target = new JumpAction(jumpPath);
        }

        public JumpEntry(String title, JumpAction jumpAction) {
            this.title = title;
            this.target = jumpAction;
        }
    }

    /**
     * titles[i] always belongs to entries.get(i), and the selected index is used directly on the
     * list, so the list must not change after construction.
     */
    public static final class JumpChoiceDialog implements MessageDialog.OnItemSelectListener {

        String[] titles;
        private Activity activity;
        private List<JumpEntry> entries;

        public JumpChoiceDialog(Activity activity, List<JumpEntry> entries) {

            this.activity = activity;
            this.entries = entries;

            titles = new String[entries.size()];

            for (int index = 0; index < titles.length; index++) {
                titles[index] = entries.get(index).title;
            }
        }

        @Override
        public final boolean onItemSelected(int which) {
            JumpEntry jumpEntry = entries.get(which);
            jumpEntry.target.jump(activity, null, null);
            return false;
        }
    }
}
