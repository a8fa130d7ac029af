/*
 * Hosts NewsSetDetailFragment for one news set under a toolbar that starts fully transparent and
 * fills in as the content scrolls. onCreate reads the set id, exits if none is found, sets up the
 * toolbar drawables and adds the fragment. The fragment reports back through the callback methods,
 * which set the title, broadcast a concern change and drive the fade through onScrollChanged. The
 * drawable and title fields set in onCreate are the state those callbacks change.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.eventbus.ConcernChangedEvent;
import com.syrimex.market.fragment.NewsSetDetailFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.NewsSet;
import com.syrimex.market.skin.Skin;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.util.ColorUtil;
import com.syrimex.market.widget.TextDrawable;

import org.greenrobot.eventbus.EventBus;

@PageHistoryDisabled
@SkinConfig(type = SkinType.TRANSPARENT)
public class NewsSetDetailActivity extends BaseActivity2 implements NewsSetDetailFragment.NewsSetDetailCallback {

    private int newsSetId;
    private Drawable backgroundDrawable;
    private TextDrawable backArrowDrawable;
    private TextView titleView;

    /**
     * Uses the same extra key that parseIntent reads on its non-view path.
     */
    public static void start(Context context, int newSetId) {
        Intent intent = new Intent(context, NewsSetDetailActivity.class);
        intent.putExtra("PARAM_REQUIRED_INT_NEWSET_ID", newSetId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stops before setContentView when no usable id is found, so no layout is built.
        if (!parseIntent(getIntent())) {
            finish();
            return;
        }

        setContentView(R.layout.activity_fragments);
        setTitle("");

        Skin skin = SkinManager.getSkin(getBaseContext());
        // A colored drawable at alpha 0 keeps the toolbar see-through until onScrollChanged raises
        // the alpha.
        backgroundDrawable = new ColorDrawable(skin.getToolbarBackgroundColor(getBaseContext()));
        backgroundDrawable.setAlpha(0);
        //noinspection deprecation
        getToolbar().setBackgroundDrawable(backgroundDrawable);

        // The back arrow drawable is kept so its text color can follow the scroll.
        backArrowDrawable = (TextDrawable) getToolbar().getBackImageView().getDrawable();

        titleView = getToolbar().getTitleTextView();
        // The title starts invisible and gets its color from onScrollChanged.
        titleView.setTextColor(Color.TRANSPARENT);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_fragments_content, NewsSetDetailFragment.newInstance(newsSetId))
                .commit();
    }

    private boolean parseIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null && getString(R.string.jump_type_newsSetDetail).equalsIgnoreCase(uri.getHost())) {
                try {
                    // A missing query parameter passes null to Integer.valueOf, which throws
                    // NumberFormatException, so the id stays 0.
                    newsSetId = Integer.valueOf(uri.getQueryParameter(getString(R.string.jump_param_newsSetDetail)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (newsSetId == 0) {
                Log.e("NewsSetDetailActivity", "not found param newSetId from uri");
            }
        } else {
            newsSetId = intent.getIntExtra("PARAM_REQUIRED_INT_NEWSET_ID", -1);
            if (newsSetId == 0) {
                Log.e("NewsSetDetailActivity", "not found param newSetId");
            }
        }

        // Zero is the only value rejected here.
        return newsSetId != 0;
    }

    @Override
    public final void onNewsSetChanged(NewsSet newsSet) {
        setTitle(newsSet.title);
    }

    @Override
    public final void onConcernChanged() {
        // A fresh event is posted on the default EventBus so any registered subscriber can react
        // to the change.
        ConcernChangedEvent event = new ConcernChangedEvent();
        EventBus.getDefault().post(event);
    }

    @Override
    public final void onScrollChanged(float fraction) {
        Skin skin = SkinManager.getSkin(getBaseContext());
        // Scales fraction to an alpha of 0 to 255; for example, 0.5 gives 127 because the int cast
        // drops the .5.
        int bgAlpha = (int) (255.0F * fraction);
        // The back arrow color is mixed by fraction between white and the skin's toolbar text
        // color.
        int fgColor = ColorUtil.blendColor(fraction, Color.WHITE, skin.getToolbarTextColor(getBaseContext()));

        backgroundDrawable.setAlpha(bgAlpha);
        // The same alpha goes to toolbarHelper as well as to the toolbar's own drawable.
        toolbarHelper.setBackgroundAlpha(bgAlpha);

        backArrowDrawable.setTextColor(fgColor);

        // The title is mixed the same way, starting from transparent, which matches the color set
        // in onCreate.
        int titleColor = ColorUtil.blendColor(fraction, Color.TRANSPARENT, skin.getToolbarTextColor(getBaseContext()));
        titleView.setTextColor(titleColor);

    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollChildFragmentsToTop(getSupportFragmentManager());
    }
}
