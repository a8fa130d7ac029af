/*
 * Shows one work card built only from the ShowItem and position passed in the arguments: a banner,
 * title, description, date, and an app panel with a download button. Colours come from the app's
 * detailConfig, and theme resources are used when they can't be parsed. isViewReady is always true
 * and loadData does nothing, so showData binds the data from the arguments straight away. A single
 * tap on the content or the app panel logs a click and opens AppDetailActivity.
 */
package com.syrimex.market.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.AppDetailActivity;
import com.syrimex.market.log.PageEventBuilder;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.ShowItem;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.util.ColorUtil2;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;

import java.text.SimpleDateFormat;
import java.util.Locale;

@PageHistoryDisabled
public class GodWorksFragment extends SelroVanFragment{
    private ScrollView scrollView;
    private SelroVanImageView bannerImage;
    private TextView titleText, descText, timeText;

    private SelroVanImageView appIcon;
    private DownloadButton downloadButton;
    private TextView appNameText, appInfoText, appDescText;

    private ShowItem item;
    /**
     * Passed to the download button binding and to the click statistics.
     */
    private int position;

    private int contentWidth;
    private int itemWidth, bannerHeight;

    /**
     * Set once in onCreate and applied to the views in onViewCreated.
     */
    private int backgroundColor, titleColor, descColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires arguments holding a Serializable "item"; a missing "position" reads as 0.
        item = (ShowItem) bundle.getSerializable("item");
        position = bundle.getInt("position");

        // Any exception here, such as a null detailConfig or a colour string Color.parseColor
        // rejects, resets all three colours to the theme values together; otherwise descColor is
        // titleColor passed through ColorUtil2.withAlphaOf with 0x99.
        try{
            backgroundColor = Color.parseColor(item.app.detailConfig.backgroundColor);
            titleColor = Color.parseColor(item.app.detailConfig.titleColor);
            descColor = ColorUtil2.withAlphaOf(0x99, titleColor);
        }catch (Exception e){
            backgroundColor = getResources().getColor(R.color.windowBackground);
            titleColor = getResources().getColor(R.color.text_title);
            descColor = getResources().getColor(R.color.text_description);
        }
    }

    @Override
    public void onViewCreated(View containerView, Bundle savedInstanceState) {
        scrollView = (ScrollView) findChildView(R.id.scrollView_godWorksFragment_content);
        bannerImage = (SelroVanImageView) findChildView(R.id.image_godWorksFragment_banner);
        titleText = (TextView) findChildView(R.id.text_godWorksFragment_title);
        descText = (TextView) findChildView(R.id.text_godWorksFragment_desc);
        timeText = (TextView) findChildView(R.id.text_godWorksFragment_time);

        appIcon = (SelroVanImageView) findChildView(R.id.image_godWorksFragment_appIcon);
        downloadButton = (DownloadButton) findChildView(R.id.downloadButton_godWorksFragment_appDownloadButton);
        appNameText = (TextView) findChildView(R.id.textView_godWorksFragment_appName);
        appInfoText = (TextView) findChildView(R.id.textView_godWorksFragment_appInfo);
        appDescText = (TextView) findChildView(R.id.textView_godWorksFragment_appDescription);

        View linearGodWorksFragmentContent = findChildView(R.id.linear_godWorksFragment_content);
        // Being clickable makes the view consume ACTION_DOWN, since GestureDetector returns false
        // for it with SimpleOnGestureListener, so the rest of the gesture still reaches the
        // listener and a single tap can be confirmed.
        linearGodWorksFragmentContent.setClickable(true);
        linearGodWorksFragmentContent.setOnTouchListener(touchListener);

        View layoutGodWorksFragmentAppContent = findChildView(R.id.layout_godWorksFragment_appContent);
        layoutGodWorksFragmentAppContent.setClickable(true);
        layoutGodWorksFragmentAppContent.setOnTouchListener(touchListener);

        // Card width is the screen width minus 47dp, and the banner height is 0.48828125 of that;
        // for a 1080px screen where 47dp is 141px, that is 939 wide and (int) 458.49 = 458 high.
        contentWidth = ScreenUtils.getScreenWidth(getHostActivity());
        itemWidth = contentWidth - DensityUtil.dpToPx(getHostActivity(), 47);
        bannerHeight = (int) (itemWidth *0.48828125f);

        // The card background is a rounded shape with radius 6 filled with backgroundColor; the
        // app panel is tinted with the skin's primary colour at alpha 15.
        findChildView(R.id.linear_godWorksFragment_root).setBackgroundDrawable(new ShapeBuilder(getHostActivity()).setRadius(6).setSolidColor(backgroundColor).build());
        layoutGodWorksFragmentAppContent.setBackgroundColor(ColorUtil2.withAlphaOf(15, SkinManager.getInstance(getHostActivity()).getPrimaryColor()));

        titleText.setTextColor(titleColor);
        descText.setTextColor(descColor);
        timeText.setTextColor(descColor);

        appNameText.setTextColor(titleColor);
        appInfoText.setTextColor(descColor);
        appDescText.setTextColor(descColor);
    }
    
    @Override
    public boolean isViewReady() {
        return true;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void showData() {
        // The banner is sized here from the values computed in onViewCreated, which runs first.
        ViewGroup.LayoutParams layoutParams = bannerImage.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = bannerHeight;
        bannerImage.setLayoutParams(layoutParams);

        bannerImage.setImageType(8805);
        bannerImage.disableFilter = true;
        // Unlike the shortcut page, this banner loads the icon URL first, decoded as ARGB_8888,
        // and uses bannerUrl only when iconUrl is null or empty.
        if(!TextUtils.isEmpty(item.app.iconUrl)){
            bannerImage.getOptions().setConfig(Bitmap.Config.ARGB_8888);
            bannerImage.loadImage(item.app.iconUrl);
        }else {
            bannerImage.loadImage(item.app.bannerUrl);
        }

        titleText.setText(item.app.title);
        descText.setText(item.app.description2);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // createTime is read as epoch milliseconds and formatted in the default time zone; a value
        // that is not a decimal long throws NumberFormatException.
        long timeLong = Long.parseLong(item.app.createTime);
        String timeFormat = sdf.format(timeLong);
        timeText.setText(timeFormat);

        AppItemBinder.setTitle(appNameText, item.app);
        AppItemBinder.setXpkIcon(appNameText, item.app);
        AppItemBinder.setIcon(appIcon, item.app);
        AppItemBinder.setSizeText(appInfoText, item.app);
        AppItemBinder.setDescription(appDescText, item.app);
        // Binds the app with the position from the arguments, the same position used for click
        // statistics.
        downloadButton.bindApp(item.app, position);
    }

    @Override
    public void scrollToTop() {
        ScrollToTopHelper.scrollViewToTop(scrollView);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_god_works;
    }

    /**
     * One listener is shared by the content view and the app panel; it builds a single
     * GestureDetector on the first touch, using that view's context.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        GestureDetector gestureDetector;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Skips the logging and navigation when the fragment has no host activity.
                        if (getHostActivity() != null) {
                            PageEventBuilder.addAppClick(item.app.appId, item.app.category, position);
                            StatFactory.createEventWithInt("app", item.app.appId).send(getHostActivity());
                            getHostActivity().startActivity(AppDetailActivity.createIntent(getHostActivity(),
                                    item.app.appId, item.app.category));
                        }
                        // Returns the superclass result, so the tap is not reported as handled.
                        return super.onSingleTapConfirmed(e);
                    }
                });
            }
            return gestureDetector.onTouchEvent(event);
        }
    };
}
