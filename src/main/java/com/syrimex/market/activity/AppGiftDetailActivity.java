/*
 * Shows the gifts offered for one package and lets the user claim or copy their codes. onCreate
 * checks the package name, then refresh shows a loading hint while requestGiftDetail fetches the
 * app header and gift list. The success callback binds the header, builds the list adapter and
 * attaches the listener that drives claiming. Claiming requires isSafeToShow to pass, otherwise
 * login starts with request code 122. When app info is known, it also requires the app to be
 * installed; otherwise a dialog offers to download it through the header's DownloadButton.
 * receiveGift posts the claim and writes the returned code into the matching GiftCode so the list
 * redraws.
 */
package com.syrimex.market.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.GiftDetailItemFactory;
import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.download.DownloadManager2;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.mainui.ScrollToTopHelper;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.GiftCode;
import com.syrimex.market.model.PackageState;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.GetGiftCodeRequest;
import com.syrimex.market.net.request.GiftDetailRequest;
import com.syrimex.market.net.response.GiftCodeResponse;
import com.syrimex.market.net.response.GiftDetailResponse;
import com.syrimex.market.util.AppItemBinder;
import com.syrimex.market.util.PackageUtil;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.DownloadButton;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.simpletoolbar.SimpleMenu;
import com.syrimex.market.widget.simpletoolbar.SimpleToolbar;

import java.util.ArrayList;
import java.util.List;

@PageName(value = "GiftDetail")
public class AppGiftDetailActivity extends BaseActivity2 {

    /**
     * Same object as this, kept so the inner listeners can pass the activity.
     */
    Activity activity;
    private me.evdanor.adapter.ItemListAdapter adapter;
    /**
     * Holds the GiftCode objects from the last detail response. The adapter's list holds the same
     * objects, so changes made in receiveGift appear after notifyDataSetChanged.
     */
    private ArrayList<GiftCode> giftList;
    /**
     * Replaced only by a response that carries app info, so a refresh whose response lacks it
     * keeps the previous value. While null, the header is hidden and claiming skips the install
     * check.
     */
    AppInfo giftInfo;
    private HintView hintView;
    String packageName;
    private ProgressDialog progressDialog;
    private ListView listView;
    private SelroVanImageView iconView;
    private TextView nameView, detailView, promotionView;
    private ImageView cornerView;
    private RelativeLayout headerLayout;
    DownloadButton downloadButton;
    /**
     * Set true only by the claim dialog's download button, just before it clicks downloadButton.
     * The button's listener then skips the direct-download stat for that click and clears the
     * flag.
     */
    boolean downloadPending = false;    // 点击按钮下载还是领取礼包

    /**
     * The package name is the only input; onCreate finishes the activity if it is null or blank.
     */
    public static void start(Context context, String packageName) {
        Intent intent = new Intent(context, AppGiftDetailActivity.class);
        intent.putExtra("gift_packageName", packageName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        // 读取包名
        boolean startForParent = false;
        Intent intent = getIntent();
        if (intent != null) {
            packageName = intent.getExtras().getString("gift_packageName");
            // Whitespace-only names count as missing, so "  " finishes the activity the same way
            // null does.
            if (packageName != null && packageName.trim().length() != 0) {
                startForParent = true;
            }
        }
        if (!startForParent) {
            finish();
            return;
        }

        setContentView(R.layout.activity_gift_list_detail);

        // Created once here. Back can cancel it but outside touches cannot, and with no cancel
        // listener, nothing here stops the claim request when it is cancelled.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(null);
            progressDialog.setMessage(R.string.message_giftDetail_progress_getCode);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(null);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        setTitle(R.string.title_giftDetail);

        hintView = (HintView) findViewById(R.id.hintview);
        listView = (ListView) findViewById(R.id.lv_gift_list);
        iconView = (SelroVanImageView) findViewById(R.id.item_icon);
        nameView = (TextView) findViewById(R.id.item_name);
        detailView = (TextView) findViewById(R.id.item_detail);
        downloadButton = (DownloadButton) findViewById(R.id.text_chooseAppItem_confirm);
        cornerView = (ImageView) findViewById(R.id.item_corner);
        promotionView = (TextView) findViewById(R.id.item_promotion);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_gift_header);

        // 打开下载流程之前统计
        downloadButton.setOnDownloadClickListener(new DownloadButton.OnDownloadClickListener() {
            @Override
            public void onDownloadClick(View downloadButton, String packageName, int position) {
                // Direct taps send gift_top_download_direct. Taps triggered from the claim dialog
                // have downloadPending set and skip it. Either way the flag is reset, so the next
                // tap counts as direct.
                if (!downloadPending) {
                    StatFactory.createEventBuilder("event_gift_zone").param("key_gift_detail_click", "gift_top_download_direct").send(activity);
                }
                downloadPending = false;
            }
        });
        headerLayout.setOnClickListener(headerClickListener);

        refresh();
    }

    /**
     * Used for the first load, for retry after an error or a null response, and after a successful
     * login from the claim flow.
     */
    private void refresh() {
        hintView.newLoadingBuilder().show();
        requestGiftDetail();
    }

    private void requestGiftDetail() {
        // The ticket is read on every request, so a refresh after login sends the new one.
        String ticket = AccountManager.getTicket(getBaseContext());
        GiftDetailRequest request = new GiftDetailRequest(getBaseContext(), ticket, packageName, new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                GiftDetailResponse giftDetailResponse = (GiftDetailResponse) response;
                // A null response shows the error hint with a reload action instead of the list.
                if (giftDetailResponse != null) {
                    if (giftDetailResponse.appInfo != null) {
                        giftInfo = giftDetailResponse.appInfo;
                    }
                    giftList = giftDetailResponse.giftList;

                    if (giftInfo != null) {  // 没有游戏信息则不显示游戏图标等
                        iconView.loadImage(giftInfo.iconUrl, 7701);
                        nameView.setText(giftInfo.name);
                        AppItemBinder.setSizeText(detailView, giftInfo);
                        AppItemBinder.setFlagIcon(cornerView, giftInfo);
                        AppItemBinder.setXpkIcon(nameView, giftInfo);
                        AppItemBinder.setDescription(promotionView, giftInfo);
                        // The header's download button is bound to giftInfo with position 0. The
                        // claim dialog later clicks this same button.
                        AppItemBinder.bindDownloadButton(downloadButton, giftInfo, 0);
                        headerLayout.setVisibility(View.VISIBLE);
                    } else {
                        headerLayout.setVisibility(View.GONE);
                    }
                    // The adapter always gets a fresh list holding the same GiftCode objects, so a
                    // null or empty giftList yields an empty list rather than a null source.
                    List<GiftCode> mGiftCodeList = new ArrayList<>();
                    if (giftList != null && giftList.size() > 0) {
                        mGiftCodeList.addAll(giftList);
                    }
                    adapter = new me.evdanor.adapter.ItemListAdapter(mGiftCodeList);
                    adapter.addFactory(new GiftDetailItemFactory(new GiftDetailItemFactory.GiftDetailListener() {

                        @Override
                        public void onGiftReceive(final int giftId) {
                            StatFactory.createEventBuilder("event_gift_zone").param("key_gift_detail_click", "gift_receive_click").send(activity);
                            // When isSafeToShow fails, a login toast is shown and LoginActivity
                            // starts with code 122, whose RESULT_OK triggers refresh.
                            if (isSafeToShow()) {
                                // Installed packages claim at once. Uninstalled ones also claim at
                                // once when no app info is known, since the package-state check
                                // below needs giftInfo.
                                if (!PackageUtil.isPackageInstalled(activity, packageName)) {
                                    if (giftInfo == null) {
                                        receiveGift(giftId);
                                        return;
                                    }
                                    // For the failed, paused, initial, ready and downloaded
                                    // states, a dialog offers to download the app. Any other state
                                    // shows a wait-for-install toast and claims nothing.
                                    switch (DownloadManager2.getInstance(activity).getPackageState(giftInfo)) {
                                        case INSTALL_DOWNLOAD_FAILED:
                                        case INSTALL_DOWNLOAD_PAUSED:
                                        case INITIAL:
                                        case INSTALL_DOWNLOAD_READY:
                                        case INSTALL_DOWNLOAD_SUCCESS: {
                                            MessageDialog.Builder builder = new MessageDialog.Builder(activity);
                                            builder.setTitle2(R.string.title_giftDetail_dialog_receive);
                                            builder.setMessage(R.string.message_giftDetail_dialog_not_install);
                                            builder.setCancelButton(R.string.button_giftDetail_dialog_cancel, new MessageDialog.OnButtonClickListener() {
                                                @Override
                                                public boolean onButtonClick(MessageDialog dialog, View btnView) {
                                                    StatFactory.createEventBuilder("event_gift_zone").param("key_gift_detail_click",
                                                            "gift_dialog_not_download").send(activity);
                                                    return false;
                                                }
                                            });
                                            builder.setConfirmButton(R.string.button_giftDetail_dialog_download, new MessageDialog.OnButtonClickListener() {
                                                @Override
                                                public boolean onButtonClick(MessageDialog dialog, View btnView) {
                                                    StatFactory.createEventBuilder("event_gift_zone").param("key_gift_detail_click",
                                                            "gift_dialog_download").send(activity);
                                                    // performClick reuses the header button's own
                                                    // download flow. Setting downloadPending first stops
                                                    // that click from being counted as a direct
                                                    // download.
                                                    downloadPending = true;
                                                    downloadButton.performClick();
                                                    return false;
                                                }
                                            });
                                            builder.show();
                                        }
                                        break;
                                        default:
                                            ToastUtils.showShort(activity, R.string.toast_giftDetail_wait_install);
                                            break;
                                    }
                                } else {
                                    receiveGift(giftId);
                                }
                            } else {
                                ToastUtils.showShort(activity, R.string.toast_giftDetail_login);
                                Intent intent = LoginActivity.createIntent(activity);
                                startActivityForResult(intent, 122);
                            }
                        }

                        @Override
                        public void onCopyCode(String code) {
                            StatFactory.createEventBuilder("event_gift_zone").param("key_gift_detail_click", "gift_copy_code_click").send(activity);
                            // TextUtils.isEmpty already covers null. A null or empty code sends
                            // only the first stat event and copies nothing.
                            if (code != null && !TextUtils.isEmpty(code)) {
                                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                // Uses the text-only clipboard manager from android.text. The
                                // toast formats the copied code into its message.
                                clipboardManager.setText(code);
                                ToastUtils.showShortText(activity, getString(R.string.toast_copy_clipboard, code));
                                StatFactory.createEventBuilder("relative_activity").param("relative_activity", "appdetail_click_to_copy_code").send(activity);
                            }
                        }
                    }));
                    listView.setAdapter(adapter);
                    // The hint is hidden only after the adapter is attached, so the loading state
                    // covers the whole bind.
                    hintView.hide(false);
                } else {
                    hintView.newErrorBuilder(new ReloadClickListener()).show();
                }
            }

            @Override
            public void onError(RequestError error) {
                // Request errors are shown in the hint view with a retry that runs refresh again.
                error.bindHintView(hintView, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        refresh();
                    }
                });
            }
        });
        request.commitFor(this);
    }

    /**
     * 领取礼包
     *
     * @param giftId 礼包Id
     */
    private void receiveGift(final int giftId) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        // apkId stays 0 when no app info was loaded, which is also the case where claiming skipped
        // the install check.
        int apkId = 0;
        if (giftInfo != null) {
            apkId = giftInfo.appId;
        }
        GetGiftCodeRequest getGiftCodeRequest = new GetGiftCodeRequest(getBaseContext(), packageName, apkId
                , AccountManager.getTicket(getBaseContext()), giftId, new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                GiftCodeResponse giftCodeResponse = (GiftCodeResponse) response;
                // The progress dialog is dismissed before any branch, so it closes whether the
                // response is null, a success or a failure.
                progressDialog.dismiss();
                if (giftCodeResponse == null) {
                    ToastUtils.showShort(activity, R.string.toast_giftDetail_receive_failure);
                    return;
                }
                if (giftCodeResponse.isSuccess()) {
                    ToastUtils.showShort(activity, R.string.toast_giftDetail_receive_success);
                    // Matches on the response's giftId and copies the code and grant fields onto
                    // the first matching entry, then lowers leftCount by one. For example, a gift
                    // with leftCount 5 shows 4 after a claim.
                    for (GiftCode giftcode : giftList) {
                        if (giftcode.id == giftCodeResponse.giftId) {
                            giftcode.code = giftCodeResponse.code;
                            giftcode.codeId = giftCodeResponse.codeId;
                            giftcode.grantChannel = giftCodeResponse.grantChannel;
                            giftcode.grantTime = giftCodeResponse.grantTime;
                            giftcode.grantUserId = giftCodeResponse.grantUserId;
                            giftcode.leftCount--;
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A response that is not a success shows its message in a dialog and leaves
                    // the list unchanged.
                    MessageDialog.showText(activity, giftCodeResponse.message);
                }
            }

            @Override
            public void onError(RequestError error) {
                progressDialog.dismiss();
                ToastUtils.showShort(activity, R.string.toast_giftDetail_receive_failure);
            }
        });
        getGiftCodeRequest.commitFor(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 121 comes from the My Gift menu's login and 122 from the claim flow's login. Each
        // acts only on RESULT_OK.
        switch (requestCode) {
            case 121: {
                if (resultCode == Activity.RESULT_OK) {
                    StatFactory.createEventBuilder("event_gift_zone").param("key_my_gift_click", "key_my_gift_click").send(activity);
                    MyGiftActivity.start(activity);
                }
                break;
            }
            case 122: {
                if (resultCode == Activity.RESULT_OK) {
                    // Reloading after login refetches the header and codes with the new ticket.
                    refresh();
                }
            }
            default:
                break;
        }
    }


    @Override
    public void onToolbarAttached(SimpleToolbar toolbar) {
        super.onToolbarAttached(toolbar);
        // 我的礼包
        toolbar.addMenuItem(
                new SimpleMenu(getBaseContext())
                        .setTextRes(R.string.my_gift)
                        .setItemClickListener(new SimpleMenu.ItemClickListener() {
                            @Override
                            public void onClick(SimpleMenu menu) {
                                // When isSafeToShow passes, My Gift opens directly. Otherwise
                                // login starts with code 121, and onActivityResult opens My Gift
                                // after success, sending the same stat event.
                                if (isSafeToShow()) {
                                    StatFactory.createEventBuilder("event_gift_zone").param("key_my_gift_click", "key_my_gift_click").send(activity);
                                    MyGiftActivity.start(activity);
                                } else {
                                    Intent intent = LoginActivity.createIntent(activity);
                                    startActivityForResult(intent, 121);
                                }
                            }
                        }));
    }


    @Override
    public void scrollToTop() {
        // Scrolls the gift list, the only scrolling content here, back to its first item.
        ScrollToTopHelper.scrollListToTop(listView);
    }

    /**
     * Reload action for the error hint shown when the detail response is null.
     */
    final class ReloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            refresh();
        }
    }

    private View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Opens the app detail page for giftInfo's appId and package name. Taps before header
            // data has arrived do nothing.
            if (id == R.id.rl_gift_header) {
                if (giftInfo != null) {
                    activity.startActivity(AppDetailActivity.createIntent(activity, giftInfo.appId, giftInfo.packageName));
                }
            }
        }
    };
}
