/*
 * Shows one message item passed in the launching intent: a wide header image, an app info block
 * overlapping the image's lower edge, a description and a download button for the attached app.
 * onCreate reads the item and finishes at once when it is absent. It sizes the header from the
 * screen width and offsets the overlapping views from that height. A one-shot layout listener
 * records the header's measured height in imageHeight, and the scroll listener then uses it to
 * fade the toolbar in as the page scrolls.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.log.PageName;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.MessageItem;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.view.StateCallbackScrollView;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.simpletoolbar.DownloadMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

@PageName(value = "ToolsChangeDisplay")
@SkinConfig(type = SkinType.TRANSPARENT)
public class ToolsChangeDisplayActivity extends BaseActivity2 {
    SelroVanImageView detailImage;
    /**
     * Measured header height, written once by the global layout listener and read by the scroll
     * listener. It stays 0 until the first layout pass.
     */
    int imageHeight;
    private MessageItem detail;
    private TextView descriptionView;
    private SelroVanImageView iconImage;
    private DownloadButton downloadButton;
    private TextView nameView;
    private TextView sizeView;
    private StateCallbackScrollView scrollView;

    /**
     * Packs the item as a parcelable extra under the same key that onCreate reads back.
     */
    public static Intent createIntent(Context context, MessageItem detail) {
        Intent intent = new Intent(context, ToolsChangeDisplayActivity.class);
        intent.putExtra("detail", detail);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detail = getIntent().getParcelableExtra("detail");
        // Without an item there is nothing to show, so the activity closes before inflating its
        // layout.
        if (detail == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_app_tools_display);
        setTitle(detail.packageName);
        detailImage = findViewById(R.id.image_appToolsDisplay_Detail);
        descriptionView = findViewById(R.id.text_appToolsDisplay_description);
        iconImage = findViewById(R.id.image_appToolsDisplay_icon);
        downloadButton = findViewById(R.id.downloadButton_appToolsDisplay_download);
        downloadButton.setTextSize(17);
        downloadButton.setHollowMode(true);
        scrollView = findViewById(R.id.scroll_appToolsDisplay);
        LinearLayout appInfoLayout = findViewById(R.id.layout_appToolsDisplay_appInfo);
        nameView = findViewById(R.id.text_appToolsDisplay_name);
        sizeView = findViewById(R.id.text_appToolsDisplay_size);
        View triangle = findViewById(R.id.image_appToolsDisplay_triangle);



        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // The header is 80% as tall as the screen is wide, so on a 1080-pixel-wide screen it
        // becomes 1080 by 864 pixels.
        int imageViewHeight = ((int) (screenWidth * 0.8f));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) detailImage.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = imageViewHeight;
        detailImage.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) appInfoLayout.getLayoutParams();
        // Both overlays are placed from the computed header height rather than a measured one, so
        // they can be set before layout. The info block starts 65 dp above the header's bottom and
        // the triangle 47 dp above it, which puts the triangle 18 dp lower.
        layoutParams2.topMargin = imageViewHeight - DensityUtil.dpToPx(getBaseContext(), 65);
        appInfoLayout.setLayoutParams(layoutParams2);

        FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) triangle.getLayoutParams();
        layoutParams3.topMargin = imageViewHeight - DensityUtil.dpToPx(getBaseContext(), 47);
        triangle.setLayoutParams(layoutParams3);

        // 监听布局，获取图片的高度，以便后续做渐变
        detailImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means the height is taken once, not on every later
                // layout pass.
                detailImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                imageHeight = detailImage.getHeight();
            }
        });
        int toolbarHeight = getToolbar().getLayoutParams().height;
        scrollView.setOnScrollChangeListener(new StateCallbackScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int scrollY) {
                // 计算渐变比例，并透明化Toolbar
                float alpha = Math.min(Math.max((float) scrollY / (imageHeight - toolbarHeight), 0), 1);
                // The alpha above is clamped to 0..1. With imageHeight 864 and a 144-pixel
                // toolbar, scrolling 360 pixels gives 360 / 720 = 0.5, and any scroll past 720
                // stays at fully opaque 1.
                toolbarHelper.applySkinAlpha(alpha, false, true);
            }
        });

        detailImage.loadImage(detail.imageUrl);
        descriptionView.setText(detail.content);
        downloadButton.setApp(detail.appInfo);
        // Icon, name and size are each applied only when present, so the layout's defaults remain
        // otherwise. A size of 0 is treated as unknown.
        if (detail.appInfo.iconUrl != null){

            iconImage.setImageType(7701);
            iconImage.loadImage(detail.appInfo.iconUrl);

        }

        if(detail.appInfo.appName != null){

            nameView.setText(detail.appInfo.appName);

        }

        if(detail.appInfo.sizeBytes != 0){

            // formatFileSize turns the raw byte count into a short, locale-aware string in units
            // such as kB or MB.
            sizeView.setText(Formatter.formatFileSize(getBaseContext(), detail.appInfo.sizeBytes));

        }
    }

    @Override
    public final void scrollToTop() {
        ScrollToTopHelper.scrollViewToTop(scrollView);
    }

    @Override
    public final void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        // Adds a DownloadMenu item after the base class has set up the toolbar.
        toolbar.addMenuItem(new DownloadMenu(this));
    }
}
