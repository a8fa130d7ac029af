/*
 * Shows a small dialog with like and dislike icons for one app package, starting from the state
 * passed in the intent. A tap plays frame animations and, when an account is logged in, sends the
 * new state through AppDetailLikeRequest: 1 for like, 0 for dislike, 2 to clear. Only one request
 * is allowed at a time, and the requesting flag enforces this. On a successful response it
 * broadcasts the change with the package name, then finishes no sooner than one second after
 * sending. On failure the icons go back to the opening state, because likeType is never changed
 * after onCreate.
 */
package com.syrimex.market.dialog;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.syrimex.market.DialogActivity;
import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppDetailLikeRequest;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.ToastUtils;

@PageHistoryDisabled
public class AppLikeActivityDialog extends DialogActivity implements View.OnClickListener {
    private ImageView likeView;
    private ImageView dislikeView;

    // 0 = disliked, 1 = liked, 2 = none
    int likeType = 2;
    /**
     * Read from the intent and passed unchanged to the request, the broadcast and the stat events;
     * it stays null when the extra is missing.
     */
    private String packageName;

    /**
     * While true, every tap is refused with a toast. It is cleared on error or an unsuccessful
     * response, or once the finish delay has run.
     */
    boolean requesting = false;
    /**
     * Wall-clock time at which the last request was sent; the success handler uses it to keep the
     * dialog open for a full second.
     */
    long requestStartTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_like);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra keeps state 2, which updateLikeIcons draws as both icons in their
            // normal look.
            likeType = intent.getIntExtra("PARAMS_TYPE", 2);
            packageName = intent.getStringExtra("PARAMS_PAKCAGE_NAME");
        }

        likeView = (ImageView) findViewById(R.id.image_dialogAppLike_like);
        dislikeView = (ImageView) findViewById(R.id.image_dialogAppLike_dislike);
        likeView.setOnClickListener(this);
        dislikeView.setOnClickListener(this);

        // Static icons are set first so the views show the opening state before any animation
        // replaces their drawables.
        updateLikeIcons(likeType);
    }

    @Override
    public final int getWindowAnimation() {
        return R.style.DialogWindowAnimation;
    }

    @Override
    public void onClick(View v) {
        // This check runs before the view id is read, so both icons are blocked while a request is
        // pending.
        if (requesting) {
            ToastUtils.showToast(getBaseContext(), R.string.toast_dialogAppLike_sending);
            return;
        }

        switch (v.getId()) {
            case R.id.image_dialogAppLike_like: {
                // The next state depends on the opening state: liked becomes none (2), none
                // becomes liked (1), and disliked or any other value becomes liked while the
                // dislike icon plays its reverse animation.
                if (likeType == 1) {
                    playLikeResetAnimation();
                    sendLike(packageName, 2);
                } else if (likeType == 2) {
                    playLikeAnimation();
                    sendLike(packageName, 1);
                } else {
                    playLikeAnimation();
                    playDislikeResetAnimation();
                    sendLike(packageName, 1);
                }
                // The stat event is submitted on every accepted tap, even when sendLike returned
                // early because no account is logged in.
                StatFactory.createEventWithString("like", packageName).submit(getBaseContext());
            }
            break;
            case R.id.image_dialogAppLike_dislike: {
                // Mirrors the like branch: disliked becomes none, none becomes disliked, and liked
                // or any other value becomes disliked while the like icon runs in reverse.
                if (likeType == 0) {
                    playDislikeResetAnimation();
                    sendLike(packageName, 2);
                } else if (likeType == 2) {
                    playDislikeAnimation();
                    sendLike(packageName, 0);
                } else {
                    playLikeResetAnimation();
                    playDislikeAnimation();
                    sendLike(packageName, 0);
                }
                StatFactory.createEventWithString("dislike", packageName).submit(getBaseContext());
            }
            break;
        }
    }

    /**
     * For state 1 the like view gets its evaluate frame and the dislike view its normal icon, for
     * 0 the reverse, and any other value shows both normal icons; this method also undoes
     * animations after a failed request.
     */
    private void updateLikeIcons(int likeType) {
        switch (likeType) {
            case 1: {
                likeView.setImageResource(R.drawable.frame_evaluate_good_1);
                dislikeView.setImageResource(R.drawable.ic_app_detail_unlike_normal);
            }
            break;
            case 0: {
                likeView.setImageResource(R.drawable.ic_app_detail_like_normal);
                dislikeView.setImageResource(R.drawable.frame_evaluate_bad_1);
            }
            break;
            default: {
                likeView.setImageResource(R.drawable.ic_app_detail_like_normal);
                dislikeView.setImageResource(R.drawable.ic_app_detail_unlike_normal);
            }
        }
    }

    /**
     * Each play method swaps in an animation-list drawable and starts it; the cast throws
     * ClassCastException if the resource is not an AnimationDrawable.
     */
    private void playLikeAnimation() {
        likeView.setImageResource(R.drawable.animation_list_evaluate_good);
        ((AnimationDrawable) likeView.getDrawable()).start();
    }

    /**
     * The reset variants run when a tap leaves the current state, either switching it off or
     * moving to the opposite one.
     */
    private void playLikeResetAnimation() {
        likeView.setImageResource(R.drawable.animation_list_evaluate_good_r);
        ((AnimationDrawable) likeView.getDrawable()).start();
    }

    private void playDislikeAnimation() {
        dislikeView.setImageResource(R.drawable.animation_list_evaluate_bad);
        ((AnimationDrawable) dislikeView.getDrawable()).start();
    }

    private void playDislikeResetAnimation() {
        dislikeView.setImageResource(R.drawable.animation_list_evaluate_bad_r);
        ((AnimationDrawable) dislikeView.getDrawable()).start();
    }

    /**
     * When no account is logged in it returns at once, so no request or broadcast happens and
     * requesting stays false.
     */
    private void sendLike(final String packageName, final int type) {
        if (!AccountManager.isLoggedIn(getBaseContext())) return;

        // The flag is set before the request is sent, so taps that arrive while it is pending are
        // refused in onClick.
        requesting = true;
        requestStartTime = System.currentTimeMillis();
        String ticket = AccountManager.getTicket(getBaseContext());
        String accountType = AccountManager.getAccountType(getBaseContext());
        new AppDetailLikeRequest(getBaseContext(),
                ticket,
                accountType,
                type,
                packageName,
                new ResponseListener<BaseResponse>() {

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // A null response counts as a failure: the opening icons return and no
                        // toast is shown.
                        if (response != null) {
                            if (response.isSuccess()) {
                                // Receivers get the new state and the package; the broadcast is
                                // sent before the dialog closes.
                                Intent intent = new Intent("com.syrimex.market.ACTION_APP_LIKE_CHANGE");
                                intent.putExtra("APP_LIKE_CHANGE_PARAMS_TYPE", type);
                                intent.putExtra("APP_LIKE_CHANGE_PARAMS_PACKAGE", packageName);
                                sendBroadcast(intent);

                                // Keep the dialog open for at least one second so the animation can finish
                                long requestTime = System.currentTimeMillis() - requestStartTime;
                                // If the response arrives 300 ms after sending, the close is
                                // posted 700 ms later, one second in total; after 1500 ms it
                                // closes at once. Taps stay refused until then.
                                if (requestTime <= 1000) {
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            requesting = false;
                                            finish();
                                        }
                                    }, 1000 - requestTime);
                                } else {
                                    requesting = false;
                                    finish();
                                }
                            } else {
                                // An unsuccessful response keeps the dialog open and redraws the
                                // opening state so the user can tap again.
                                requesting = false;
                                updateLikeIcons(likeType);
                            }
                            // The server message is shown after both successful and unsuccessful
                            // responses.
                            if (response.message != null) {
                                ToastUtils.showToast(getBaseContext(), response.message);
                            }
                        } else {
                            requesting = false;
                            updateLikeIcons(likeType);
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        // Request errors restore the opening icons and accept taps again.
                        requesting = false;
                        updateLikeIcons(likeType);
                        ToastUtils.showToast(getBaseContext(), R.string.message_dialog_appLikeSendError);
                    }
                }).commitFor(this);
    }
}
