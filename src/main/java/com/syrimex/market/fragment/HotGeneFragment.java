/*
 * Fetches the hot category list and shows the first category's tags in a tag cloud. loadData
 * requests "SIX_DEGREES_HOT"; if the first category has tags, it copies at most 25 of them into a
 * HotTagAdapter, which makes isViewReady true, and starts the external process. showData only
 * hides the hint, because the cloud already got its adapter in the response handler.
 */
package com.syrimex.market.fragment;

import android.os.Bundle;
import android.view.View;

import com.moxun.tagcloudlib.view.TagCloudView;
import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.adapter.HotTagAdapter;
import com.syrimex.market.log.PageName;
import com.syrimex.market.model.Category;
import com.syrimex.market.model.MedalInfo;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CategoryListRequest;
import com.syrimex.market.widget.HintView;

import java.util.ArrayList;
import java.util.List;

@PageName(value = "DiscoveryHotGenes")
public class HotGeneFragment extends SelroVanFragment {
    private TagCloudView tagCloudView;
    private HintView hintView;
    /**
     * Null until a non-empty response arrives; isViewReady reports whether it exists.
     */
    private HotTagAdapter tagAdapter;

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        this.tagCloudView = (TagCloudView) findChildView(R.id.tag_cloud);
        this.hintView = (HintView) findChildView(R.id.hot_gene_hintview);
        this.hintView.newLoadingBuilder().show();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_hot_gene;
    }

    @Override
    public final boolean isViewReady() {
        return this.tagAdapter != null;
    }

    @Override
    public final void showData() {
        this.hintView.hide(false);
    }

    @Override
    public final void loadData() {
        setResultHandlerEnabled(true);
        this.hintView.newLoadingBuilder().show();

        new CategoryListRequest(getActivity(), "SIX_DEGREES_HOT", new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                List<Category> responses = (List<Category>) response;
                HotGeneFragment.this.setResultHandlerEnabled(false);
                // The response counts as empty unless its first category has at least one tag.
                if (responses != null && responses.size() > 0 && (responses.get(0)).ownTags != null && (responses.get(0)).ownTags.size() > 0) {
                    List<MedalInfo> sixDegreesHot = (responses.get(0)).ownTags;
                    List<MedalInfo> subList = new ArrayList<>();

                    // Show at most the first 25 tags
                    int i = 0;
                    // Example: 40 tags give 25 entries in subList, and 10 tags give all 10.
                    while (sixDegreesHot.size() > i && i < 25) {
                        subList.add(sixDegreesHot.get(i));
                        i++;
                    }

                    HotGeneFragment.this.tagAdapter = new HotTagAdapter(HotGeneFragment.this.getActivity(), subList);
                    HotGeneFragment.this.tagCloudView.setAdapter(HotGeneFragment.this.tagAdapter);
                    HotGeneFragment.this.beginExternalProcess();
                } else {
                    // An empty result shows the empty hint and leaves the adapter null.
                    HotGeneFragment.this.hintView.newEmptyBuilder(HotGeneFragment.this.getString(R.string.hint_hotGene_empty)).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                HotGeneFragment.this.setResultHandlerEnabled(false);
                // On failure the hint shows the error, and clicking it calls endExternalProcess.
                error.bindHintView(HotGeneFragment.this.hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HotGeneFragment.this.endExternalProcess();
                    }
                });
            }
        }).commitFor(this);
    }

    /**
     * There is no list to scroll in a tag cloud, so this does nothing.
     */
    @Override
    public final void scrollToTop() {

    }
}
