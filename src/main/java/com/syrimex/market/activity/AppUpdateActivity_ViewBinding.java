/*
 * Looks up the four view fields of AppUpdateActivity by id from the layout when constructed, and
 * sets them to null again in unbind.
 */
package com.syrimex.market.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrimex.market.R;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.PinnedSectionListView;
import com.syrimex.market.widget.QuickInstallTipsView;

public class AppUpdateActivity_ViewBinding<T extends AppUpdateActivity> implements Unbinder {
    protected T target;

    public AppUpdateActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.list_appUpdate_list, "field 'listView'", PinnedSectionListView.class);
        target.hintView = Utils.findRequiredViewAsType(source, R.id.hint_appUpdate_hint, "field 'hintView'", HintView.class);
        target.tipsView = Utils.findRequiredViewAsType(source, R.id.tipsView_appUpdate_tip, "field 'tipsView'", QuickInstallTipsView.class);
        target.updateTextView = Utils.findRequiredViewAsType(source, R.id.button_appUpdate_updateAll, "field 'updateTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.listView = null;
        target.hintView = null;
        target.tipsView = null;
        target.updateTextView = null;
        this.target = null;
    }
}
