/*
 * Shows one image from a URL in a zoomable view, with a progress bar and a retry panel.
 * newInstance stores the URL and two flags, onCreate reads them back, and onViewStateRestored sets
 * up the view and starts the first load. ImageDisplayCallback toggles the progress bar and the
 * failure panel and sets loadFailed, and onVisibilityUpdated uses that flag to reload when the
 * page becomes visible again. Zoom changes go to the host if it implements ZoomListener, and the
 * large-image viewer is paused while the page is not visible.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.sketch.request.CancelCause;
import me.evdanor.sketch.request.ErrorCause;
import me.evdanor.sketch.request.ImageFrom;
import me.evdanor.sketch.request.DisplayCallback;

@PageHistoryDisabled
public class ImageFragment extends SelroVanFragment {
    private ProgressBar progressBar;
    private ViewGroup failedLayout;

    private String imageUrl;
    private boolean enableZoom;
    private boolean rotateWideImage;

    /**
     * True after an error or a cancel, and false once a display starts or completes.
     */
    private boolean loadFailed;
    public SelroVanImageView imageView;

    /**
     * Set only when the host activity implements ZoomListener, and cleared in onDetach.
     */
    private ZoomListener zoomListener;

    public static ImageFragment newInstance(String imageUrl, boolean enableZoom, boolean rotateWideImage) {
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_REQUIRED_STRING_IMAGE_URL", imageUrl);
        bundle.putBoolean("PARAM_REQUIRED_BOOLEAN_VIEW", enableZoom);
        bundle.putBoolean("PARAM_OPTIONAL_BOOLEAN_ROTATE_WIDE_IMAGE", rotateWideImage);

        // The URL and both flags travel in the arguments Bundle so onCreate can restore them after
        // recreation.
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ZoomListener) {
            this.zoomListener = (ZoomListener) activity;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.imageUrl = bundle.getString("PARAM_REQUIRED_STRING_IMAGE_URL");
            this.enableZoom = bundle.getBoolean("PARAM_REQUIRED_BOOLEAN_VIEW");
            this.rotateWideImage = bundle.getBoolean("PARAM_OPTIONAL_BOOLEAN_ROTATE_WIDE_IMAGE");
        }
    }

    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        this.imageView = (SelroVanImageView) this.findChildView(R.id.image_imageFragment);
        this.progressBar = (ProgressBar) this.findChildView(R.id.progress_imageFragment);
        this.failedLayout = (ViewGroup) this.findChildView(R.id.linear_imageFragment_failed);
        TextView retryButton = (TextView) this.findChildView(R.id.text_imageFragment_retryButton);

        imageView.setDisplayListener(new ImageDisplayCallback());
        // setZoomEnabled(true) runs for every instance; enableZoom only decides whether the
        // zoomer's own flag is switched on here.
        imageView.setZoomEnabled(true);
        if (this.enableZoom) {
            me.evdanor.sketch.viewfun.zoom.ImageZoomer imageZoomer = imageView.getImageZoomer();
            // The field is changed and update() is called only when the field is false, so a repeat
            // setup does not call update() again.
            if (!imageZoomer.enabled) {
                imageZoomer.enabled = true;
                imageZoomer.update();
            }
        }
        // Each zoom change is passed on to the host; nothing is sent while no host listener is
        // set.
        imageView.getImageZoomer().onZoomChangeListener = new me.evdanor.sketch.viewfun.zoom.ImageZoomer.OnZoomChangeListener() {
            @Override
            public void onZoomChanged() {
                if (ImageFragment.this.zoomListener != null) {
                    ImageFragment.this.zoomListener.onZoomChanged();
                }
            }
        };
        imageView.setBlockDisplayLargeImageEnabled(true);
        // The large-image viewer starts paused when the page is not yet visible to the user.
        imageView.getLargeImageViewer().setPaused(!userVisibleController.isUserVisible());
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageFragment.this.loadImage();
            }
        });

        imageView.setImageType(7709);
        // Starts the first load; the callback then shows the progress bar.
        loadImage();
    }

    @Override
    public final void onVisibilityUpdated(boolean visible, boolean firstVisible) {
        super.onVisibilityUpdated(visible, firstVisible);
        // A page that failed or was canceled reloads as soon as it becomes visible again.
        if (visible && this.loadFailed) {
            loadImage();
        }

        // Large-image decoding is paused while the page is hidden and resumed when it is shown.
        if (this.imageView != null && this.imageView.isLargeImageEnabled()) {
            this.imageView.getLargeImageViewer().setPaused(!visible);
        }
    }

    @Override
    public final void onDetach() {
        this.zoomListener = null;
        super.onDetach();
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_image;
    }

    @Override
    public final boolean isViewReady() {
        return true;
    }

    @Override
    public final void loadData() {

    }

    @Override
    public final void showData() {

    }

    @Override
    public final void scrollToTop() {

    }

    private void loadImage() {
        // Every load, including a retry, requests the same URL that came from the arguments.
        this.imageView.displayUrl(this.imageUrl);
    }

    /**
     * Activities that implement this interface are told about each zoom change.
     */
    public interface ZoomListener {
        void onZoomChanged();
    }

    final class ImageDisplayCallback implements DisplayCallback {
        private ImageDisplayCallback() {

        }

        @Override
        public final void onDisplayStarted() {
            ImageFragment.this.loadFailed = false;
            // A new display hides the failure panel and shows progress, and this also covers a
            // retry.
            ImageFragment.this.progressBar.setVisibility(View.VISIBLE);
            ImageFragment.this.failedLayout.setVisibility(View.GONE);
        }

        @Override
        public final void onDisplayCompleted(Drawable drawable, ImageFrom imageFrom, me.evdanor.sketch.drawable.ImageAttrs imageAttrs) {
            ImageFragment.this.loadFailed = false;
            ImageFragment.this.progressBar.setVisibility(View.GONE);
            // Turn landscape images by 90 degrees when requested
            if (ImageFragment.this.rotateWideImage && drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight()) {
                // Posted to the view's queue so the rotation runs after this callback returns.
                // Example: 1200x800 is turned by 90 degrees, while 800x1200 or a square image is
                // left as it is.
                ImageFragment.this.imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageFragment.this.imageView.getImageZoomer().rotateTo(90);
                    }
                });
            }
        }

        @Override
        public final void onDisplayError(ErrorCause errorCause) {
            ImageFragment.this.loadFailed = true;
            ImageFragment.this.progressBar.setVisibility(View.GONE);
            // Shows the retry panel; the next visibility change also triggers a reload.
            ImageFragment.this.failedLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onDisplayCanceled(CancelCause cancelCause) {
            // A cancel only marks the load as failed without showing the panel, so the image
            // reloads when the page next becomes visible.
            ImageFragment.this.loadFailed = true;
        }
    }
}
