/*
 * Runs the receiving side of a share. onCreate shows a scan fragment, registers ShareManager
 * listeners and starts the receive client, pointed at an ssid if one came from a scanned code. The
 * listeners forward events as messages to ReceiveHandler: 1 shows a found neighbor, 2 returns to
 * scanning, and 9 swaps in the transfer fragment and acknowledges the offer. A 30-second timeout
 * posted on the same handler gives up scanning and stops the manager; a found neighbor or a
 * started transfer cancels it. Back asks for confirmation while scanning or mid-transfer, and
 * onDestroy stops the manager.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.selrovan.anyshare.AnyShareListener.NeighborListener;
import com.selrovan.anyshare.AnyShareListener.ReceiveFileListener;
import com.selrovan.anyshare.AnyShareModel.BaseShareItem;
import com.selrovan.anyshare.AnyShareModel.Neighbor;
import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.selrovan.anyshare.ShareManager;
import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.fragment.AnyShareReceiveScanFragment;
import com.syrimex.market.fragment.AnyShareTransferFragment;
import com.syrimex.market.log.PageHistoryDisabled;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.util.thread.ThreadPools.BackgroundExecutor;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.zxing.CaptureActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@PageHistoryDisabled
@SkinConfig(type= SkinType.TRANSPARENT)
@StatusBarStyle(getColor= StatusBarColor.LIGHT)
public class AnyShareReceiveActivity extends BaseActivity2 implements AnyShareReceiveScanFragment.OnRetryListener{

    private AnyShareReceiveScanFragment scanFragment;
    AnyShareTransferFragment transferFragment;
    ShareManager shareManager;
    /**
     * Created by itemStatusChanged before the listeners are registered; items from successive
     * offers accumulate here, and ones already present are skipped by contains.
     */
    List<ShareItem> shareItems;
    ReceiveHandler handler;

    /**
     * Built once and reused, so cancelTimeout can remove the exact instance that startTimeout
     * posted.
     */
    private Runnable timeoutTask;

    private SimpleMenu toolbarItem;
    private View contentView;

    /**
     * 30 * 1000 = 30000 ms of scanning without a neighbor before giving up.
     */
    private static final long timeout = 30 * 1000;

    /**
     * Holds the activity weakly, so a pending message or the delayed timeout task does not keep a
     * destroyed activity alive; messages are dropped once the activity is gone or finishing.
     */
    static final class ReceiveHandler extends Handler{

        private WeakReference<AnyShareReceiveActivity> activityRef;

        public ReceiveHandler(AnyShareReceiveActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            AnyShareReceiveActivity act = activityRef.get();
            if (act == null){
                return;
            }

            if (act.isFinishing()){
                return;
            }

            int msgWhat = msg.what;
            switch (msgWhat){
                // neighbor found
                case 1: {
                    if(act.scanFragment == null){
                        return;
                    }
                    AnyShareReceiveScanFragment fragment = act.scanFragment;
                    Neighbor neighbor = (Neighbor) msg.obj;
                    // Swaps the spinner for the neighbor's name and a default avatar.
                    fragment.progressBar.setVisibility(View.INVISIBLE);
                    fragment.neighborLayout.setVisibility(View.VISIBLE);
                    fragment.neighborAvatar.setImageResource(R.drawable.ic_anyshare_avt_default);
                    fragment.neighborNameView.setText(neighbor.alias);
                    act.scanFragment.onNeighborShown();

                    // 取消超时
                    act.cancelTimeout();
                    break;
                }
                // neighbor removed
                case 2: {
                    // 开始超时
                    act.startTimeout();
                    // Each lost neighbor starts a fresh timeout window before the spinner is shown
                    // again and the client is restarted.
                    if(act.scanFragment != null){
                        AnyShareReceiveScanFragment fragment = act.scanFragment;
                        fragment.progressBar.setVisibility(View.VISIBLE);
                        fragment.neighborLayout.setVisibility(View.INVISIBLE);
                    }
                    if(act.shareManager != null){
                        act.shareManager.startReceiveClient();
                    }
                    break;
                }

                // receiving started
                case 9:
                    // Order matters: the timeout is cancelled and the scan icon hidden, then the
                    // transfer fragment replaces the scan page and executePendingTransactions
                    // applies the swap immediately, so ackReceive only runs once the transfer page
                    // is in place.
                    act.cancelTimeout();
                    act.toolbarItem.setVisible(false);
                    act.getSupportFragmentManager().beginTransaction().disallowAddToBackStack().replace(R.id.frame_fragments_content, act.transferFragment).commitAllowingStateLoss();
                    act.getSupportFragmentManager().executePendingTransactions();
                    act.shareManager.ackReceive();


                    // The transfer page gets a dark toolbar, and the content's top padding is set
                    // to the skin helper's top inset while the other paddings are kept.
                    act.getToolbar().setBackgroundColor(act.getResources().getColor(R.color.selrovan_gray_dark));
                    act.contentView.setPadding(act.contentView.getPaddingLeft(),
                            act.skinHelper.getTopInset(),
                            act.contentView.getPaddingRight(),
                            act.contentView.getPaddingBottom());
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anyshare_receive);
        setTitle(R.string.title_any_share_receive);
        boolean receiveSSidFlag = false;
        shareManager = ShareManager.getInstance(this);
        // Created before initReceiveCallback and startTimeout, which both post to it.
        handler = new ReceiveHandler(this);
        scanFragment = new AnyShareReceiveScanFragment();

        getSupportFragmentManager().beginTransaction().replace(R.id.frame_fragments_content, scanFragment).commitAllowingStateLoss();

        contentView = findViewById(R.id.frame_fragments_content);
        // Must run before initReceiveCallback, since QueryReceiving adds to the list it creates.
        itemStatusChanged();
        initReceiveCallback();
        toolbarItem = new SimpleMenu(getBaseContext());
        TextDrawable scanDrawable = new FontDrawable(this, FontDrawable.Icon.SCAN);
        scanDrawable.setTextSize(20.0F);
        toolbarItem.setIconDrawable(scanDrawable)
                .setClickListener(new SimpleMenu.ItemClickListener() {
                    @Override
                    public void onClick(SimpleMenu simpleMenu) {
                        // Runs on a background executor: after a gc and a 500 ms sleep it opens
                        // the QR scanner and finishes this screen, so a scanned code restarts
                        // receiving in a new instance.
                        Runnable runnable = new Runnable() {
                            public void run() {
                                try {
                                    System.gc();
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(AnyShareReceiveActivity.this, CaptureActivity.class);
                                startActivity(intent);
                                AnyShareReceiveActivity.this.finish();
                            }
                        };
                        BackgroundExecutor.get().submit(runnable);
                        StatFactory.createEvent("share_receive_menu_qrcode_click").send(getBaseContext());
                    }
                });
        getToolbar().addMenuItem(toolbarItem);
        Intent intent = getIntent();
        String ssid = null;
        if(intent != null) {
            ssid = intent.getStringExtra("capture_ssid");
            if(!TextUtils.isEmpty(ssid)) {
                receiveSSidFlag = true;
            }
        }
        // With a scanned ssid, the local user is set to the account nickname and the client
        // targets that ssid; otherwise it starts without one.
        if(receiveSSidFlag){
            String userName = AccountManager.loadAccount(getBaseContext()).nickName;
            shareManager.setLocalUser(userName, 0);
            shareManager.startReceiveClient(ssid);
        }else{
            shareManager.startReceiveClient();
        }
        // 开始超时
        startTimeout();
    }

    private void initReceiveCallback(){
        shareManager.setOnNeighborListener(new NeighborListener() {
            @Override
            public void onNeighborFound(Neighbor neighbor) {
                // Listener callbacks only post messages; the UI work happens in
                // ReceiveHandler.handleMessage.
                handler.obtainMessage(1, neighbor).sendToTarget();
            }

            @Override
            public void onNeighborRemoved(Neighbor neighbor) {
                handler.obtainMessage(2).sendToTarget();
            }
        });
        shareManager.setOnReceiveFileListener(new ReceiveFileListener() {
            @Override
            public boolean QueryReceiving(Neighbor neighbor, ShareItem[] shareItemArray) {
                if(neighbor != null) {
                    if(shareItemArray != null) {
                        // A new transfer fragment is made for every offer with items, replacing
                        // any earlier one, and it is given the whole accumulated list.
                        transferFragment = AnyShareTransferFragment.newInstance(neighbor, false);
                        for(ShareItem shareItem : shareItemArray) {
                            if(!shareItems.contains(shareItem)) {
                                shareItems.add(shareItem);
                            }
                        }
                    }
                    if(transferFragment == null) {
                        return false;
                    }
                    transferFragment.setItems(shareItems);
                    // The offer is accepted once the transfer page is shown (message 9), so that
                    // no progress arrives before its views exist.
                    handler.obtainMessage(9, shareItems).sendToTarget();
                }
                return false;
            }

            @Override
            public void OnReceiving(ShareItem item) {
                // Assumes an offer has already created transferFragment.
                transferFragment.updateItemProgress(AnyShareReceiveActivity.this, item);
            }

            @Override
            public void AfterReceiving() {
                if (transferFragment != null) {
                    transferFragment.showResendButton();
                }
                StatFactory.createPropertyEvent("any_share_event").put("transfer_type", "receive_finish").report(com.syrimex.market.activity.AnyShareReceiveActivity.this);
                ToastUtils.show(getBaseContext(), R.string.toast_any_share_receive_finish);
            }

            @Override
            public void AbortReceiving(int arg0, String arg1) {
                // Reuses message 2, so an abort restarts the timeout and the receive client just
                // as a lost neighbor does; the toast appears only while the transfer page is
                // attached.
                handler.obtainMessage(2).sendToTarget();
                StatFactory.createPropertyEvent("any_share_event").put("transfer_type", "sender_abort").report(com.syrimex.market.activity.AnyShareReceiveActivity.this);
                if (transferFragment != null && transferFragment.isAdded()) {
                    ToastUtils.show(getBaseContext(), R.string.toast_any_share_neighbor_abort);
                }
            }
        });
    }

    private void itemStatusChanged(){
        // Replaces the list with a new empty one each time it is called.
        shareItems = new ArrayList<>();

    }

    @Override
    public final void scrollToTop() {

    }

    /**
     * On expiry the task hides the radar, spinner and avatar, shows the retry view with the
     * empty-scan text, and cancels and stops the manager; onRetry starts the timeout and the
     * client again.
     */
    public final void startTimeout() {
        if(timeoutTask == null) {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    if(scanFragment != null) {
                        AnyShareReceiveScanFragment fragment = scanFragment;
                        fragment.radarBackground.setVisibility(View.INVISIBLE);
                        fragment.progressBar.setVisibility(View.INVISIBLE);
                        fragment.centerHeadAvatar.setVisibility(View.INVISIBLE);
                        fragment.headNameView.setVisibility(View.INVISIBLE);
                        fragment.transferText.setText(R.string.text_anyShareReceiveScan_empty);
                        fragment.retryLayout.setVisibility(View.VISIBLE);
                        fragment.retryText.setVisibility(View.VISIBLE);
                    }
                    if(shareManager != null) {
                        shareManager.cancelReceive();
                        shareManager.stop();
                    }
                }
            };
        }
        // Posts again on every call without removing an earlier post of the same task.
        handler.postDelayed(timeoutTask, timeout);
    }

    public final void cancelTimeout() {
        // The null checks let onDestroy call this even if onCreate did not get far enough to
        // create the handler or the task.
        if(handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    @Override
    public final void onRetry() {
        startTimeout();
        if(shareManager != null) {
            shareManager.startReceiveClient();
        }
    }

    @Override
    public void onBackPressed() {
        // Three cases: an unfinished transfer asks before quitting and cleans up files, an
        // attached scan page asks before cancelling, and anything else leaves at once.
        if (transferFragment != null && transferFragment.isAdded() && !transferFragment.isAllFinished()) {
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setTitle2(R.string.warning);
            builder.setMessage(R.string.message_any_share_dialog_quit);
            builder.setConfirmButton(R.string.ok, new MessageDialog.OnButtonClickListener() {
                @Override
                public boolean onButtonClick(MessageDialog dialog, View v) {
                    // Calls the superclass directly so the confirmed exit skips this override's
                    // checks.
                    AnyShareReceiveActivity.super.onBackPressed();
                    overridePendingTransition(0, R.anim.eggplant_fade_out);
                    // On confirm, deletes the file of every item whose mTransStatus is not 2 and
                    // whose type is not SEND; for example, a received item at status 1 whose file
                    // exists is deleted.
                    List<ShareItem> items = transferFragment.adapter.dataList;
                    for (ShareItem item : items) {
                        //查找正在下载的任务 ，删除文件
                        int transStatus = item.mTransStatus;
                        if (transStatus != 2) {
                            BaseShareItem.ShareOperationType operationType = item.getShareItemType();
                            if (operationType != BaseShareItem.ShareOperationType.SEND) {
                                String path = item.mShareFilePath;
                                File file = new File(path);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    }
                    StatFactory.createEvent("share_receive_back_dialog_confirm_click").send(getBaseContext());
                    return false;
                }
            });
            builder.setCancelButton(R.string.cancel);
            builder.show();
            return;
        } else if (scanFragment != null && scanFragment.isAdded()) {
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setTitle2(R.string.warning);
            builder.setMessage(R.string.message_any_share_dialog_cancel_scan);
            builder.setConfirmButton(R.string.ok, new MessageDialog.OnButtonClickListener() {
                @Override
                public boolean onButtonClick(MessageDialog dialog, View v) {
                    AnyShareReceiveActivity.super.onBackPressed();
                    overridePendingTransition(0, R.anim.eggplant_fade_out);
                    return false;
                }
            });
            builder.setCancelButton(R.string.cancel);
            builder.show();
            return;
        }
        super.onBackPressed();
        overridePendingTransition(0, R.anim.eggplant_fade_out);
    }

    @Override
    public void onDestroy() {
        // The manager is stopped and the pending timeout removed before the superclass teardown.
        if(shareManager != null) {
            shareManager.cancelReceive();
            shareManager.stop();
        }
        cancelTimeout();
        super.onDestroy();
    }
}
