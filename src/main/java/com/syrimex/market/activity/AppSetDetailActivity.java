/*
 * Hosts AppSetDetailFragment for one app set id and reflects its loading state in a HintView and
 * the toolbar. The id comes either from extras written by createIntent or createIntentWithSearch,
 * or from a VIEW deep link whose host and query parameter name are string resources. isValidIntent
 * accepts only ids above zero. initData shows a loading hint and swaps in the fragment, which
 * reports back through the Host callbacks. The latest known set is kept so that edits and reloads
 * can return it to the caller under "RESULT_APP_SET".
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.fragment.AppSetDetailFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.model.SearchRequest;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.simpletoolbar.DownloadMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

/**
 * 应用集合详情
 */
@PageHistoryDisabled
@SkinConfig(type = SkinType.TRANSPARENT)
public class AppSetDetailActivity extends TemplateActivity implements AppSetDetailFragment.Host {

    /**
     * Stays 0 when a deep link carries no parsable id, and isValidIntent then rejects it.
     */
    private int appSetId;
    /**
     * Set only from extras; the deep-link branch never fills it.
     */
    private SearchRequest searchInfo;
    private HintView hintView;
    private AppSet appSet;

    /**
     * 启动应用集合详情页
     */
    public static Intent createIntent(Context context, int appSetId) {
        Intent intent = new Intent(context, AppSetDetailActivity.class);
        intent.putExtra("PARAM_REQUIRED_INT_APP_SET_ID", appSetId);
        return intent;
    }

    public static Intent createIntentWithSearch(Context context, int appSetId, SearchRequest searchInfo) {
        Intent intent = new Intent(context, AppSetDetailActivity.class);
        intent.putExtra("PARAM_REQUIRED_INT_APP_SET_ID", appSetId);
        intent.putExtra("PARAM_REQUIRED_SEARCH_INFO", searchInfo);
        return intent;
    }

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            // The link host must equal the resource string, ignoring case; any other VIEW link
            // leaves appSetId untouched.
            if (uri != null && getString(R.string.jump_type_appsetDetail).equalsIgnoreCase(uri.getHost())) {
                try {
                    // A missing or non-numeric parameter throws NumberFormatException, since
                    // Integer.valueOf(null) does too. The exception is logged and appSetId keeps
                    // its previous value, which is 0 on a fresh instance.
                    appSetId = Integer.valueOf(uri.getQueryParameter(getString(R.string.jump_param_appsetDetail_id)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // -1 is the default when the extra is absent.
            appSetId = intent.getIntExtra("PARAM_REQUIRED_INT_APP_SET_ID", -1);
            searchInfo = (SearchRequest) intent.getSerializableExtra("PARAM_REQUIRED_SEARCH_INFO");
        }

        // For example, ids 0 and -1 both fail and the intent is refused.
        return appSetId > 0;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_appset_detail;
    }

    @Override
    public final void initViews() {
        hintView = (HintView) findViewById(R.id.hint_appSetDetail);
    }

    @Override
    public final void initListeners() {
    }

    @Override
    public final void initData() {
        AppSetDetailFragment fragment;

        hintView.newLoadingBuilder().show();

        if (searchInfo != null) {
            fragment = AppSetDetailFragment.newInstanceWithSearchInfo(appSetId, searchInfo);
        } else {
            fragment = AppSetDetailFragment.newInstance(appSetId);
        }
        // replace swaps out any fragment already in the content frame instead of stacking another.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_appSetDetail_content, fragment).commit();
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);

        toolbar.addMenuItem(new DownloadMenu(this));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void onAppSetLoaded(AppSet appSet) {
        // A null set shows the empty hint and leaves the title and stored set unchanged.
        if (appSet == null) {
            hintView.newEmptyBuilder(getString(R.string.hint_appSetDetail_empty)).show();
        } else {
            setTitle(appSet.name);
            this.appSet = appSet;
            // A deleted set shows an error hint with no retry listener and a fixed title. The set
            // is still stored, so it can be returned as the result.
            if (appSet.deleted) {
                HintView.ErrorBuilder error = hintView.newErrorBuilder((View.OnClickListener) null);
                error.title = getString(R.string.text_appSetDetail_refuse_comment);
                error.show();
            } else {
                hintView.hide(false);
            }
        }
    }

    @Override
    public final void onLoadError(RequestError error, View.OnClickListener listener) {
        error.bindHintView(hintView, listener);
    }

    @Override
    public final void onReloadRequested() {
        // Only re-sends the currently stored set as the result; no reload happens here.
        setResultAppSet();
    }

    @Override
    public final void onAppSetEdited(AppSet newAppSet) {
        appSet = newAppSet;
        setResultAppSet();
    }

    private void setResultAppSet() {
        // No result is set until a set has been loaded or edited.
        if (appSet != null) {
            Intent data = new Intent();
            data.putExtra("RESULT_APP_SET", appSet);
            setResult(Activity.RESULT_OK, data);
        }
    }

    @Override
    public final void onScrollProgress(float progress) {
        toolbarHelper.setScrollProgress(progress, false, true);
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }
}
