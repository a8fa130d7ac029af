/*
 * Shows a running transfer in either the send or the receive direction: the local avatar, a line
 * naming the receiver or giving the save directory, a list of share items with a total-size line,
 * and an overall percentage. newInstance stores the neighbor name and the direction in arguments,
 * onCreate reads them back, and onViewCreated looks up only the layout for that direction.
 * setItems copies the items into the list the adapter shows. updateItemProgress copies each item's
 * progress, records completed items in preferences and as a stat event, and recomputes the
 * percentage. Once isAllFinished returns true, showResendButton offers either a resend through
 * OnResendListener for senders or the share history for receivers.
 */
package com.syrimex.market.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovan.anyshare.AnyShareModel.BaseShareItem;
import com.selrovan.anyshare.AnyShareModel.Neighbor;
import com.selrovan.anyshare.AnyShareModel.ShareItem;
import com.syrimex.market.SelroVanFragment;
import com.syrimex.market.AppDirs;
import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.activity.AnyShareHistoryActivity;
import com.syrimex.market.adapter.itemfactory.ShareTransferItemFactory;
import com.syrimex.market.feature.account.AccountInfo;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.share.ShareUtils;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.widget.SelroVanImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 任意分享--互传页面
 */
@PageName(value = "AnyshareTranfer")
public class AnyShareTransferFragment extends SelroVanFragment {
    /**
     * 互传类型参数，值为{@link AnyShareTransferFragment#TRANSFER_TYPE_SEND}或{@link AnyShareTransferFragment#TRANSFER_TYPE_RECEIVE}
     * <p/>
     * 在{@link AnyShareTransferFragment#newInstance(Neighbor, boolean)}方法中传入，在{@link AnyShareTransferFragment#onCreate(android.os.Bundle)}方法中被使用
     */
    public static final String PARAM_TRANSFER_TYPE = "TRANSFER_TYPE";
    /**
     * 当前的互传类型，发送
     */
    public static final int TRANSFER_TYPE_SEND = 0x100;
    /**
     * 当前的互传类型，接收
     */
    public static final int TRANSFER_TYPE_RECEIVE = 0x101;
    /**
     * 好友名字，若是发送的话，就是接收人的名字；若是接收的话，就是发送人的名字
     * <p/>
     * 在{@link AnyShareTransferFragment#newInstance(Neighbor, boolean)}方法中传入，在{@link AnyShareTransferFragment#onCreate(android.os.Bundle)}方法中被使用
     */
    public static final String PARAM_NEIGHBOR_NAME = "NEIGHBOR_NAME";
    /**
     * Public and assigned by the host; while it is null, the resend button does nothing.
     */
    public AnyShareTransferFragment.OnResendListener listener;
    public me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Sent items already reported to stats, kept so each item is reported only once; the contains
     * check relies on ShareItem equality.
     */
    private List<ShareItem> finishedItems = new ArrayList<>();
    /**
     * Set in onAttach; the account load, the stat event, the margin change and the history launch
     * all check it.
     */
    private FragmentActivity host;
    /**
     * 互传的类型，值为{@link AnyShareTransferFragment#TRANSFER_TYPE_SEND}或{@link AnyShareTransferFragment#TRANSFER_TYPE_RECEIVE}
     */
    private int transferType;
    /**
     * 互传的好友名字，若是发送的话，就是接收人的名字；若是接收的话，就是发送人的名字
     */
    private String neighborName = "";
    private TextView sendFileInfoView;
    private TextView receiveFileInfoView;
    private TextView sendPercentView;
    private TextView receivePercentView;
    private TextView actionButton;
    /**
     * The fragment's own copy of the list given to setItems; it is null until then, so
     * updateItemProgress requires setItems to have run first.
     */
    private List<ShareItem> items;
    private ListView listView;
    private AccountInfo selfAccount;

    /**
     * 创建一个AnyShareTransferFragment
     *
     * @param neighbor    好友数据
     * @param sendOrRecev 发送还是接收，发送为true，接收为false
     * @return 一个新的AnyShareTransferFragment
     */
    public static AnyShareTransferFragment newInstance(Neighbor neighbor, boolean sendOrRecev) {
        AnyShareTransferFragment fragment = new AnyShareTransferFragment();
        Bundle bundle = new Bundle();
        // With a null neighbor no name is stored, and onCreate's getString then returns null,
        // replacing the "" default.
        if (neighbor != null) {
            bundle.putString(AnyShareTransferFragment.PARAM_NEIGHBOR_NAME, neighbor.alias);
        }
        // true maps to TRANSFER_TYPE_SEND (0x100) and false to TRANSFER_TYPE_RECEIVE (0x101).
        bundle.putInt(AnyShareTransferFragment.PARAM_TRANSFER_TYPE, sendOrRecev ? AnyShareTransferFragment.TRANSFER_TYPE_SEND : AnyShareTransferFragment.TRANSFER_TYPE_RECEIVE);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must be castable to FragmentActivity, otherwise this throws ClassCastException.
        host = (FragmentActivity) activity;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getArguments();
        if (params != null) {
            // getInt returns 0 for a missing key, which matches neither constant; onViewCreated
            // then falls into the receive branch.
            transferType = params.getInt(AnyShareTransferFragment.PARAM_TRANSFER_TYPE);
            neighborName = params.getString(AnyShareTransferFragment.PARAM_NEIGHBOR_NAME);
        }

        // The account is loaded only when onAttach has set host, which the lifecycle does before
        // onCreate.
        if (host != null) {
            selfAccount = AccountManager.loadAccount(getActivity());
        }
    }

    @Override
    public final boolean isViewReady() {
        // True only after both onViewCreated, which sets listView, and setItems, which sets
        // adapter and items, have run.
        return listView != null && adapter != null && items != null;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_anyshare_transfer;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // 设置头像
        SelroVanImageView headerAvatar = (SelroVanImageView) view.findViewById(R.id.anyShare_transfer_header_avt);
        headerAvatar.setImageType(8806);
        headerAvatar.displayImage(selfAccount == null ? "" : selfAccount.avatarUrl);

        // 获取布局
        LinearLayout sendTransferLayout = (LinearLayout) view.findViewById(R.id.send_transfer_layout);
        LinearLayout receiveTransferLayout = (LinearLayout) view.findViewById(R.id.receive_transfer_layout);
        // Only the chosen direction's views are looked up; the other direction's TextView fields
        // stay null, which updateItemProgress allows for.
        if (transferType == AnyShareTransferFragment.TRANSFER_TYPE_SEND) { // 发送的页面视图
            sendTransferLayout.setVisibility(View.VISIBLE);
            receiveTransferLayout.setVisibility(View.GONE);
            TextView senderView = (TextView)sendTransferLayout.findViewById(R.id.send_transfer_sender);
            sendFileInfoView = (TextView)sendTransferLayout.findViewById(R.id.send_transfer_fileInfo);
            sendPercentView = (TextView)sendTransferLayout.findViewById(R.id.send_transfer_persent);
            senderView.setText(getString(R.string.text_anyShare_transfer_sendTo, neighborName));
        } else { // 接收的视图
            sendTransferLayout.setVisibility(View.GONE);
            receiveTransferLayout.setVisibility(View.VISIBLE);
            TextView savePathView = (TextView)receiveTransferLayout.findViewById(R.id.receive_transfer_save_path);
            receiveFileInfoView = (TextView)receiveTransferLayout.findViewById(R.id.receive_transfer_file_info);
            receivePercentView = (TextView)receiveTransferLayout.findViewById(R.id.receive_transfer_percent);
            // The receive side shows the directory returned by AppDirs.getFastPassDir as the save
            // path.
            savePathView.setText(getString(R.string.text_anyShare_transfer_savePath, AppDirs.getFastPassDir(getActivity()).getPath()));
        }

        listView = (ListView) view.findViewById(R.id.anyshare_transfer_listview);
        actionButton = (TextView) view.findViewById(R.id.anyShare_transfer_button);
        // Stays hidden until showResendButton reveals it.
        actionButton.setVisibility(View.GONE);

        beginExternalProcess();
    }

    public final void setItems(List<ShareItem> items) {
        // A fresh copy, so later changes to the caller's list do not reach the display, and the
        // adapter and items share this single list instance.
        this.items = new ArrayList<>();
        this.items.addAll(items);

        // The first call creates the adapter and registers the item factory once; later calls only
        // swap in the new list.
        if (adapter == null) {
            adapter = new me.evdanor.adapter.ItemListAdapter(this.items);
            adapter.addFactory(new ShareTransferItemFactory());
        } else {
            adapter.setDataList(this.items);
        }

        beginExternalProcess();
    }

    @Override
    public final void loadData() {
    }

    @Override
    public final void showData() {
        // Needs listView from onViewCreated; adapter is still null if setItems has not run yet.
        listView.setAdapter(adapter);

        // 设置传输信息
        if (items != null) {
            long total = 0;
            for (ShareItem item : items) {
                // Each item counts its OBB data size when that is non-zero, otherwise its file
                // size. For example, file sizes 2,000,000 (OBB 0) and 1,000 (OBB 5,000,000) give a
                // total of 7,000,000.
                if (item.mObbDataSize == 0) {
                    total += item.mShareFileSize;
                } else {
                    total += item.mObbDataSize;
                }
            }
            String size = ShareUtils.formatSizeKbOrMb(total);
            if (transferType == TRANSFER_TYPE_SEND) {
                // items.size() chooses the plural form and is the first format argument, followed
                // by the formatted size.
                sendFileInfoView.setText(getResources().getQuantityString(R.plurals.text_anyShare_transfer, items.size(), items.size(), size));
            } else {
                receiveFileInfoView.setText(getResources().getQuantityString(R.plurals.text_anyShare_transfer, items.size(), items.size(), size));
            }
        }
    }

    public final void updateItemProgress(Context context, ShareItem item) {
        // 从items中找到item的索引
        int index = -1;
        // The item is matched by equality, and only its percent is copied onto the displayed
        // instance; an unmatched item leaves the list unchanged, but the percentage is still
        // recomputed.
        if (items.contains(item)) {
            index = items.indexOf(item);
        }

        // 更新进度条
        if (index != -1) {
            ShareItem display = items.get(index);
            display.setSharePercent(item.mSharePercent);
            adapter.notifyDataSetChanged();

            // 记录到SP
            if (display.mTransStatus == 2 && display.mShareFileType != 5) {    // 发送完成，记入sp，历史记录使用
                // The record is stored under the item's unique id, so each update after completion
                // overwrites the same entry instead of adding a new one.
                PrefsHelper.putString(context, "fastpass_record", display.getUniqueId(), display.toJson().toString());
                recordSendFinished(display);
            }
        }

        // 更新传输百分比
        float persent = 0;
        for (ShareItem item1 : items) {
            persent += (float)item1.getSharePercent();
        }
        // Overall percent is the sum of the item percents divided by the item count times 100,
        // truncated. For example, items at 100, 50 and 0 give 150/300*100 = 50, and one item at
        // 100 out of three gives 33; an empty list gives 0/0, a NaN that the int cast turns into
        // 0.
        String strPersent = String.valueOf((int) (persent / (items.size() * 100) * 100));
        // Text is written only into the percent view of the current direction, and only if that
        // view was looked up.
        if (transferType == TRANSFER_TYPE_SEND && sendPercentView != null) {
            sendPercentView.setText(getString(R.string.text_anyShare_transfer_send, strPersent) + "%");
        } else if (transferType == TRANSFER_TYPE_RECEIVE && receivePercentView != null) {
            receivePercentView.setText(getString(R.string.text_anyShare_transfer_receive, strPersent) + "%");
        }
    }

    private void recordSendFinished(ShareItem item) {
        // Only SEND items are reported, each one once, and only while host is set.
        if (item.mShareOperationType == BaseShareItem.ShareOperationType.SEND && !finishedItems.contains(item)) {
            if (host != null) {
                // 任意传
                StatFactory.createFileEvent(item.mShareFileName, item.mAppPackageName, item.mShareFileSelfType, item.mShareFileSize, "success")
                        .category("any_share_event")
                        .param("send_file_type_finish", item.mShareFileSelfType)
                        .send(host);
                finishedItems.add(item);
            }
        }
    }

    /**
     * 所有文件是否都传输完成
     *
     * @return 是否都完成
     */
    public final boolean isAllFinished() {
        boolean finished = true;
        // Reads the adapter's data list, so setItems must have run; an empty list counts as all
        // finished.
        for (Object item : adapter.dataList) {
            if (((ShareItem) item).mTransStatus != 2) {
                finished = false;
                break;
            }
        }
        return finished;
    }

    /**
     * 文件传输完毕之后显示"重新发送"和"分享历史"的按钮
     */
    public final void showResendButton() {
        if (actionButton != null && listView != null) {
            actionButton.setVisibility(View.VISIBLE);
            // The cast assumes listView sits in a RelativeLayout; the 50dp bottom margin leaves
            // room for the button and is applied only when host is set.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
            if (host != null) {
                params.bottomMargin = DensityUtil.dpToPx(host, 50);
            }
            listView.setLayoutParams(params);
            // The receive type, and any type other than send, gets the history button.
            if (transferType == TRANSFER_TYPE_SEND) { // 传输类型是发送
                actionButton.setText(R.string.text_anyShare_transfer_operate_reSend);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onResend();
                        }
                    }
                });
            } else {
                actionButton.setText(R.string.text_anyShare_transfer_operate_history);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (host != null) {
                            // 分享历史
                            Intent intent = new Intent(host, AnyShareHistoryActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is set on the intent before the history
                            // screen is started from the host.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            host.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    @Override
    public final void scrollToTop() {
    }

    public interface OnResendListener {
        /**
         * 重新发送
         */
        void onResend();
    }
}
