package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.adapter.PinnedSectionAdapter;
import com.syrimex.market.model.Topic;

import me.evdanor.a.k;
import me.evdanor.a.l;

/**
 * 状态提示条目工厂
 */
public final class ActTipItemFactory extends l implements PinnedSectionAdapter.SectionMarker {

    @Override
    public final boolean a(Object data) {
        // Only Topic items with sortOrder 1 become tip rows. Other Topic items are left for other
        // factories.
        return data instanceof Topic && ((Topic) data).sortOrder == 1;
    }

    @Override
    public final k a(ViewGroup parent) {
        return new ActTipHolder(parent);
    }

    public final class ActTipHolder extends k {
        private TextView tipView;

        public ActTipHolder(ViewGroup parent) {
            super(R.layout.list_item_act_tip, parent);
        }

        @Override
        public final void a() {
            tipView = (TextView) b(R.id.text_actTipListItem_tip);
        }

        @Override
        public final void a(Context context) {

        }

        @Override
        public final void a(int position, Object item) {
            Topic topic = (Topic) item;
            // A statusFlag other than 0, 1 or 2 leaves the text unchanged, so a holder bound again
            // can show the previous topic's tip.
            if (topic.statusFlag == 2){
                //已经结束
                tipView.setText(y.getContext().getString(R.string.text_actListSection_over));
            } else if(topic.statusFlag == 1){
                //进行中
                tipView.setText(y.getContext().getString(R.string.text_actListSection_doing));
            } else if(topic.statusFlag == 0){
                //即将开始
                tipView.setText(y.getContext().getString(R.string.text_actListSection_coming));
            }
        }
    }
}
