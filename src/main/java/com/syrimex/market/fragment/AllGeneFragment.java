/*
 * Lists gene categories fetched by CategoryListRequest with the "SIX_DEGREES" argument and reacts
 * to a gene tap. loadData builds an adapter with GenesCategoryItemFactory only for a non-empty
 * list, then calls beginExternalProcess; otherwise it shows the empty hint. onGeneClick either
 * rebuilds the tag search inside an already open GeneSearchActivity host or starts a new
 * GeneSearchActivity with the medal's fields as extras. Either way it logs the click.
 */
package com.syrimex.market.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.GeneSearchActivity;
import com.syrimex.market.adapter.itemfactory.GenesCategoryItemFactory;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.Category;
import com.syrimex.market.model.MedalInfo;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.CategoryListRequest;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.tag.Tag;
import com.syrimex.market.widget.tag.TagSearchView;

import java.util.List;

@PageName(value = "DiscoveryAllGenes")
public class AllGeneFragment extends SelroVanFragment implements
        GenesCategoryItemFactory.OnGenesCategoryGeneClickListener{
    private ListView listView;
    /**
     * Non-null only after a non-empty category list arrived; isViewReady depends on that.
     */
    private me.evdanor.adapter.ItemListAdapter adapter;
    private HintView hintView;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_all_gene;
    }

    @Override
    public void onViewStateRestored(View view, Bundle savedInstanceState) {
        // Views are looked up through findChildView rather than the passed view.
        hintView = (HintView) findChildView(R.id.all_gene_hintview);
        listView = (ListView) findChildView(android.R.id.list);

        hintView.newLoadingBuilder().show();
       
    }
  
    @Override
    public boolean isViewReady() {
        return adapter != null;
    }

    @Override
    public void showData() {
        listView.setAdapter(adapter);
        hintView.hide(false);
    }

    @Override
    public void loadData() {
        // Brackets the request; both callbacks turn the result handler off again.
        setResultHandlerEnabled(true);

        hintView.newLoadingBuilder().show();
        CategoryListRequest categoryListRequest = new CategoryListRequest(getActivity(),
                "SIX_DEGREES", new ResponseListener() {
                    @Override
                    public void onSuccess(Object o) {
                        List<Category> list = (List<Category>) o;
                        setResultHandlerEnabled(false);
                        // A null or empty list leaves adapter null, so the fragment stays on the
                        // empty hint.
                        if (list != null && list.size() > 0) {
                            adapter = new me.evdanor.adapter.ItemListAdapter(list);
                            adapter.addFactory(new GenesCategoryItemFactory(AllGeneFragment.this));
                            beginExternalProcess();
                        } else {
                            hintView.newEmptyBuilder(getString(R.string.hint_allGene_empty))
                                    .show();
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        setResultHandlerEnabled(false);
                        // On failure the hint view's click listener calls endExternalProcess;
                        // adapter is not touched.
                        error.bindHintView(hintView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                endExternalProcess();
                            }
                        });
                    }
                });
        categoryListRequest.commitFor(this);
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollListToTop(listView);
    }

    @Override
    public void onGeneClick(Category category, MedalInfo medalInfo) {
        // The medal and category fields are read once into final locals so the posted Runnable can
        // capture them and both branches use the same values.
        final int id = medalInfo.id;
        final String description = medalInfo.description;
        final String catagory = category.info.toString();
        final String content = medalInfo.content;
        String eventKey;
        // The eventKey records which branch ran: "inside" when the host is already a
        // GeneSearchActivity, "outside" when a new one is started.
        if(getActivity() instanceof GeneSearchActivity) {
            final GeneSearchActivity searchActivity = (GeneSearchActivity)getActivity();
            Handler handler = new Handler(Looper.getMainLooper());
            // post only queues the Runnable on the main looper, so the stat event below is
            // submitted before the tag view is rebuilt.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    searchActivity.showTagSearch();
                    searchActivity.tagData = new Tag(id,  content,  description, catagory);
                    // 重置标签视图状态
                    TagSearchView tagSearchView = searchActivity.tagSearchView;
                    // Clears tags and lines, drops the root, selected and touched tag references,
                    // and restores an identity transform (translation 0, scale 1, last touch at 0)
                    // before the new tag is created.
                    tagSearchView.tags.clear();
                    tagSearchView.translateX = 0.0F;
                    tagSearchView.translateY = 0.0F;
                    tagSearchView.scaleX = 1.0F;
                    tagSearchView.scaleY = 1.0F;
                    tagSearchView.lastTouchX = 0.0F;
                    tagSearchView.lastTouchY = 0.0F;
                    tagSearchView.rootTag = null;
                    tagSearchView.selectedTag = null;
                    tagSearchView.touchedTag = null;
                    tagSearchView.lines.clear();
                    // Order after the reset: create the tag from tagData at 0, refresh, reset the
                    // app views, show "?" as the count, then startBuild.
                    searchActivity.tagSearchView.createTag(searchActivity.tagData, 0);
                    searchActivity.tagSearchView.refresh(true);
                    searchActivity.resetAppViews();
                    searchActivity.showSearchCount("?");
                    searchActivity.tagSearchView.startBuild();
                }
            });
            eventKey = "inside";
        } else {
            Intent i = new Intent(getActivity(), GeneSearchActivity.class);
            i.putExtra("id", id);
            i.putExtra("description", description);
            i.putExtra("content", content);
            i.putExtra("catagory", catagory);
            // from_page is "all_tag", the same label passed as the first stat parameter below.
            i.putExtra("from_page", "all_tag");
            startActivity(i);
            eventKey = "outside";
        }

        // Logging runs for both branches with the medal id, the chosen eventKey and the current
        // user name.
        PageEventBuilder.addTagClick(id);
        ((LogEvent) StatFactory.createMetricEvent().setParams("all_tag", id, eventKey, AccountManager.getUserName(getActivity()))).submit(getActivity());
    }

}
