/*
 * Renders a row that holds a nested horizontal RecyclerView of honors in reverse order. Each
 * holder builds its own ItemRecyclerAdapter with a HonorSimpleItemFactory in onConfigViews.
 * onSetData then swaps in the TitleList's titles and scrolls to the last index. When
 * discardTouchEvent is true, setDiscardTouchEvent(true) is passed to the nested list, the arrow is
 * shown, and a click on the whole row calls onMoreClick2. Otherwise the arrow is hidden and honor
 * clicks come only from the nested items.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.model.TitleList;
import com.syrimex.market.model.UserLevel;
import com.syrimex.market.widget.DiscardTouchEventRecyclerView;
import com.syrimex.market.widget.DividerItemDecoration;

import java.util.List;

import me.evdanor.adapter.ItemRecyclerAdapter;
import me.evdanor.adapter.RecyclerItemHolder;
import me.evdanor.adapter.RecyclerItemFactory;

/**
 * 荣誉横向列表条目
 */
public final class HonorsItemFactory extends RecyclerItemFactory {

    public interface HonorsClickListener {
        //列表项点击事件回调
        public void onHonorClick(UserLevel honor);

        //“更多”按钮被点击的回调
        public void onMoreClick2();
    }

    HonorsClickListener listener;


    /**
     * Fixed at construction. onConfigViews reads it to decide whether the whole row receives a
     * click listener.
     */
    boolean discardTouchEvent;

    public HonorsItemFactory(boolean discardTouchEvent,
                             HonorsClickListener listener) {
        this.discardTouchEvent = discardTouchEvent;
        this.listener = listener;
    }

    @Override
    public boolean accepts(Object data) {
        return data instanceof TitleList;
    }

    @Override
    public RecyclerItemHolder createHolder(ViewGroup parent) {
        return new HonorsHolder(parent);
    }

    final class HonorsHolder extends RecyclerItemHolder {

        private DiscardTouchEventRecyclerView recyclerView;
        private View arrowView;

        @Override
        public void onSetData(int position, Object data) {
            TitleList honors = (TitleList) data;
            // The cast relies on onConfigViews having installed an ItemRecyclerAdapter before any
            // bind.
            ItemRecyclerAdapter adapter = (ItemRecyclerAdapter) recyclerView.getAdapter();
            // notifyOnChange is false during setDataList and is set back to true after the scroll,
            // so it is true again for any later change.
            adapter.notifyOnChange = false;
            adapter.setDataList(honors.titles);

            // A reversed horizontal layout places the last index on the start side. If
            // getTotalCount returns 5, this scrolls to index 4. With a count of 0 the target is
            // -1.
            recyclerView.scrollToPosition(adapter.getTotalCount() - 1);
            adapter.notifyOnChange = true;
        }

        HonorsHolder(ViewGroup parent) {
            super(R.layout.list_item_honors, parent);
        }

        @Override
        public void onFindViews() {
            recyclerView = (DiscardTouchEventRecyclerView) findViewById(R.id.recycler_honorsItem_list);
            arrowView = findViewById(R.id.arrow_honorsItem);
        }

        @Override
        public void onConfigViews(Context context) {

            // 这个是横向列表的分割线
            Drawable drawable = recyclerView.getResources().getDrawable(R.drawable.shape_divider_recycler_horizontal_small);
            // The decoration and layout manager are added once per holder. Adding them in
            // onSetData would stack another decoration on every bind.
            recyclerView.addItemDecoration(new DividerItemDecoration(drawable));

            // 指定列表为横向反向排列
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));

            // Starts with a null list, and onSetData supplies the titles later.
            ItemRecyclerAdapter multiItemAdapter = new ItemRecyclerAdapter((List) null);
            //添加荣誉条目匹配器
            multiItemAdapter.addItemFactory(new HonorSimpleItemFactory(new HonorSimpleItemFactory.HonorSimpleClickListener() {
                @Override
                public void onHonorClick(UserLevel honor) {
                    if (listener != null) {
                        getRowPosition();
                        listener.onHonorClick(honor);
                    }
                }


            }));

            recyclerView.setAdapter(multiItemAdapter);

            if (discardTouchEvent) {
                recyclerView.setDiscardTouchEvent(true);

                // “更多”箭头处理
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            getRowPosition();
                            listener.onMoreClick2();
                        }
                    }
                });

                arrowView.setVisibility(View.VISIBLE);
            } else {
                arrowView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
