/*
 * Drives the sending side of a nearby share in three stages that replace each other in one
 * fragment container: choose items, wait for a neighbor while a hotspot is open, then transfer.
 * The chosen items live in a static list that getSendItems exposes; this activity reads it on
 * confirm, and onCreate and onDestroy clear it. onSendConfirm registers hotspot and neighbor
 * listeners on the share manager, starts the send client and posts a countdown that ticks once per
 * second. onNeighborSelected stops that countdown and hands a copy of the items to the manager.
 * The scanFragment and transferFragment fields mark which stage was reached; they block repeated
 * confirms and selections and decide what back and destroy must undo.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.View;

import com.selrovan.anyshare.AnyShareListener.NeighborListener;
import com.selrovan.anyshare.AnyShareListener.SendFileListener;
import com.selrovan.anyshare.AnyShareListener.WifiApStateListener;
import com.selrovan.anyshare.AnyShareModel.Neighbor;
import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.selrovan.anyshare.ShareManager;
import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.feature.imagepicker.PickerSessionStore;
import com.syrimex.market.fragment.AnyShareDispatchFragment;
import com.syrimex.market.fragment.AnyShareSendScanFragment;
import com.syrimex.market.fragment.AnyShareTransferFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Sender flow. It shows the dispatch fragment (apps, images and files to choose); on confirm it
 * opens the hotspot and shows the scan fragment with the neighbors that join; choosing a neighbor
 * sends the chosen items and shows the transfer fragment. Waiting for a neighbor stops after 60 s.
 */
@PageHistoryDisabled
@SkinConfig(type = SkinType.TRANSPARENT)
@StatusBarStyle(getColor = StatusBarColor.LIGHT)
public class AnyShareDispatchActivity extends BaseActivity2 implements AnyShareDispatchFragment.SendConfirmListener,
        AnyShareSendScanFragment.OnNeighborSelectedListener, AnyShareTransferFragment.OnResendListener {

    /**
     * The items chosen for sending, shared by the choose fragments through AnyShareDispatchFragment.
     */
    private static final List<ShareItem> sendItems = new ArrayList<>();

    /**
     * Seconds to wait for a neighbor before the hotspot is closed again.
     */
    private static final int WAIT_SECONDS = 60;

    /**
     * Toolbar menu that the app list uses for select all.
     */
    public SimpleMenu simpleMenu;
    /**
     * Toolbar menu of the scan page that opens the install invitation.
     */
    public SimpleMenu inviteMenu;
    /**
     * SSID of the open hotspot; null until it is open.
     */
    public String wifiApSsid;

    /**
     * Fetched once in onCreate; every listener below is registered on this same instance, and
     * onDestroy stops it only if the scan stage was reached.
     */
    private ShareManager shareManager;
    private String imagePickerKey;
    private AnyShareSendScanFragment scanFragment;
    private AnyShareTransferFragment transferFragment;
    /**
     * Neighbors in order of arrival. The index passed to onNeighborSelected refers into this list,
     * and the scan fragment is always given this same live list.
     */
    private final LinkedList<Neighbor> neighbors = new LinkedList<>();
    private Neighbor receiver;
    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so countdownTask runs on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Set to WAIT_SECONDS in onSendConfirm and lowered by one per tick.
     */
    private int secondsLeft;
    private final Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            // Ends the tick chain before the scan stage exists or once a transfer began, even if a
            // tick was already queued.
            if (scanFragment == null || transferFragment != null) {
                return;
            }
            // Timeline: the first tick shows 60 and each later tick, one second apart, shows one
            // less, so 1 appears 59 s after the start; the next tick sees 0, closes the hotspot
            // and leaves the page.
            if (secondsLeft <= 0) {
                scanFragment.hideCountDown();
                shareManager.stop();
                ToastUtils.show(getBaseContext(), R.string.toast_any_share_send_timeout);
                finish();
                return;
            }
            // Post-decrement: the current value is shown, then lowered for the next tick.
            scanFragment.showCountDown(secondsLeft--);
            handler.postDelayed(this, 1000);
        }
    };

    public static List<ShareItem> getSendItems() {
        return sendItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anyshare_dispatch);
        setTitle(R.string.title_any_share_send);
        // The list is static and outlives any one instance, so each new send session, including
        // one started from onResend, starts empty.
        sendItems.clear();
        shareManager = ShareManager.getInstance(this);

        simpleMenu = new SimpleMenu(getBaseContext());
        simpleMenu.setVisible(false);
        getToolbar().addMenuItem(simpleMenu);

        // The picker session key goes to the choose fragment and is removed again in onDestroy.
        imagePickerKey = PickerSessionStore.createAnySharedSession(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_fragments_content, AnyShareDispatchFragment.newInstance(imagePickerKey))
                .commitAllowingStateLoss();
    }

    @Override
    public final void onSendConfirm() {
        // Nothing chosen or hotspot already started: ignoring repeat confirms keeps the send
        // client and countdown from starting twice.
        if (sendItems.isEmpty() || scanFragment != null) {
            return;
        }
        // Sum of the byte sizes of all chosen items; the scan page shows it as a readable size
        // next to the item count.
        long totalSize = 0;
        for (ShareItem item : sendItems) {
            totalSize += item.mShareFileSize;
        }
        simpleMenu.setVisible(false);
        scanFragment = new AnyShareSendScanFragment();
        scanFragment.fileCount = sendItems.size();
        scanFragment.fileSummary = Formatter.formatFileSize(getBaseContext(), totalSize);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_fragments_content, scanFragment)
                .commitAllowingStateLoss();

        shareManager.setWifiApStateListener(new WifiApStateListener() {
            @Override
            public void wifiApOpen(boolean opened, String ssid) {
                // Callbacks may arrive after the user left the page; a finishing activity skips
                // the fragment update and the toast.
                if (isFinishing()) {
                    return;
                }
                if (opened) {
                    // Stays null if the hotspot fails to open; only on success does the scan page
                    // get its QR code button.
                    wifiApSsid = ssid;
                    scanFragment.bindQrcodeButton(ssid);
                } else {
                    ToastUtils.show(getBaseContext(), R.string.toast_any_share_open_ap_failed);
                }
            }
        });
        shareManager.setOnNeighborListener(new NeighborListener() {
            @Override
            public void onNeighborFound(Neighbor neighbor) {
                // A neighbor already listed, by equals, is not added twice, so repeated reports
                // keep one row.
                if (!neighbors.contains(neighbor)) {
                    neighbors.add(neighbor);
                }
                scanFragment.updateNeighbors(neighbors);
            }

            @Override
            public void onNeighborRemoved(Neighbor neighbor) {
                // Removing a neighbor not in the list leaves it unchanged.
                neighbors.remove(neighbor);
                scanFragment.updateNeighbors(neighbors);
            }
        });
        shareManager.startSendClient();
        StatFactory.createEvent("share_send_confirm_click").send(getBaseContext());

        // The first tick is posted with no delay, so the countdown appears at once.
        secondsLeft = WAIT_SECONDS;
        handler.post(countDownTask);
    }

    @Override
    public final void onNeighborSelected(int index) {
        // Ignores an index past the end, which a stale list could produce, and any selection once
        // a transfer has begun.
        if (index >= neighbors.size() || transferFragment != null) {
            return;
        }
        // Keeps the timeout from closing the hotspot during the transfer.
        handler.removeCallbacks(countDownTask);
        receiver = neighbors.get(index);
        transferFragment = AnyShareTransferFragment.newInstance(receiver, true);
        transferFragment.listener = this;
        // The fragment and the manager each get their own ArrayList copy, so clearing the static
        // list in onDestroy does not empty them.
        transferFragment.setItems(new ArrayList<>(sendItems));
        if (inviteMenu != null) {
            inviteMenu.setVisible(false);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_fragments_content, transferFragment)
                .commitAllowingStateLoss();
        // As on the receive screen, the transfer page sits below an opaque toolbar.
        getToolbar().setBackgroundColor(getResources().getColor(R.color.selrovan_gray_dark));
        View content = findViewById(R.id.frame_fragments_content);
        // Only the top padding changes, to the skin helper's top inset; the other three keep their
        // values.
        content.setPadding(content.getPaddingLeft(), skinHelper.getTopInset(), content.getPaddingRight(), content.getPaddingBottom());

        shareManager.setOnSendFileListener(new SendFileListener() {
            @Override
            public void BeforeSending() {
            }

            @Override
            public void OnSending(ShareItem item, Neighbor neighbor) {
                transferFragment.updateItemProgress(AnyShareDispatchActivity.this, item);
            }

            @Override
            public void AfterSending(Neighbor neighbor) {
                // The resend button leads back to onResend through the listener set on the
                // fragment.
                transferFragment.showResendButton();
                StatFactory.createPropertyEvent("any_share_event").put("transfer_type", "send_finish").report(AnyShareDispatchActivity.this);
                ToastUtils.show(getBaseContext(), R.string.toast_any_share_send_finish);
            }

            @Override
            public void AbortSending(int reason, Neighbor neighbor) {
                ToastUtils.show(getBaseContext(), R.string.toast_any_share_neighbor_abort);
            }
        });
        shareManager.sendFile(receiver, new ArrayList<>(sendItems));
    }

    /**
     * A send session serves one send, so sending again starts the send flow anew.
     */
    @Override
    public final void onResend() {
        // The new instance clears the static items in its onCreate, so the user chooses again from
        // scratch.
        startActivity(new Intent(this, AnyShareDispatchActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Leaving while waiting for or sending to a neighbor asks for confirmation first.
        if (scanFragment != null) {
            // True only while a transfer exists and is not finished; while waiting for a neighbor,
            // or after every item finished, the cancel-scan message is shown.
            boolean sending = transferFragment != null && !transferFragment.isAllFinished();
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setTitle2(R.string.warning);
            builder.setMessage(sending ? R.string.message_any_share_dialog_quit : R.string.message_any_share_dialog_cancel_scan);
            builder.setConfirmButton(R.string.ok, new MessageDialog.OnButtonClickListener() {
                @Override
                public boolean onButtonClick(MessageDialog dialog, View v) {
                    // Calls the superclass back handling directly, so this override and its dialog
                    // are not entered again.
                    AnyShareDispatchActivity.super.onBackPressed();
                    overridePendingTransition(0, R.anim.eggplant_fade_out);
                    return false;
                }
            });
            builder.setCancelButton(R.string.cancel);
            builder.show();
            return;
        }
        // On the choose stage, back leaves at once without a dialog.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.eggplant_fade_out);
    }

    @Override
    public void onDestroy() {
        // Drops a queued tick so it cannot run after the activity is gone.
        handler.removeCallbacks(countDownTask);
        // The manager was started only once the scan stage existed; a chosen receiver first has
        // its send cancelled, then the manager stops.
        if (scanFragment != null && shareManager != null) {
            if (receiver != null) {
                LinkedList<Neighbor> receivers = new LinkedList<>();
                receivers.add(receiver);
                shareManager.cancelSend(receivers);
            }
            shareManager.stop();
        }
        sendItems.clear();
        PickerSessionStore.removeSession(this, imagePickerKey);
        super.onDestroy();
    }

    @Override
    public final void scrollToTop() {

    }

    /**
     * Opens the page that invites a nearby phone to install this app.
     */
    public static final class InviteMenuListener implements SimpleMenu.ItemClickListener {
        /**
         * Used both to start the invite page and as the context of the click event.
         */
        private final AnyShareDispatchActivity activity;

        public InviteMenuListener(AnyShareDispatchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(SimpleMenu menuItem) {
            InviteInstallActivity.start(activity);
            StatFactory.createEvent("share_invite_click").send(activity.getBaseContext());
        }
    }
}
