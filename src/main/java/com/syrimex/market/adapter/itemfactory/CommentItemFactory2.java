/*
 * Shows a comment summary block for a CommentListResponse. The block has a header with the comment
 * total, the comments the response carries rendered inline, a more link, and a placeholder footer
 * when there are no comments. In onConfigViews each holder builds an ItemListAdapter that uses a
 * CommentItemFactory for items and a SofaItemFactory for its footer. onSetData gives the comments
 * to that adapter and copies every view it returns into contentLayout, so the comments sit in a
 * plain LinearLayout rather than a scrolling list. Clicks on the header, the title and the more
 * link are passed to the CommentActionListener along with the factory's pageType.
 */
package com.syrimex.market.adapter.itemfactory;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.activity.WebPageActivity;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.net.response.CommentListResponse;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.widget.StateListBuilder;

public final class CommentItemFactory2 extends me.evdanor.adapter.RecyclerItemFactory {
    int titleColor;
    int subTitleColor;
    /**
     * Chooses what a title click does: 4 and 2 each open a fixed web page, and any other value is
     * forwarded to the listener. The constructor sets it to 0.
     */
    int pageType;
    /**
     * Used to start the web pages, to resolve the title strings and to build the click handler of
     * the inner comment factory.
     */
    Activity activity; 
    CommentActionListener actionListener;

    public CommentItemFactory2(Activity activity, int titleColor, int subtitleColor, CommentActionListener actionListener) {
        this.activity = activity;
        this.titleColor = titleColor;
        this.subTitleColor = subtitleColor;
        this.pageType = 0;
        this.actionListener = actionListener;
    }

    @Override
    public final boolean accepts(Object data) {
        return data instanceof CommentListResponse;
    }

    @Override
    public final me.evdanor.adapter.RecyclerItemHolder createHolder(ViewGroup parent) {
        return new CommentHolder(parent);
    }

    final class CommentHolder extends me.evdanor.adapter.RecyclerItemHolder {
        private TextView titleView;
        private TextView buttonView;
        private TextView subTitleView;

        private TextView moreView;
        private LinearLayout titleLayout;
        private LinearLayout contentLayout;

        private RelativeLayout headerLayout;

        private me.evdanor.adapter.ItemListAdapter concatAdapter;
        private me.evdanor.adapter.ListHeaderFooterItem statusHelper;

        private CommentItemFactory commentAdapter;

        CommentHolder(ViewGroup parent) {
            super(R.layout.list_item_appdetail_comment, parent);
        }

        @Override
        public final void onFindViews() {
            titleView = (TextView) findViewById(R.id.textView_appDetail_comment_header_title);
            subTitleView = (TextView) findViewById(R.id.textView_appDetail_comment_header_sub_title);
            buttonView = (TextView) findViewById(R.id.textView_appDetail_comment_header_button);

            contentLayout = (LinearLayout) findViewById(R.id.linearLayout_appDetail_comment_content);
            moreView = (TextView) findViewById(R.id.textView_appDetail_comment_more);

            titleLayout = (LinearLayout) findViewById(R.id.linearLayout_appDetail_comment_title);
            headerLayout = (RelativeLayout) findViewById(R.id.relativeLayout_appDetail_comment_header);
        }

        @Override
        public final void onConfigViews(Context context) {
            titleView.setTextColor(titleColor);
            subTitleView.setTextColor(subTitleColor);
            buttonView.setVisibility(View.GONE);

            // The pressed and default states share one drawable, a transparent fill with a 4.0F
            // corner radius and a 1.0F stroke, so pressing the button changes nothing visually.
            GradientDrawable day = new ShapeBuilder(context).color(R.color.transparent).cornerRadius(4.0F).strokeWidth(1.0F).build();
            buttonView.setBackgroundDrawable(new StateListBuilder().addPressed(day).addDefault(day).build());

            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Types 4 and 2 open their own page and log their own event. Any other type is
                    // forwarded only if a response is bound, its total is positive and a listener
                    // is set.
                    if (pageType == 4) {
                        WebPageActivity.start(activity, "http://www.market.example/faq/2", activity.getString(R.string.title_appDetail_web), null);
                        StatFactory.createEvent("pmRaiders").submit(activity);
                    } else if (pageType == 2) {
                        WebPageActivity.start(activity, "http://www.market.example/faq/4", activity.getString(R.string.title_appDetail_web), null);
                        StatFactory.createEvent("searchRaiders").submit(activity);
                    } else {
                        if (itemData != null && ((CommentListResponse) itemData).getTotal() > 0 && actionListener != null) {
                            actionListener.onCommentAction(pageType);
                        }
                    }
                }
            });

            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                }
            });

            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Same guard as the title: with no response, a total of zero or no listener, a
                    // header click does nothing.
                    if(itemData != null && ((CommentListResponse) itemData).getTotal() > 0 && actionListener != null) {
                        actionListener.onCommentAction(pageType);
                    }
                }
            });

            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // This link forwards without checking the total. onSetData shows it only when
                    // the total is greater than three.
                    if(actionListener != null) {
                        actionListener.onCommentAction(pageType);
                    }
                }
            });

            // Created once per holder and reused across binds. It is given the same title and
            // secondary colors as this block.
            commentAdapter = new CommentItemFactory(4, 0, new CommentItemFactory.CommentClickHandler(activity));
            commentAdapter.titleColor = titleColor;
            commentAdapter.secondaryColor = subTitleColor;

            // The adapter starts with no data and onSetData fills it. addFooterItem returns the
            // handle that onSetData uses to show or hide the sofa placeholder.
            concatAdapter = new me.evdanor.adapter.ItemListAdapter(null);
            concatAdapter.addFactory(commentAdapter);
            SofaItemFactory sofaFactory = new SofaItemFactory();
            sofaFactory.extraPadding = true;
            sofaFactory.textColor = subTitleColor;
            statusHelper = concatAdapter.addFooterItem(sofaFactory);
        }

        @Override
        public final void onSetData(int position, Object data) {
            CommentListResponse response = (CommentListResponse) data;
            // The title is updated for every non-null response, so a recycled row shows the
            // current total.
            if (response != null) {
                titleView.setText(activity.getString(R.string.app_detail_comment_title, response.getTotal()));
            }

            if(response != null && response.getTotal() <= 3) {
                moreView.setVisibility(View.GONE);
            }

            // Content exists only when the response and its comment list are both non-null and
            // non-empty. The "more" link follows this flag and stays hidden for totals of three or fewer.
            boolean isShowContent = response != null && response.comments != null && response.comments.size() > 0;
            // The placeholder footer and the comments are mutually exclusive. For example, a
            // response with a total of 5 but an empty comments list shows the footer and hides the
            // more link.
            statusHelper.setVisible(!isShowContent);
            moreView.setVisibility(isShowContent && response.getTotal() > 3 ? View.VISIBLE : View.GONE);
            // Old views are removed first so a recycled row does not pile up comments. Each
            // position then gets a new view, because null is passed as the convertView.
            contentLayout.removeAllViews();
            concatAdapter.setDataList(isShowContent ? response.comments : null);
            for (int i = 0; i < concatAdapter.getCount(); i++) {
                contentLayout.addView(concatAdapter.getView(i, null, contentLayout));
            }
        }
    }

    /**
     * Receives the factory's pageType when the header, the more link, or the title (for types
     * other than 2 and 4) is clicked and that view's guard is met.
     */
    public interface CommentActionListener {
        void onCommentAction(int pageType);
    }
}
