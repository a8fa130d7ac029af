/*
 * Renders one honor in a horizontal RecyclerView and hands the whole UserLevel to a HonorView for
 * display. A click on the item forwards the bound honor to the optional listener.
 * HonorsItemFactory nests this factory inside each of its rows.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.model.UserLevel;
import com.syrimex.market.widget.HonorView;

import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;

/**
 * 横向列表中的单个荣誉条目
 */
public final class HonorSimpleItemFactory extends RecyclerItemFactory {


    /**
     * May be null, and item clicks are then ignored.
     */
    HonorSimpleClickListener listener;

    public HonorSimpleItemFactory(HonorSimpleClickListener listener) {
        this.listener = listener;
    }

    public interface HonorSimpleClickListener {

        // 等级按钮点击响应
        public void onHonorClick(UserLevel honor);
    }

    @Override
    public boolean accepts(Object data) {
        return data instanceof UserLevel;
    }

    @Override
    public RecyclerItemHolder createHolder(ViewGroup parent) {
        return new HonorSimpleHolder(parent);
    }

    final class HonorSimpleHolder extends RecyclerItemHolder {


        HonorView honorView;


        @Override
        public void onSetData(int position, Object data) {
            UserLevel honor = (UserLevel) data;
            // HonorView.setHonor does all of the drawing, so this holder keeps no other views.
            honorView.setHonor(honor);
        }

        HonorSimpleHolder(ViewGroup parent) {
            super(R.layout.list_item_honor_simple, parent);
        }

        @Override
        public void onFindViews() {
            honorView = (HonorView) findViewById(R.id.honor_honorSimpleItem);
        }

        @Override
        public void onConfigViews(Context context) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the click does nothing and getRowPosition() is not called.
                    // With one, getRowPosition() runs before onHonorClick.
                    if (listener != null) {
                        getRowPosition();
                        // itemData is read at click time, so the listener receives the honor bound
                        // most recently.
                        listener.onHonorClick((UserLevel) itemData);
                    }
                }
            });

        }
    }
}
