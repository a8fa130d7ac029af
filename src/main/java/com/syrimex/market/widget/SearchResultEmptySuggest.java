/*
 * Shows the empty-search-result layout and switches it between two cases: the empty-case layout,
 * or the policy image with the message. The constructor inflates the layout into this view and
 * hides the policy image and message. setEmptyState then chooses which case is visible and hands
 * the page record and request owner to the embedded recommendation view. The two tips text views
 * are public so callers can set their text directly.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.net.RequestOwner;

public class SearchResultEmptySuggest extends FrameLayout {

    /**
     * Public and never written after the constructor, so callers set the tip strings on these
     * views directly.
     */
    public TextView tipsText1;
    public TextView tipsText2;
    private Context context;
    private View emptyCaseLayout;
    private View messageLayout;
    private View policyImage;
    private RecommendByNullView recommendView;

    public SearchResultEmptySuggest(Context context) {
        this(context, null);
    }

    public SearchResultEmptySuggest(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.widget_empty_suggest_search_result,
                this, true);

        View fl_searchResultEmpty_emptyCase = findViewById(R.id.layout_searchResultEmpty_emptyCase);
        this.emptyCaseLayout = fl_searchResultEmpty_emptyCase;

        View image_searchResultEmpty_policyCase = findViewById(R.id.image_searchResultEmpty_policyCase);
        this.policyImage = image_searchResultEmpty_policyCase;

        View text_searchResultEmpty_message = findViewById(R.id.text_searchResultEmpty_message);
        this.messageLayout = text_searchResultEmpty_message;

        this.tipsText1 = ((TextView) findViewById(R.id.text_search_empty_tips1));
        this.tipsText2 = ((TextView) findViewById(R.id.text_search_empty_tips2));

        RecommendByNullView recommendViewByNull = (RecommendByNullView) findViewById(R.id.recommend_searchResultEmpty);
        this.recommendView = recommendViewByNull;

        // Only the policy image and message start hidden. The empty-case layout keeps the
        // visibility the layout file gives it until setEmptyState runs.
        image_searchResultEmpty_policyCase.setVisibility(View.GONE);
        text_searchResultEmpty_message.setVisibility(View.GONE);
    }

    /**
     * The empty-case layout and the policy image plus message are always opposite. For example,
     * false makes the empty case GONE and the image and message VISIBLE.
     */
    public final void setEmptyState(boolean visible, PageRecord pageRecord, RequestOwner owner) {

        this.emptyCaseLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.policyImage.setVisibility(visible ? View.GONE : View.VISIBLE);
        this.messageLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        // Runs whichever case is shown, so the recommendations are rebound on every call.
        this.recommendView.bindData(pageRecord, owner);
    }
}
