/*
 * Shows a status-tip row for Topic items whose sortOrder is 1. The row's text depends on the
 * topic's statusFlag. The factory accepts matching data and creates a holder. The holder finds its
 * single TextView once and then rewrites it on every bind.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.adapter.PinnedSectionAdapter;
import com.syrimex.market.model.Topic;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * 状态提示条目工厂
 */
public final class ActTipItemFactory extends ListItemFactory implements PinnedSectionAdapter.SectionMarker {

    @Override
    public final boolean accepts(Object data) {
        // Only Topics with sortOrder exactly 1 are claimed. Other Topics are left to whichever
        // factory accepts them.
        return data instanceof Topic && ((Topic) data).sortOrder == 1;
    }

    @Override
    public final ListItemHolder createHolder(ViewGroup parent) {
        return new ActTipHolder(parent);
    }

    public final class ActTipHolder extends ListItemHolder {
        private TextView tipView;

        public ActTipHolder(ViewGroup parent) {
            super(R.layout.list_item_act_tip, parent);
        }

        @Override
        public final void onFindViews() {
            tipView = (TextView) findViewById(R.id.text_actTipListItem_tip);
        }

        @Override
        public final void onConfigViews(Context context) {

        }

        @Override
        public final void onSetData(int position, Object item) {
            // Status 2, 1 and 0 each map to their own string resource. Any other statusFlag makes
            // no setText call, so the view keeps whatever text it showed before.
            Topic topic = (Topic) item;
            if (topic.statusFlag == 2){
                //已经结束
                tipView.setText(rowView.getContext().getString(R.string.text_actListSection_over));
            } else if(topic.statusFlag == 1){
                //进行中
                tipView.setText(rowView.getContext().getString(R.string.text_actListSection_doing));
            } else if(topic.statusFlag == 0){
                //即将开始
                tipView.setText(rowView.getContext().getString(R.string.text_actListSection_coming));
            }
        }
    }
}
