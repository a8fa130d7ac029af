/*
 * Renders an AppPage whose total is 1 as a row of three book entries plus a set of fixed links
 * into the book screens, and sends a statistics event for each tap. The accepts check decides
 * which list objects get this row, and createHolder builds a FreeNovelHolder that inflates the row
 * layout. The holder looks up its views in onFindViews; onConfigViews then sizes the three images
 * and attaches every click listener, and onSetData fills the images and titles from the page's
 * first three related apps. The first-row handlers read the bound item at tap time, so a recycled
 * holder acts on the page it currently shows.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.activity.BookCategoryListActivity;
import com.syrimex.market.activity.BookListActivity;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.SelroVanImageView;

public final class FreeNovelItemFactory extends me.evdanor.adapter.ListItemFactory {
    /**
     * Host screen used to send statistics events, resolve the list-name strings and start every
     * screen a tap opens; it is captured once at construction and shared by all holders this
     * factory creates.
     */
    Activity activity;

    public FreeNovelItemFactory(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean accepts(Object obj) {
        // Only AppPage objects with total exactly 1 match; any other page or object type is
        // rejected by this factory.
        return obj instanceof com.syrimex.market.model.AppPage && ((com.syrimex.market.model.AppPage) obj).total == 1;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup viewGroup) {
        return new FreeNovelHolder(viewGroup);
    }

    public final class FreeNovelHolder extends me.evdanor.adapter.ListItemHolder {
        View divider0;
        /**
         * The three images and the three titles below are paired by index with relatedApps entries
         * 0, 1 and 2.
         */
        SelroVanImageView image0;
        SelroVanImageView image1;
        SelroVanImageView image2;
        TextView title0;
        TextView title1;
        TextView title2;
        View divider1;
        /**
         * Second-row cells, each opening a fixed book list; they use no per-item data.
         */
        View secondRowLayout0;
        View secondRowLayout1;
        /**
         * Tap targets of the three first-row entries; tapping one opens the detail screen of the
         * related app at the same index.
         */
        View firstRowLayout0;
        View firstRowLayout1;
        View firstRowLayout2;

        @Override
        public final void onSetData(int position, Object data) {
            com.syrimex.market.model.AppPage page = (com.syrimex.market.model.AppPage) data;
            // The page needs at least three relatedApps entries, because indices 0 to 2 are read
            // with get, which throws for a shorter list. The titles show each entry's packageName
            // field.
            FreeNovelHolder.this.image0.displayImage(page.relatedApps.get(0).iconUrl);
            FreeNovelHolder.this.image1.displayImage(page.relatedApps.get(1).iconUrl);
            FreeNovelHolder.this.image2.displayImage(page.relatedApps.get(2).iconUrl);
            FreeNovelHolder.this.title0.setText(page.relatedApps.get(0).packageName);
            FreeNovelHolder.this.title1.setText(page.relatedApps.get(1).packageName);
            FreeNovelHolder.this.title2.setText(page.relatedApps.get(2).packageName);
        }

        public FreeNovelHolder(ViewGroup viewGroup) {
            super(R.layout.list_item_free_novel, viewGroup);
        }

        @Override
        public final void onFindViews() {
            this.image0 = (SelroVanImageView) this.findViewById(R.id.book_item_img_1_0);
            this.image1 = (SelroVanImageView) this.findViewById(R.id.book_item_img_1_1);
            this.image2 = (SelroVanImageView) this.findViewById(R.id.book_item_img_1_2);
            this.secondRowLayout0 = this.findViewById(R.id.book_item_lay_2_0);
            this.divider1 = this.findViewById(R.id.book_divider_1);
            this.divider0 = this.findViewById(R.id.book_divider_0);
            this.secondRowLayout1 = this.findViewById(R.id.book_item_lay_2_1);
            this.title0 = (TextView) this.findViewById(R.id.book_item_text_1_0);
            this.title1 = (TextView) this.findViewById(R.id.book_item_text_1_1);
            this.title2 = (TextView) this.findViewById(R.id.book_item_text_1_2);
            this.firstRowLayout0 = this.findViewById(R.id.book_item_lay_1_0);
            this.firstRowLayout1 = this.findViewById(R.id.book_item_lay_1_1);
            this.firstRowLayout2 = this.findViewById(R.id.book_item_lay_1_2);
        }

        @Override
        public final void onConfigViews(final Context context) {
            // Each image gets a third of the screen width after subtracting 40 dp; for example, if
            // dpToPx returns 120 on a 1080-pixel-wide screen, the width is (1080 - 120) / 3 = 320
            // pixels, and integer division drops any remainder. This uses the image views, so
            // onFindViews must already have run.
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int viewWidth = (screenWidth - DensityUtil.dpToPx(context, 40)) / 3;
            // Only the width is changed, and the params are set back so the view lays itself out
            // again with it; the height stays as the layout defines it.
            ViewGroup.LayoutParams layoutParams0 = this.image0.getLayoutParams();
            layoutParams0.width = viewWidth;
            this.image0.setLayoutParams(layoutParams0);
            ViewGroup.LayoutParams layoutParams1 = this.image1.getLayoutParams();
            layoutParams1.width = viewWidth;
            this.image1.setLayoutParams(layoutParams1);
            ViewGroup.LayoutParams layoutParams2 = this.image2.getLayoutParams();
            layoutParams2.width = viewWidth;
            this.image2.setLayoutParams(layoutParams2);
            this.secondRowLayout0.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {

                    // Each second-row cell sends book_class_click with its cell index, then opens
                    // BookListActivity with from_page book_cat, a fixed list id and a localized
                    // list name; this cell uses list 604.
                    StatFactory.createEventBuilderWithInt("book_class_click", "list_item_position", 0).send(activity);

                    Intent intent = new Intent();

                    intent.setClassName(activity, BookListActivity.class.getName());
                    intent.putExtra("from_page", "book_cat");
                    intent.putExtra("list_id", 604);
                    intent.putExtra("list_name", activity.getString(R.string.title_books_fantasy));
                    activity.startActivity(intent);

                }
            });
            this.secondRowLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Same flow as the first cell, with index 1 and list 601.
                    StatFactory.createEventBuilderWithInt("book_class_click", "list_item_position", 1).send(activity);

                    Intent intent = new Intent();

                    intent.setClassName(activity, BookListActivity.class.getName());
                    intent.putExtra("from_page", "book_cat");
                    intent.putExtra("list_id", 601);
                    intent.putExtra("list_name", activity.getString(R.string.title_books_pass));
                    activity.startActivity(intent);
                }
            });
            this.divider0.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The first divider sends its own event and opens list 603, with from_page
                    // book_free instead of book_cat.
                    StatFactory.createEventBuilder("free_more_click").send(activity);

                    Intent intent = new Intent();

                    intent.setClassName(activity, BookListActivity.class.getName());
                    intent.putExtra("from_page", "book_free");
                    intent.putExtra("list_id", 603);
                    intent.putExtra("list_name", activity.getString(R.string.title_books_recommend));
                    activity.startActivity(intent);
                }
            });
            this.divider1.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The second divider opens the category list screen with no extras.
                    StatFactory.createEventBuilder("class_more_click").send(activity);
                    Intent intent = new Intent();
                    intent.setClass(activity, BookCategoryListActivity.class);
                    activity.startActivity(intent);

                }
            });

            this.firstRowLayout0.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Each first-row tap sends book_free2_click with the entry index, records an
                    // app click with the same index, then opens the detail screen for that entry
                    // by its appId and category.
                    StatFactory.createEventBuilderWithInt("book_free2_click", "list_item_position", 0).send(activity);

                    // The entry is read from itemData when tapped, not when the listener was set,
                    // so it matches the page bound at that moment.
                    com.syrimex.market.model.AppInfo appInfo = ((com.syrimex.market.model.AppPage) FreeNovelHolder.this.itemData).relatedApps.get(0);
                    PageEventBuilder.addAppClick(appInfo.appId, appInfo.category, 0);
                    activity.startActivity(AppDetailActivity.createIntent(activity, appInfo.appId, appInfo.category));
                }
            });

            this.firstRowLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    StatFactory.createEventBuilderWithInt("book_free2_click", "list_item_position", 1).send(activity);

                    com.syrimex.market.model.AppInfo appInfo = ((com.syrimex.market.model.AppPage) FreeNovelHolder.this.itemData).relatedApps.get(1);
                    PageEventBuilder.addAppClick(appInfo.appId, appInfo.category, 1);
                    activity.startActivity(AppDetailActivity.createIntent(activity, appInfo.appId, appInfo.category));
                }
            });
            this.firstRowLayout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    StatFactory.createEventBuilderWithInt("book_free2_click", "list_item_position", 2).send(activity);

                    com.syrimex.market.model.AppInfo appInfo = ((com.syrimex.market.model.AppPage) FreeNovelHolder.this.itemData).relatedApps.get(2);
                    PageEventBuilder.addAppClick(appInfo.appId, appInfo.category, 2);
                    activity.startActivity(AppDetailActivity.createIntent(activity, appInfo.appId, appInfo.category));
                }
            });
            // All three images get the same image type, set once per holder rather than on each
            // bind.
            this.image0.setImageType(7703);
            this.image1.setImageType(7703);
            this.image2.setImageType(7703);
        }

    }
}
