/*
 * Runs the sending side's scan screen: the local avatar and name, a summary of the files to send,
 * up to three found receivers, a countdown and a QR code button. Host code may call showCountDown
 * and updateNeighbors before the view exists; the values are then held in pendingCountDown and
 * pendingNeighbors and replayed at the end of onViewCreated. onAttach picks up the selection
 * listener and the local name, and a tap on a receiver slot reports that slot's index, 0 to 2, to
 * the listener. The host must be an AnyShareDispatchActivity: its wifiApSsid decides whether the
 * QR button opens AnyShareQrcodeActivity, and showData styles its toolbar and adds its invite
 * menu.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selrovan.anyshare.AnyShareModel.Neighbor;
import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.R;
import com.syrimex.market.activity.AnyShareDispatchActivity;
import com.syrimex.market.activity.AnyShareQrcodeActivity;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.skin.SkinDrawables;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.util.LinkedList;

/**
 * 任意分享--扫描用户
 */
@PageName(value = "AnyShareSendScan")
public class AnyShareSendScanFragment extends SelroVanFragment implements View.OnClickListener {

    public TextView tripView;         // 提示文本，包括分享信息
    /**
     * Slot i shows entry i of the last neighbor list and reports index i when tapped; the array is
     * null until onViewCreated, and updateNeighbors uses that null to detect that the view is not
     * built yet.
     */
    public View neighborViews[];     // 发现好友后显示的布局
    /**
     * 文件数量
     */
    public int fileCount;
    /**
     * 文件简介
     */
    public String fileSummary;
    private TextView[] neighborNameViews;   // 好友名字
    private SelroVanImageView neighborAvatars[];  // 好友头像
    private String selfName;                  // 本机名字
    private AccountInfo selfAccount;
    private TextView qrcodeButton;
    private TextView countDownView;
    /**
     * -1 means no countdown is waiting, so a countdown value of -1 itself cannot be deferred.
     */
    private int pendingCountDown = -1;
    /**
     * Holds only the most recent list passed before the view existed; each call replaces it, and
     * it is cleared after the replay.
     */
    private LinkedList<Neighbor> pendingNeighbors;
    /**
     * Set in onAttach when the activity implements the interface, and cleared again in onDetach.
     */
    private OnNeighborSelectedListener listener;

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_anyshare_send_scan;
    }

    @Override
    public final boolean isViewReady() {
        return true;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        SelroVanImageView centerHeadAvatar = (SelroVanImageView) view.findViewById(R.id.anyShare_scan_send_center_head_avt);
        TextView headNameView = (TextView) view.findViewById(R.id.anyShare_send_center_head_name);
        qrcodeButton = (TextView) view.findViewById(R.id.btn_anyShare_zxing_send);
        TextView filesInfoView = (TextView) view.findViewById(R.id.text_send_files_info);
        countDownView = (TextView) view.findViewById(R.id.anyShare_count_down);
        tripView = (TextView) view.findViewById(R.id.text_send_scan_trip);
        // Each slot array holds three entries, which matches the three neighbor views in the
        // layout and the fixed count used in updateNeighbors.
        neighborViews = new View[3];
        neighborViews[0] = view.findViewById(R.id.anyshare_send_neighor0);
        neighborViews[1] = view.findViewById(R.id.anyshare_send_neighor1);
        neighborViews[2] = view.findViewById(R.id.anyshare_send_neighor2);
        neighborAvatars = new SelroVanImageView[3];
        neighborAvatars[0] = (SelroVanImageView) view.findViewById(R.id.anyShare_send_neighor_avt0);
        neighborAvatars[1] = (SelroVanImageView) view.findViewById(R.id.anyShare_send_neighor_avt1);
        neighborAvatars[2] = (SelroVanImageView) view.findViewById(R.id.anyShare_send_neighor_avt2);
        neighborNameViews = new TextView[3];
        neighborNameViews[0] = (TextView) view.findViewById(R.id.anyshare_receive_neighor_name0);
        neighborNameViews[1] = (TextView) view.findViewById(R.id.anyshare_receive_neighor_name1);
        neighborNameViews[2] = (TextView) view.findViewById(R.id.anyshare_receive_neighor_name2);
        // Slots start hidden and become visible only through updateNeighbors.
        neighborViews[0].setVisibility(View.INVISIBLE);
        neighborViews[1].setVisibility(View.INVISIBLE);
        neighborViews[2].setVisibility(View.INVISIBLE);

        neighborViews[0].setOnClickListener(this);
        neighborViews[1].setOnClickListener(this);
        neighborViews[2].setOnClickListener(this);

        // fileCount chooses the plural form and is also the first format argument, with
        // fileSummary as the second; both are read only here, so they must be set before the view
        // is created, otherwise their defaults of 0 and null are used.
        filesInfoView.setText(getResources().getQuantityString(R.plurals.text_anyShareSendScan, fileCount, fileCount, fileSummary));
        ShapeBuilder shapeBuilder = new ShapeBuilder(getActivity()).solidColor(getResources().getColor(R.color.selrovan_gray_dark));
        // initDrawable is called before the builder's drawable field is used directly to add a
        // 1-pixel, semi-transparent white stroke over the dark gray fill.
        shapeBuilder.initDrawable();
        shapeBuilder.drawable.setStroke(1, Color.parseColor("#60ffffff"));
        GradientDrawable drawable = shapeBuilder.cornerRadius(3.0F).build();
        qrcodeButton.setBackgroundDrawable(drawable);

        headNameView.setText(selfName);
        centerHeadAvatar.setImageType(8806);
        centerHeadAvatar.displayImage(selfAccount == null ? "" : selfAccount.avatarUrl);

        // Replays a countdown requested before the view existed; countDownView is set by now, so
        // showCountDown displays it instead of deferring it again.
        if (pendingCountDown != -1) {
            showCountDown(pendingCountDown);
            pendingCountDown = -1;
        }
        // Replays the neighbor list held since before the view existed; neighborViews is set by
        // now, so the list is drawn instead of being stored again.
        if (pendingNeighbors != null) {
            updateNeighbors(pendingNeighbors);
            pendingNeighbors = null;
        }
        // The cast throws ClassCastException if the host is not an AnyShareDispatchActivity.
        bindQrcodeButton(((AnyShareDispatchActivity)getActivity()).wifiApSsid);
    }

    public final void bindQrcodeButton(final String ssid) {
        // For a null or empty ssid only clickability is switched off; a listener attached by an
        // earlier call with a non-empty ssid is not removed.
        if (TextUtils.isEmpty(ssid)) {
            qrcodeButton.setClickable(false);
        } else {
            qrcodeButton.setClickable(true);
            qrcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), AnyShareQrcodeActivity.class);
                    intent.putExtra("wifi_ap_ssid",ssid);
                    // The request uses code 302, but onActivityResult checks only the result code.
                    startActivityForResult(intent, 302);
                    StatFactory.createEvent("share_qrCode_send_click").log(getActivity());
                }
            });
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 301 from any request finishes the host activity.
        if (resultCode == 301) {
            getActivity().finish();
        }
    }

    @Override
    public final void loadData() {

    }

    @Override
    public final void showData() {
        AnyShareDispatchActivity phoneBackupInviteActivity = (AnyShareDispatchActivity) getActivity();
        SimpleToolbar toolbar = phoneBackupInviteActivity.getToolbar();
        toolbar.setBackgroundColor(phoneBackupInviteActivity.getResources().getColor(R.color.selrovan_gray_dark));
        toolbar.getTitleTextView().setTextColor(android.graphics.Color.WHITE);
        toolbar.setBackIcon(SkinDrawables.createToolbarIcon(phoneBackupInviteActivity, FontDrawable.Icon.BACK));

        // Each call creates a new SimpleMenu, adds it to the toolbar and stores it in the
        // activity's inviteMenu field, replacing the earlier reference.
        phoneBackupInviteActivity.inviteMenu = new SimpleMenu(phoneBackupInviteActivity.getBaseContext());
        toolbar.addMenuItem(phoneBackupInviteActivity.inviteMenu);
        phoneBackupInviteActivity.inviteMenu.setTextRes(R.string.menu_any_share_invite).setTextColor(Color.WHITE).setClickListener(new AnyShareDispatchActivity.InviteMenuListener(phoneBackupInviteActivity));

    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Dropping the reference means taps arriving after detach no longer reach the activity.
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * 显示倒计时
     * @param countDown 倒计时
     */
    public final void showCountDown(int countDown) {
        // A null countDownView means the view is not built yet, so the value is kept for
        // onViewCreated; for example, showCountDown(5) called early shows 5 once the view exists.
        if (countDownView != null) {
            countDownView.setVisibility(View.VISIBLE);
            countDownView.setText(getString(R.string.text_anyShareCountDown, countDown));
        } else {
            pendingCountDown = countDown;
        }
    }

    /**
     * 隐藏倒计时
     */
    public final void hideCountDown() {
        // Before the view exists this does nothing and does not clear pendingCountDown, so a
        // countdown deferred earlier still appears when the view is created.
        if (countDownView != null) {
            countDownView.setVisibility(View.INVISIBLE);
        }
    }

    public final void updateNeighbors(LinkedList<Neighbor> neighbors) {
        // The caller's list reference is kept, not copied, so changes made to that list before the
        // replay are shown.
        if (neighborViews == null) {
            pendingNeighbors = neighbors;
            return;
        }
        Neighbor current;         // 当前需要显示的好友
        // The hint is hidden once any neighbor exists, but nothing here shows it again if a later
        // list is empty.
        if (neighbors.size() > 0) {
            tripView.setVisibility(View.INVISIBLE);  // 设置"提示"不可见
        }
        // Only the first three entries are shown. For example, five neighbors fill slots 0 to 2
        // and the rest are ignored, while one neighbor shows slot 0 and hides slots 1 and 2.
        int count = 3;
        for (int i = 0; i < count; i++) {
            if (neighbors.size() > i) {
                current = neighbors.get(i);
            } else {
                current = null;
            }

            // A null entry in the list hides its slot the same way a missing entry does; every
            // visible slot gets the default avatar rather than one image per neighbor.
            if (current != null) {
                neighborViews[i].setVisibility(View.VISIBLE);
                // 显示头像
                neighborAvatars[i].setImageResource(R.drawable.ic_anyshare_avt_default);
                // 设置名字
                neighborNameViews[i].setText(current.alias);
                neighborViews[i].setClickable(true);
            } else {
                // 还没有找到好友，设置对应的布局不可见
                neighborViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int chooseid;
        switch (v.getId()) {
            case R.id.anyshare_send_neighor0:
                chooseid = 0;
                break;
            case R.id.anyshare_send_neighor1:
                chooseid = 1;
                break;
            case R.id.anyshare_send_neighor2:
                chooseid = 2;
                break;
            default:
                chooseid = -1;
                break;
        }

        // Taps on views other than the three slots give -1 and are not passed to the listener.
        if (chooseid >= 0 && listener != null) {
            listener.onNeighborSelected(chooseid);
        }

        // The event is sent for every click, even when no slot matched or no listener is set.
        StatFactory.createEventBuilderWithParam("free_share_events", "icon_choose_click", "0").send(getActivity());
    }

    @Override
    public final void scrollToTop() {

    }

    public interface OnNeighborSelectedListener {
        void onNeighborSelected(int index);
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // After super.onAttach, getActivity() returns the activity passed in, so the instanceof
        // check applies to that activity.
        if (getActivity() instanceof OnNeighborSelectedListener) {
            listener = (OnNeighborSelectedListener) getActivity();
        }

        selfAccount = AccountManager.loadAccount(getActivity());
        // onViewCreated reads selfName and selfAccount, so they are prepared here, earlier in the
        // lifecycle.
        selfName = selfAccount == null ? StringUtils.normalize(Build.MODEL) : selfAccount.nickName;
    }
}
