/*
 * Shows a full-screen, swipeable gallery of image URLs passed in through an Intent, with one
 * ImageFragment per page, an "n/total" title and toolbar buttons that save or rotate the current
 * image. The static start methods put the URL array, the starting index and the wide-image
 * rotation flag into extras, and onCreate reads them back before it builds the pager.
 * onZoomChanged hides or shows the toolbar: it runs once after the window first gains focus and
 * then on each zoom callback from a fragment. Saving hands the download to SaveImageCallback,
 * which sets and clears the shared saving flag so that a second save is refused while one is
 * running.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.ImagePreviewFragmentFactory;
import com.syrimex.market.fragment.ImageFragment;
import com.syrimex.market.log.PageInfo;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.util.List;

import me.evdanor.sketch.drawable.SketchLoadingDrawable;
import me.evdanor.sketch.Sketch;
import me.evdanor.sketch.request.RequestLevel;
import me.evdanor.sketch.request.DownloadListener;
import me.evdanor.sketch.request.DownloadOptions;
import me.evdanor.sketch.viewfun.zoom.ImageZoomer;

@PageName("AppScreenshot")
@SkinConfig(type = SkinType.TRANSPARENT)
@StatusBarStyle(getColor = StatusBarColor.LIGHT)
public class ImageViewerActivity extends BaseActivity2 implements ImageFragment.ZoomListener {
    /**
     * Page to open first. It is read from the Intent and falls back to 0 when the extra is absent.
     */
    private int checkedPosition;
    private String[] imageUrls;
    private ViewPager pager;
    /**
     * Passed to ImagePreviewFragmentFactory. It is true only when the activity is started through
     * start(Context, List, int).
     */
    private boolean rotateWideImage;
    /**
     * Makes onWindowFocusChanged schedule the first toolbar hide only once, not each time focus
     * comes back.
     */
    private boolean firstFocus = true;
    /**
     * Toggle read by onZoomChanged: true means the next call hides the toolbar, and false means it
     * shows it. onCreate sets it to true, so the first call hides the toolbar.
     */
    private boolean fullscreen;
    /**
     * True from SaveImageCallback.onStarted until that callback finishes, fails or is canceled.
     * While it is set, the save menu shows a waiting toast instead of starting another download.
     */
    boolean saving;

    public static void start(Context context, List<String> imageUrlList, int position) {
        launchIntent(context, imageUrlList.toArray(new String[imageUrlList.size()]), position, true);
    }

    public static void startWithArray(Context context, String[] imageUrlList, int position) {
        launchIntent(context, imageUrlList, position, false);
    }

    public static void startNoRotate(Context context, List<String> imageUrlList, int position) {
        launchIntent(context, imageUrlList.toArray(new String[imageUrlList.size()]), position, false);
    }

    /**
     * Shared launcher for the three public entry points. Android requires FLAG_ACTIVITY_NEW_TASK
     * to start an activity from a non-Activity context, so the flag is added only in that case.
     */
    private static void launchIntent(Context context,
                                     String[] imageUrlList,
                                     int position,
                                     boolean wideImage) {

        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("PARAM_REQUIRED_INT_CHECKED_POSITION", position);
        intent.putExtra("PARAM_REQUIRED_STRING_ARRAY_IMAGE_URL", imageUrlList);
        intent.putExtra("PARAM_OPTIONAL_BOOLEAN_ROTATE_WIDE_IMAGE", wideImage);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        this.checkedPosition = intent.getIntExtra("PARAM_REQUIRED_INT_CHECKED_POSITION", 0);
        this.imageUrls = intent.getStringArrayExtra("PARAM_REQUIRED_STRING_ARRAY_IMAGE_URL");
        this.rotateWideImage = intent.getBooleanExtra("PARAM_OPTIONAL_BOOLEAN_ROTATE_WIDE_IMAGE", false);

        // A missing or empty URL array leaves nothing to page through, so the activity closes
        // before any layout is set and the pager is never created.
        if (!(this.imageUrls != null && this.imageUrls.length > 0)) {
            finish();
            return;
        }

        setContentView(R.layout.activity_image_viewer);
        View rootView = findViewById(R.id.view_imageViewer_root);
        pager = (ViewPager) findViewById(R.id.pager_imageViewer_content);

        // Only the top padding changes. It is set to the status bar height so that content starts
        // below the status bar, and the other three sides keep their layout values.
        rootView.setPadding(
                rootView.getPaddingLeft(),
                skinHelper.getStatusBarHeight(),
                rootView.getPaddingRight(),
                rootView.getPaddingBottom());

        getToolbar().setBackgroundColor(getResources().getColor(R.color.imageSwitchToolbarColor));
        toolbarHelper.setOverlay(true);

        // Each URL becomes one page, and the factory decides for each item whether wide images are
        // rotated.
        me.evdanor.adapter.FragmentItemPagerAdapter imagePagerAdapter = new me.evdanor.adapter.FragmentItemPagerAdapter(getSupportFragmentManager(), imageUrls);
        imagePagerAdapter.addItemFactory(new ImagePreviewFragmentFactory(rotateWideImage));
        pager.setAdapter(imagePagerAdapter);
        // The starting page is selected before the listener is attached, so onPageSelected does
        // not fire for it. The updateTitle call below sets the first title instead.
        pager.setCurrentItem(checkedPosition);
        pager.addOnPageChangeListener(new PageChangeListener());

        updateTitle();
        fullscreen = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Posting to the pager runs onZoomChanged after the work already queued on the main
        // thread, which hides the toolbar once the first focus has arrived.
        if (hasFocus && firstFocus) {
            firstFocus = false;
            pager.post(new Runnable() {
                @Override
                public void run() {
                    onZoomChanged();
                }
            });
        }
    }

    /**
     * The title is 1-based: current item 2 of 5 URLs gives "3/5".
     */
    private void updateTitle() {
        setTitle((pager.getCurrentItem() + 1) + "/" + imageUrls.length);
    }

    @Override
    public final void onZoomChanged() {
        if (fullscreen) {
            toolbarHelper.hide();
        } else {
            toolbarHelper.show();
        }
        fullscreen = !fullscreen;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A RuntimeException from normal dispatch is printed, and the event is reported as handled
        // (true) instead of propagating out of the activity.
        boolean result;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = true;
        }
        return result;
    }

    @Override
    public final void scrollToTop() {

    }

    @Override
    public final void onToolbarAttached(SimpleToolbar simpleToolbar) {
        super.onToolbarAttached(simpleToolbar);

        // Save button: downloads the current page's URL through Sketch and lets SaveImageCallback
        // copy the cached file to the save directory.
        SimpleMenu saveMenu = new SimpleMenu(getBaseContext());
        saveMenu.setIcon(FontDrawable.Icon.SAVE_IMAGE);
        saveMenu.setClickListener(new SimpleMenu.ItemClickListener() {
            @Override
            public void onClick(SimpleMenu simpleMenu) {
                String imageUri = imageUrls[pager.getCurrentItem()];

                if (saving) {
                    ToastUtils.show(getBaseContext(), R.string.toast_imageViewer_waiting);
                } else {
                    // 保存图片
                    String currentImageUri = imageUrls[pager.getCurrentItem()];
                    Context context = getBaseContext();
                    DownloadListener saveImageRequestListener = new SaveImageCallback(ImageViewerActivity.this);
                    me.evdanor.sketch.request.DownloadRequest displayRequest = Sketch.with(context)
                            .download(currentImageUri, saveImageRequestListener);
                    // The NET request level is copied into the request's options before start() is
                    // called.
                    DownloadOptions displayOptions = new DownloadOptions().setLevel(RequestLevel.NET);
                    displayRequest.options.copy(displayOptions);
                    displayRequest.start();
                }

                // The metric is submitted on every click, including clicks that are refused
                // because a save is already running.
                StatFactory.createMetricEvent().item(new PageInfo(""), imageUri, "save_image").submit(getBaseContext());
            }
        });
        simpleToolbar.addMenuItem(saveMenu);

        // Rotate button: turns the image on the visible page by a further 90 degrees on each tap,
        // for example from 90 to 180.
        SimpleMenu rotateMenu = new SimpleMenu(getBaseContext());
        rotateMenu.setIcon(FontDrawable.Icon.ROTATE_IMAGE);
        rotateMenu.setClickListener(new SimpleMenu.ItemClickListener() {
            @Override
            public void onClick(SimpleMenu simpleMenu) {
                String imageUri = imageUrls[pager.getCurrentItem()];
                StatFactory.createMetricEvent().item(new PageInfo(""), imageUri, "image_rotate").submit(getBaseContext());

                // Only a fragment that is visible to the user and resumed is rotated, so
                // off-screen pages kept by the adapter stay unchanged.
                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragmentList) {
                    if (fragment != null && fragment.getUserVisibleHint() && fragment.isResumed() && fragment instanceof ImageFragment) {
                        ImageFragment imagePreviewFragment = (ImageFragment) fragment;
                        // A fragment whose drawable is null or a SketchLoadingDrawable is skipped with a waiting
                        // toast.
                        if (imagePreviewFragment.imageView.getDrawable() == null
                                || imagePreviewFragment.imageView.getDrawable() instanceof SketchLoadingDrawable) {
                            // getActivity() can return null here, and then no toast is shown.
                            if (imagePreviewFragment.getActivity() != null) {
                                ToastUtils.show(imagePreviewFragment.getActivity(), R.string.toast_image_waiting);
                            }
                            continue;
                        }

                        ImageZoomer zoomer = imagePreviewFragment.imageView.getImageZoomer();
                        zoomer.rotateTo(zoomer.rotateDegrees + 90);
                    }
                }
            }
        });
        simpleToolbar.addMenuItem(rotateMenu);
    }

    /**
     * Only onPageSelected(int) does any work: it refreshes the "n/total" title.
     */
    final class PageChangeListener implements ViewPager.OnPageChangeListener {
        private PageChangeListener() {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            updateTitle();
        }
    }
}
