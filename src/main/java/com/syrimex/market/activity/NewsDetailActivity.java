/*
 * Opens a single news article by id and URL and hosts it in NewsDetailFragment. The pair comes
 * either from a view intent carrying a jump URI or from the extras written by newIntent.
 * isValidIntent fills newsId and newsUrl and rejects the launch with a toast unless both are
 * usable. initData then passes them to the fragment.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.fragment.NewsDetailFragment;
import com.syrimex.market.jump.JumpAction;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.simpletoolbar.DownloadMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

@PageHistoryDisabled
public class NewsDetailActivity extends TemplateActivity {
    private int newsId;
    private String newsUrl;

    /**
     * Builds the explicit intent; the "id" and "url" keys are the ones isValidIntent reads on its
     * non-view path.
     */
    public static Intent newIntent(Context context, int newsId, String newsUrl) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("id", newsId);
        intent.putExtra("url", newsUrl);
        return intent;
    }

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        // View intents carry the data in a URI query; the URI must pass JumpAction's check and
        // name the news-detail type as its host.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri == null || TextUtils.isEmpty(uri.getEncodedQuery())) {
                return false;
            }
            if (!JumpAction.isJumpUri(getBaseContext(), uri)
                    || !getString(R.string.jump_type_newsDetail).equalsIgnoreCase(uri.getHost())) {
                return false;
            }

            String idString = uri.getQueryParameter(getString(R.string.jump_param_newsDetail_id));
            // A missing id parameter leaves newsId at 0, and a non-number such as "abc" is turned
            // into 0 as well; both then fail the positive check below.
            if (!TextUtils.isEmpty(idString)) {
                try {
                    newsId = Integer.valueOf(idString);
                } catch (NumberFormatException e) {
                    newsId = 0;
                }
            }
            newsUrl = uri.getQueryParameter(getString(R.string.jump_param_newsDetail_url));
        } else {
            newsId = intent.getIntExtra("id", 0);
            newsUrl = intent.getStringExtra("url");
        }

        // Both paths end here: an id of at least 1 and a non-empty URL are needed, otherwise a
        // toast is shown and false is returned.
        boolean paramsValid = newsId > 0 && !TextUtils.isEmpty(newsUrl);
        if (!paramsValid) {
            ToastUtils.show(getBaseContext(), R.string.toast_news_empty);
        }
        return paramsValid;
    }

    @Override
    public final void initViews() {
        setTitle(null);

        toolbarHelper.setTransparent(false);
    }

    @Override
    public final void initData() {
        // Uses replace so the content frame holds only this news fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_newsDetailActivity_content, NewsDetailFragment.newInstance(newsId, newsUrl))
                .commit();
    }

    @Override
    public final void initListeners() {

    }

    @Override
    public final void onToolbarAttached(SimpleToolbar simpleToolbar) {
        super.onToolbarAttached(simpleToolbar);
        simpleToolbar.addMenuItem(new DownloadMenu(this));
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_news_detail;
    }
}
