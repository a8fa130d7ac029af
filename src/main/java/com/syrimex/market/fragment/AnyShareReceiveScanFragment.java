/*
 * Runs the receiving side's scan screen: the local avatar and name, a radar background, a progress
 * bar, a status text and a retry area. onCreate picks up the retry listener from the host activity
 * and loads the account, from which it derives the local name. onViewCreated reads those fields,
 * so it relies on onCreate having run first, as the fragment lifecycle ensures. A retry tap resets
 * the screen to the scanning state, then calls onRetry and logs a click event. Host code changes
 * what is shown through showScanningState, onNeighborShown and the public view fields.
 */
package com.syrimex.market.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

/**
 * 任意分享--扫描用户
 */
@PageName(value = "AnyShareReceiveScan")
public class AnyShareReceiveScanFragment extends SelroVanFragment {
    /**
     * The public view fields are assigned in onViewCreated and are null before it, so
     * showScanningState and onNeighborShown must not be called until the view exists.
     */
    public ProgressBar progressBar;
    public LinearLayout neighborLayout;     // 发现好友后显示的布局
    public TextView neighborNameView;       // 好友名字
    public TextView headNameView;           // 本机名字
    public TextView transferText;
    public SelroVanImageView neighborAvatar;      // 好友头像
    public SelroVanImageView radarBackground;     // 雷达背景效果
    public SelroVanImageView centerHeadAvatar;    // 自己的头像
    public FrameLayout retryLayout;               // 重试布局
    public TextView retryText;              // 重试
    /**
     * Set in onCreate only when the host activity implements OnRetryListener; while it is null, a
     * tap on the retry area does nothing.
     */
    private OnRetryListener listener;
    private AccountInfo selfAccount;
    /**
     * The account nickname, or the normalized Build.MODEL when no account is stored; it is shown
     * as the local name in onViewCreated.
     */
    private String deviceName;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_anyshare_receive_scan;
    }

    @Override
    public final boolean isViewReady() {
        return false;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        centerHeadAvatar = (SelroVanImageView) view.findViewById(R.id.anySHare_center_head_avt);
        headNameView = (TextView) view.findViewById(R.id.anyShare_center_head_name);
        neighborLayout = (LinearLayout) view.findViewById(R.id.anyshare_receive_neighor);
        neighborNameView = (TextView) findChildView(R.id.anyshare_receive_neighor_name);
        radarBackground = (SelroVanImageView) view.findViewById(R.id.anyshare_reciver_radar_bg);
        neighborAvatar = (SelroVanImageView) view.findViewById(R.id.anyShare_neighor_avt);
        final SelroVanImageView retryIcon = (SelroVanImageView) view.findViewById(R.id.anyShare_retry_icon);
        progressBar = (ProgressBar) view.findViewById(R.id.anyshare_receive_progress);
        transferText = (TextView) view.findViewById(R.id.anyshare_receive_text);
        retryLayout = (FrameLayout) view.findViewById(R.id.anyShare_retry_layout);
        retryText = (TextView) findChildView(R.id.anyshare_retry_text);

        // The found-sender layout starts hidden; INVISIBLE rather than GONE keeps its space
        // reserved in the layout.
        neighborLayout.setVisibility(View.INVISIBLE);
        headNameView.setText(deviceName);
        // The retry icon is a white font glyph drawn at text size 25.
        TextDrawable retryDrawable = new FontDrawable(getActivity(), FontDrawable.Icon.GAME_SHORTCUT_GOD_CHANGE).setColor(Color.WHITE);
        retryDrawable.setTextSize(25.0F);
        retryIcon.setImageDrawable(retryDrawable);

        centerHeadAvatar.setImageType(8806);
        // An empty string is passed as the URL when no account was loaded.
        centerHeadAvatar.displayImage(selfAccount == null ? "" : selfAccount.avatarUrl);

        neighborLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    OnRetryListener retryListener = listener;
                }
            }
        });

        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap leaves the screen in its current state and logs
                // nothing.
                if (listener != null) {
                    // The view is reset before onRetry runs, so any view change that onRetry makes
                    // is not overwritten afterwards.
                    showScanningState();
                    listener.onRetry();
                    StatFactory.createEvent("share_receive_retry_click").log(getActivity());
                }
            }
        });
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

    /**
     * 显示扫描状态
     */
    public final void showScanningState() {
        // Brings back every scanning element and hides both retry views, but does not touch
        // neighborLayout, which keeps whatever visibility it had.
        centerHeadAvatar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        headNameView.setVisibility(View.VISIBLE);
        radarBackground.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.INVISIBLE);
        retryText.setVisibility(View.INVISIBLE);
        transferText.setText(R.string.text_anyShareReceiveScan_scanning);
    }

    /**
     * A sender was found: the text now says that its files are awaited.
     */
    public final void onNeighborShown() {
        transferText.setText(R.string.text_anyShareReceiveScan_found);
    }

    public interface OnRetryListener {
        /**
         * 重试
         */
        void onRetry();
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener comes from the host activity, not from arguments; an activity that does not
        // implement OnRetryListener leaves it null.
        if (getActivity() instanceof OnRetryListener) {
            listener = (OnRetryListener) getActivity();
        }

        selfAccount = AccountManager.loadAccount(getActivity());
        // Computed here because onViewCreated, which runs later, writes deviceName into
        // headNameView.
        deviceName = selfAccount == null ? StringUtils.normalize(Build.MODEL) : selfAccount.nickName;
    }
}
