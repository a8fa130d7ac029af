/*
 * Renders a list row for an AppPage whose total field equals 3 as two wide banner images and a
 * divider view, and turns taps on them into navigation. onFindViews stores the three views.
 * onConfigViews then sizes both images and attaches the click handlers once per holder. onSetData
 * loads the image URLs of the first two items. Image taps send a stat event tagged with the
 * image's position and jump through the item cast to JumpAction. A divider tap sends its own event
 * and starts NovelRecommendHistoryActivity with fixed extras.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.syrimex.market.R;
import com.syrimex.market.activity.NovelRecommendHistoryActivity;
import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppPage;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.SelroVanImageView;

public final class NovelRecommendHistoryItemFactory extends me.evdanor.adapter.ListItemFactory {
    /**
     * Every holder's click handlers use this activity as the context for stat sends, jumps and
     * startActivity.
     */
    Activity activity;

    public NovelRecommendHistoryItemFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean accepts(Object object) {
        // Only the total field is checked, not the size of items. onSetData still reads indexes 0
        // and 1, so an accepted page with fewer than two items throws IndexOutOfBoundsException.
        return (object instanceof AppPage) && ((AppPage) object).total==3;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new NovelRecommendHistoryHolder(parent);
    }

    public final class NovelRecommendHistoryHolder extends me.evdanor.adapter.ListItemHolder {
        SelroVanImageView firstImage;
        SelroVanImageView secondImage;
        View dividerView;

        public NovelRecommendHistoryHolder(ViewGroup parent) {
            super(R.layout.list_item_novel_recommend_history, parent);
        }

        @Override
        public void onSetData(int position, Object object) {
            AppPage data = (AppPage) object;
            this.firstImage.displayImage(data.items.get(0).imgUrl);
            this.secondImage.displayImage(data.items.get(1).imgUrl);
        }

        @Override
        public void onFindViews() {
            this.firstImage = (SelroVanImageView) findViewById(R.id.book_item_img_4);
            this.secondImage = (SelroVanImageView) findViewById(R.id.book_item_img_5);
            dividerView = findViewById(R.id.book_divider_3);
        }

        @Override
        public void onConfigViews(Context context) {
            ViewGroup.LayoutParams layoutParams1 = firstImage.getLayoutParams();
            // Both images span the screen width less 20dp and keep the same width-to-height ratio.
            // For example, a width of 1000px gives a height of (int)(1000 * 0.41666666) = 416.
            layoutParams1.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(context, 20);
            layoutParams1.height = (int) (layoutParams1.width * 0.41666666F);
            firstImage.setLayoutParams(layoutParams1);

            ViewGroup.LayoutParams layoutParams = secondImage.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dpToPx(context, 20);
            layoutParams.height = (int) (layoutParams.width * 0.41666666F);
            secondImage.setLayoutParams(layoutParams);
            // The handlers read the holder's itemData when tapped, so one listener set here serves
            // whichever page is bound to this holder later.
            firstImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list_item_position value (0 here, 1 for the second image) tells the two
                    // banner taps apart. It is sent before the null check, so the event is logged
                    // even when no jump follows.
                    StatFactory.createEventBuilderWithInt("book_history_click", "list_item_position", 0).send(activity);
                    JumpAction jumpAction = (JumpAction) ((AppPage) NovelRecommendHistoryHolder.this.itemData).items.get(0);
                    if (jumpAction != null) {
                        jumpAction.jump(activity, "book_free", null);
                    }
                }
            });
            secondImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatFactory.createEventBuilderWithInt("book_history_click", "list_item_position", 1).send(activity);
                    JumpAction jumpAction = (JumpAction) ((AppPage) NovelRecommendHistoryHolder.this.itemData).items.get(1);
                    if (jumpAction != null) {
                        jumpAction.jump(activity, "book_free", null);
                    }
                }
            });
            // The divider acts as a link to the full history: it opens the activity by class name
            // with from_page, list_id and a localized list_name as extras.
            dividerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatFactory.createEventBuilder("history_more_click").send(activity);
                    Intent intent = new Intent();
                    intent.setClassName(activity, NovelRecommendHistoryActivity.class.getName());
                    intent.putExtra("from_page", "book_banners");
                    intent.putExtra("list_id", 604);
                    intent.putExtra("list_name", activity.getString(R.string.title_books_history));
                    activity.startActivity(intent);
                }
            });
            firstImage.setImageType(7702);
            secondImage.setImageType(7702);
        }
    }
}
