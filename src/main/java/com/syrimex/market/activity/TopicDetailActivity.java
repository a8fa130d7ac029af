/*
 * Hosts a TopicDetailFragment for one topic id and offers a share action once the topic has
 * loaded. The id comes either from a view link whose host names the topic-detail jump type, read
 * from a query parameter, or from an int extra set by launch; isValidIntent rejects an id of 0.
 * initViews adds the share menu hidden and initData attaches the fragment. The fragment reports
 * back through onTopicLoaded, which stores the topic and shows the menu only when all three share
 * fields are non-empty.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.syrimex.market.R;
import com.syrimex.market.TemplateActivity;
import com.syrimex.market.fragment.TopicDetailFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.Topic2;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;

@PageHistoryDisabled
public class TopicDetailActivity extends TemplateActivity implements TopicDetailFragment.OnTopicLoadedListener {
    private int topicId;
    private Topic2 topicDetail;
    private SimpleMenu menuItem;

    public static void launch(Context context, int topicId){
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("PARAM_REQUIRED_INT_TOPIC_ID", topicId);
        // NEW_TASK lets launch be called with a context that is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public final boolean isValidIntent(Intent intent, Bundle savedInstanceState) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null && getString(R.string.jump_type_topicDetail).equalsIgnoreCase(uri.getHost())) { // 通过专题详情链接打开
                try {
                    // A missing or non-numeric parameter ends in the catch and leaves topicId at
                    // 0, which the check below reports.
                    topicId = Integer.valueOf(uri.getQueryParameter(getString(R.string.jump_param_topicDetail_id)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            if (topicId == 0) {
                Log.e("TopicDetailActivity", "not found param topicId from uri");
            }
        } else {
            topicId = intent.getIntExtra("PARAM_REQUIRED_INT_TOPIC_ID", -1);
            if (topicId == 0) {
                Log.e("TopicDetailActivity", "not found param topicId");
            }
        }

        // A topicId of 0 means no topic was found, so the intent is reported invalid.
        return topicId != 0;
    }

    @Override
    public final void initViews() {
        // Share menu, shown by onTopicLoaded once the topic carries share text and a link.
        menuItem = new SimpleMenu(getBaseContext()).setIcon(FontDrawable.Icon.SHARE).setClickListener(new SimpleMenu.ItemClickListener() {
            @Override
            public void onClick(SimpleMenu menu) {
                // topicDetail stays null until onTopicLoaded runs, so a click before then does
                // nothing.
                if (topicDetail != null) {
                    Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_SUBJECT, topicDetail.shareTitle)
                            .putExtra(Intent.EXTRA_TEXT, topicDetail.shareContent + " " + topicDetail.shareUrl);
                    // The shared text is the content and the link separated by a space, and the
                    // share title serves as both the subject and the chooser heading.
                    startActivity(Intent.createChooser(send, topicDetail.shareTitle));
                }
            }
        });
        menuItem.setVisible(false);
        getToolbar().addMenu(menuItem);
    }

    @Override
    public final void initData() {
        // The title starts empty; nothing in this class sets it to the topic's name.
        setTitle("");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_fragments_content, TopicDetailFragment.newInstance(topicId))
                .commit();
    }

    @Override
    public final void initListeners() {}

    @Override
    public final int getLayoutResId() {
        return R.layout.activity_fragments;
    }

    @Override
    public final void onTopicLoaded(Topic2 detail) {
        this.topicDetail = detail;
        menuItem.setVisible(!TextUtils.isEmpty(detail.shareTitle)
                && !TextUtils.isEmpty(detail.shareContent)
                && !TextUtils.isEmpty(detail.shareUrl));
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }
}
