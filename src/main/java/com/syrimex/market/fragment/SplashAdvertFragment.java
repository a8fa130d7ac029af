/*
 * Shows the splash advert that SplashAdvertManager holds, loading its image from the manager's
 * cached file. Taps on the image log a try count and pass the advert to jump(). Depending on the
 * result, the host activity may then be told to finish the splash. Closable adverts also get a
 * skip button, which stores a skip flag in the manager's preferences and finishes the splash. For
 * animated adverts, a slow zoom starts once the image has displayed, and onResume replays it.
 */
package com.syrimex.market.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.R;
import com.syrimex.market.feature.splash.SplashAdvert;
import com.syrimex.market.feature.splash.SplashAdvertManager;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.skin.SkinBarHelper;
import com.syrimex.market.util.Logger;
import com.syrimex.market.util.StatusBarUtils;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.SelroVanImageView;

import me.evdanor.sketch.request.CancelCause;
import me.evdanor.sketch.request.ErrorCause;
import me.evdanor.sketch.request.ImageFrom;
import me.evdanor.sketch.request.DisplayCallback;

@PageHistoryDisabled
public class SplashAdvertFragment extends SelroVanFragment {
    
    private SelroVanImageView advertImage;
    private ImageView closeAdvertView;
    /**
     * Shared manager from getInstance, supplying the current advert, its cached image file and the
     * preferences the skip flag is written to.
     */
    private SplashAdvertManager splashManager;
    /**
     * Set once the first scale animation has started, so onResume() can replay it. It stays false when
     * the advert has no animation or its image never displays.
     */
    private boolean shouldAnimate;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched in onCreate so it is already set when showData reads splashManager.advert.
        splashManager = SplashAdvertManager.getInstance(getActivity());
    }
    
    @Override
    public final void onViewStateRestored(View view, Bundle savedInstanceState) {
        advertImage = (SelroVanImageView) findChildView(R.id.image_splash_advert);
        closeAdvertView = (ImageView)findChildView(R.id.image_splash_closeAdvert);

        advertImage.setImageType(7708);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Caps the decoded size at twice the screen in each dimension, so a 1080x1920 screen
        // allows up to 2160x3840.
        advertImage.getOptions().setMaxSize(displayMetrics.widthPixels * 2, displayMetrics.heightPixels*2);

        // When translucent bars are supported, the close button's top margin becomes the status
        // bar height, which moves it down by exactly that bar.
        if (SkinBarHelper.supportsTranslucentBar()) {
            Resources resources=getActivity().getResources();
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(resources);
            FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams)closeAdvertView.getLayoutParams();
            layoutParams.topMargin=statusBarHeight;
            closeAdvertView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public final boolean isViewReady() {
        // Always ready, because the advert comes from the manager and there is nothing to fetch
        // before showData runs.
        return true;
    }

    @Override
    public final void showData() {
        // Expects the manager to already hold an advert, since every branch below reads its
        // fields.
        final SplashAdvert advert = splashManager.advert;

        // Only animated adverts get a display listener, and the zoom starts only when the image
        // finishes displaying, so a cancelled or failed display leaves it still.
        if (advert.animation) {
            advertImage.setDisplayListener(new DisplayCallback() {
                @Override
                public void onDisplayStarted() {}

                @Override
                public void onDisplayCompleted(Drawable drawable, ImageFrom imageFrom, me.evdanor.sketch.drawable.ImageAttrs mimeType) {
                    // Posting runs the zoom from the view's message queue after this callback
                    // returns, and shouldAnimate is set only once the zoom has started.
                    advertImage.post(new Runnable() {
                        @Override
                        public void run() {
                            startScaleAnimation();
                            shouldAnimate=true;
                        }
                    });
                }

                @Override
                public void onDisplayCanceled(CancelCause cause) {}

                @Override
                public void onDisplayError(ErrorCause errorCause) {}
            });
        }

        // Tapping the image sends a try count tagged with this advert's id before the advert
        // handles the click.
        advertImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ((LogEvent) StatFactory.createEventWithString("splashAdvert", String.valueOf(advert.id))).lookup("splash_summary_count")
                        .addCount("splash_try_count", "splash_try_count")
                        .send(getActivity());

                // jump() runs even for a blocked advert. The splash only finishes when the advert
                // is not a browser action and jump() reports the click as handled; otherwise the splash
                // stays up.
                boolean isBlocked = advert.isBrowserAction(getActivity());
                boolean handled = advert.jump(getActivity(), "", null);
                if (!isBlocked && handled) {
                    FragmentActivity activity = getActivity();
                    OnSplashAdvertListener onSplashAdvertListener = null;
                    // Finishing is left to the host activity, so if it is detached or does not
                    // implement the listener, nothing closes the splash.
                    if (activity != null && activity instanceof OnSplashAdvertListener) {
                        onSplashAdvertListener = (OnSplashAdvertListener) activity;
                    }

                    if (onSplashAdvertListener != null) {
                        onSplashAdvertListener.onSplashFinish();
                    }
                }
            }
        });

        // The close button is shown only for closable adverts; otherwise it is GONE and no click
        // listener is set on it here.
        if (advert.closable) {
            closeAdvertView.setVisibility(View.VISIBLE);

            closeAdvertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LogEvent) StatFactory.createEventWithString("splashAdvertSkip", String.valueOf(advert.id))).lookup("splash_summary_count")
                            .addCount("splash_skip_count", "splash_skip_count")
                            .send(getActivity());

                    ToastUtils.showToast(getActivity(), R.string.toast_splash_adver_not_show);
                    if (AppInitializer.debugFlag) {
                        Logger.d("SplashAdvertManager", "skip current splash advert");
                    }
                    // apply() writes the skip flag to the manager's preferences asynchronously,
                    // and the splash then finishes through the host listener just as a handled tap
                    // does.
                    splashManager.prefs.edit().putBoolean("KEY_SKIP_CURRENT_ADVERT", true).apply();

                    FragmentActivity activity = getActivity();
                    OnSplashAdvertListener onSplashAdvertListener = null;
                    if (activity != null && activity instanceof OnSplashAdvertListener) {
                        onSplashAdvertListener = (OnSplashAdvertListener) activity;
                    }
                    if (onSplashAdvertListener != null) {
                        onSplashAdvertListener.onSplashFinish();
                    }
                }
            });
        } else {
            closeAdvertView.setVisibility(View.GONE);
        }

        // Loads from the manager's cached file path, so the display callback above fires only if
        // that file decodes.
        advertImage.loadImage(splashManager.getCacheFile().getPath());
    }

    @Override
    public void loadData() {
    }
    
    @Override
    public final void scrollToTop() {
    }
    
    private void startScaleAnimation(){
        SplashAdvert advert = splashManager.advert;
        // Scales from 1.0x to 1.2x on both axes around the view's centre, since each pivot is half
        // of the view's own size.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f,
                1.0f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        // setDuration takes milliseconds, so an advert duration of 3 gives a 3000 ms zoom.
        scaleAnimation.setDuration(advert.duration * 1000);// 设置动画持续时间
        // Fill-after keeps the image at 1.2x once the zoom ends instead of snapping back to 1.0x.
        scaleAnimation.setFillAfter(true);
        advertImage.startAnimation(scaleAnimation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the fragment restarts the zoom from 1.0x, but only for an advert whose
        // first zoom has already begun.
        if (shouldAnimate){
            startScaleAnimation();
        }
    }

    /**
     * Host activities implement this; this fragment calls onSplashFinish after a handled tap or a
     * skip, and SplashInitFragment calls onAdvertClick.
     */
    public interface OnSplashAdvertListener{
        void onSplashFinish();
        void onAdvertClick(String params);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_splash_advert;
    }
}
