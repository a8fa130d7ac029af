/*
 * Overlays a content area with one of three hint panels (loading, error or empty), each inflated
 * from its own ViewStub on first use. The view starts GONE with status STATUS_NONE. Callers get a
 * builder from a new*Builder method, configure it and call show(). show() cancels any pending
 * hide, shows its panel, hides the other two and makes the whole view visible and clickable. Each
 * panel's showView records the matching status, and hide sets it back to STATUS_NONE. hide(false)
 * keeps a loading panel up for at least MIN_SHOW_LOADING_TIME ms, then fades out through
 * HideRunnable, which checks status so a show() arriving during the fade wins.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.log.PageRecord;
import com.syrimex.market.net.RequestOwner;

import java.lang.ref.WeakReference;

/**
 * 提示，能够以加载中、错误、空三种状态显示对应的提示数据，可以在这三个状态之间自由切换，默认显示成功
 */
public class HintView extends FrameLayout {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_EMPTY = 3;
    /**
     * Milliseconds counted from the last LoadingBuilder.show. Only that call updates lastShowTime,
     * so the minimum applies to the loading panel.
     */
    private static final int MIN_SHOW_LOADING_TIME = 500;
    ErrorHint errorHint = new ErrorHint();
    EmptyHint emptyHint = new EmptyHint();
    LoadingHint loadingHint = new LoadingHint();
    private int status = STATUS_NONE;
    /**
     * One shared instance, so cancelHide removes exactly the callback that hide(false) posted.
     */
    private HideRunnable hideRunnable = new HideRunnable(this);
    /**
     * Wall-clock time of the last loading show. It stays 0 until then, which makes hide(false)
     * compute no delay.
     */
    private long lastShowTime;

    public HintView(Context context) {
        this(context, null);
    }

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_hint, this, true);
        setVisibility(GONE);
    }

    /**
     * Returns one of the STATUS_ constants. A status is set only when a panel's stub has been
     * inflated and shown, and hide resets it at once even when the fade is delayed.
     */
    public int getStatus() {
        return status;
    }

    /**
     * 创建一个加载提示构造器
     */
    public final LoadingBuilder newLoadingBuilder() {
        return new LoadingBuilder(this);
    }

    /**
     * 创建一个错误提示构造器
     *
     * @param reBtnClickListener 重试按钮的点击监听
     */
    public final ErrorBuilder newErrorBuilder(OnClickListener reBtnClickListener) {
        return new ErrorBuilder(this, reBtnClickListener);
    }

    /**
     * 创建一个空提示构造器
     *
     * @param message 要显示的消息文本
     */
    public final EmptyBuilder newEmptyBuilder(String message) {
        return new EmptyBuilder(this, message);
    }

    /**
     * Same as newEmptyBuilder, with the message read from a string resource id.
     */
    public final EmptyBuilder newEmptyBuilderFromRes(int messageId) {
        return new EmptyBuilder(this, getResources().getString(messageId));
    }

    /*
     * 隐藏
     * @param immediately 是否立即隐藏
     */
    public final void hide(boolean immediately) {
        // Status is reset before any delay, so getStatus reports STATUS_NONE while the fade is
        // still pending. The fade's end check then lets a later show() stop the final hiding.
        status = STATUS_NONE;
        cancelHide();

        if (immediately) {
            loadingHint.hideView();
            emptyHint.hideView();
            errorHint.hideView();
            setVisibility(GONE);
        } else {
            // remainTime holds the time elapsed since the loading panel was shown. For example,
            // 120 ms ago gives a delay of 500 - 120 = 380 ms, while 700 ms ago gives 0.
            long remainTime = System.currentTimeMillis() - lastShowTime;
            long delayTime = remainTime < MIN_SHOW_LOADING_TIME ? MIN_SHOW_LOADING_TIME - remainTime : 0;

            postDelayed(hideRunnable, delayTime);
        }
    }

    /**
     * Only stops a hide that has not started yet. A fade already running is kept from finishing by
     * the status check in HideRunnable.
     */
    private void cancelHide(){
        removeCallbacks(hideRunnable);
    }

    /**
     * 错误视图管理器
     */
    final class ErrorHint {
        private View stubView;
        private TextView messageView;
        private Button actionButton;

        /**
         * After a ViewStub inflates it is replaced in the hierarchy, so findViewById returns null
         * on later calls and the views found the first time are kept.
         */
        private void inflateStub() {
            ViewStub errorPageInflater = (ViewStub) findViewById(R.id.stub_hintView_error);
            if (errorPageInflater != null) {
                stubView = errorPageInflater.inflate();
                messageView = (TextView) findViewById(R.id.text_errorStubHintView_message);
                actionButton = (Button) findViewById(R.id.button_errorStubHintView_action);
            }
        }

        /**
         * Must run before showView, because showView does nothing until inflateStub has set
         * stubView. An empty title falls back to the default load-error text.
         */
        final void showError(ErrorBuilder builder) {
            inflateStub();
            final String message = builder.title;
            messageView.setText(TextUtils.isEmpty(message) ? getContext().getString(R.string.hint_load_error) : message);

            // ErrorBuilder fills buttonText from a resource, so the button appears whenever a
            // retry listener was given. Otherwise it is cleared and made INVISIBLE, keeping its
            // space in the layout.
            if (!TextUtils.isEmpty(builder.buttonText) && builder.listener != null) {
                actionButton.setText(builder.buttonText);
                actionButton.setOnClickListener(builder.listener);
                actionButton.setVisibility(VISIBLE);
            } else {
                actionButton.setText(null);
                actionButton.setOnClickListener(null);
                actionButton.setVisibility(INVISIBLE);
            }
        }

        final void showView() {
            if (stubView != null) {
                stubView.setVisibility(VISIBLE);
                status = STATUS_ERROR;
            }
        }

        final void hideView() {
            if (stubView != null) {
                stubView.setVisibility(GONE);
            }
        }
    }

    /**
     * 空列表展示管理器
     */
    final class EmptyHint {
        private View stubView;
        private TextView messageView;
        private Button actionButton;
        private RecommendByNullView recommendList;

        private void inflateStub() {
            ViewStub emptyPageInflater = (ViewStub) findViewById(R.id.stub_hintView_empty);
            if (emptyPageInflater != null) {
                stubView = emptyPageInflater.inflate();
                messageView = (TextView) findViewById(R.id.text_emptyStubHintView_message);
                actionButton = (Button) findViewById(R.id.button_emptyStubHintView_action);
                recommendList = (RecommendByNullView) findViewById(R.id.recommend_app_list);
            }
        }

        /**
         * Same inflate-then-fill order as showError. An empty message falls back to the no-data
         * text.
         */
        final void showEmpty(EmptyBuilder builder) {
            inflateStub();
            final String message = builder.message;
            messageView.setText(TextUtils.isEmpty(builder.message) ? getContext().getString(R.string.text_noData) : message);

            if (!TextUtils.isEmpty(builder.buttonText) && builder.listener != null) {
                actionButton.setText(builder.buttonText);
                actionButton.setOnClickListener(builder.listener);
                actionButton.setVisibility(VISIBLE);
            } else {
                actionButton.setText(null);
                actionButton.setOnClickListener(null);
                // When the recommendation list shows, the unused button is GONE so it takes no
                // room. Without the list the button stays INVISIBLE and keeps its space.
                actionButton.setVisibility(builder.showRecommend ? GONE : INVISIBLE);
            }

            if (builder.showRecommend) {
                // recommendData and netRequest are passed to the list as given; they are set only
                // by EmptyBuilder.withRecommend.
                recommendList.bindData(builder.recommendData, builder.netRequest);
                recommendList.setVisibility(VISIBLE);
            } else {
                recommendList.setVisibility(GONE);
            }
        }

        final void showView() {
            if (stubView != null) {
                stubView.setVisibility(VISIBLE);
                status = STATUS_EMPTY;
            }
        }

        final void hideView() {
            if (stubView != null) {
                stubView.setVisibility(GONE);
            }
        }
    }

    /**
     * 加载中界面管理器
     */
    final class LoadingHint {
        private View stubView;

        final void inflateStub() {
            ViewStub loadingPageInflater = (ViewStub) findViewById(R.id.stub_hintView_loading);
            if (loadingPageInflater != null) {
                stubView = loadingPageInflater.inflate();
            }
        }

        /**
         * The loading panel has no text to fill; LoadingBuilder.show inflates its stub right
         * before calling this.
         */
        final void showView() {
            if (stubView != null) {
                stubView.setVisibility(VISIBLE);
                status = STATUS_LOADING;
            }
        }

        final void hideView() {
            if (stubView != null) {
                stubView.setVisibility(GONE);
            }
        }
    }

    static final class HideRunnable implements Runnable {
        /**
         * Held weakly so a posted callback does not keep the HintView reachable. If it has been
         * collected, run does nothing.
         */
        private WeakReference<HintView> viewRef;

        HideRunnable(HintView view) {
            viewRef = new WeakReference<HintView>(view);
        }

        @Override
        public final void run() {
            final HintView view = viewRef.get();
            if (view != null) {
                // Clickability is turned off for the fade so the fading view no longer takes
                // clicks; each show() turns it back on.
                view.setClickable(false);
                // Fades from fully opaque to transparent over 200 ms, slowing toward the end.
                AlphaAnimation animation = new AlphaAnimation(1, 0);
                animation.setDuration(200);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public final void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public final void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public final void onAnimationEnd(Animation animation) {
                        // All three states are hidden only after the 200 ms fade ends, then the
                        // whole view is removed from layout, unless a builder's show has set a
                        // status since the fade began.
                        if (view.status != STATUS_NONE) {
                            return;
                        }
                        view.loadingHint.hideView();
                        view.emptyHint.hideView();
                        view.errorHint.hideView();
                        view.setVisibility(GONE);
                    }
                });
                view.startAnimation(animation);
            }
        }
    }

    public static final class LoadingBuilder {
        private HintView host;

        private LoadingBuilder(HintView host) {
            this.host = host;
        }

        /**
         * cancelHide comes first so a hide(false) posted earlier cannot fade out this new loading
         * state. The timestamp set at the end starts the minimum display window used by
         * hide(false).
         */
        public final void show() {
            host.cancelHide();
            host.loadingHint.inflateStub();
            host.loadingHint.showView();
            host.emptyHint.hideView();
            host.errorHint.hideView();
            host.setVisibility(VISIBLE);
            host.setClickable(true);
            host.lastShowTime = System.currentTimeMillis();
        }
    }

    /**
     * The fields are read by EmptyHint.showEmpty when show() runs; nothing is displayed before
     * that.
     */
    public static final class EmptyBuilder {
        String message;
        String buttonText;
        boolean showRecommend;
        PageRecord recommendData;
        RequestOwner netRequest;
        OnClickListener listener;
        public HintView host;

        private EmptyBuilder(HintView host, String message) {
            this.host = host;
            this.message = message;
        }

        public final EmptyBuilder withButton(String buttonText, OnClickListener listener) {
            this.buttonText = buttonText;
            this.listener = listener;
            return this;
        }

        /**
         * Turns on the recommendation list and clears any button set earlier, so the empty panel
         * shows the list instead of an action button. A later withButton call sets a button again.
         */
        public final EmptyBuilder withRecommend(PageRecord recommendData, RequestOwner netRequest) {
            this.showRecommend = true;
            this.recommendData = recommendData;
            this.netRequest = netRequest;
            withButton(null, null);
            return this;
        }

        /**
         * showEmpty runs before showView so the stub exists when showView makes it visible and
         * records STATUS_EMPTY. Unlike the loading builder, this leaves lastShowTime unchanged.
         */
        public final void show() {
            host.cancelHide();
            host.emptyHint.showEmpty(this);
            host.loadingHint.hideView();
            host.emptyHint.showView();
            host.errorHint.hideView();
            host.setVisibility(VISIBLE);
            host.setClickable(true);
        }
    }

    public static final class ErrorBuilder {
        public String title;
        String buttonText;
        OnClickListener listener;
        private HintView host;

        /**
         * Title and button text default to resource strings. Callers may overwrite the public
         * title before show().
         */
        private ErrorBuilder(HintView host, OnClickListener listener) {
            this.host = host;
            this.title = host.getResources().getString(R.string.hint_load_error);
            this.buttonText = host.getResources().getString(R.string.button_reload);
            this.listener = listener;
        }

        public final void show() {
            host.cancelHide();
            host.errorHint.showError(this);
            host.loadingHint.hideView();
            host.emptyHint.hideView();
            host.errorHint.showView();
            host.setVisibility(VISIBLE);
            host.setClickable(true);
        }
    }
}
