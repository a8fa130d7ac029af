/*
 * Shows a bottom-anchored dialog where a signed-in user either collects the app passed in the
 * intent or adds it to one of their app sets. onCreate checks the intent and the login, wires the
 * close button and slide-to-close, then calls loadCollectState. loadCollectState asks whether the
 * app is already collected and, whatever the answer, then loads the user's app-set list into an
 * adapter. The collected flag and one lazily created progressDialog are shared by the list
 * callbacks: onCollectionClick flips collected through cancel or collect requests, and onItemClick
 * verifies the chosen set and then adds the app to it.
 */
package com.syrimex.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrimex.market.DialogActivity;
import com.syrimex.market.R;
import com.syrimex.market.adapter.itemfactory.AppSetChooseCreateItemFactory;
import com.syrimex.market.adapter.itemfactory.AppSetChooseItemFactory;
import com.syrimex.market.adapter.itemfactory.CollectionItemFactory;
import com.syrimex.market.dialog.ProgressDialog;
import com.syrimex.market.log.LogEvent;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.AppSet;
import com.syrimex.market.net.NullSafeJsonObject;
import com.syrimex.market.net.RequestError;
import com.syrimex.market.net.ResponseListener;
import com.syrimex.market.net.request.AppSetAppAddRequest;
import com.syrimex.market.net.request.AppSetVerifyAppRequest;
import com.syrimex.market.net.request.CancelCollectAppRequest;
import com.syrimex.market.net.request.CollectAppRequest;
import com.syrimex.market.net.request.CollectAppVerifyRequest;
import com.syrimex.market.net.request.UserAppSetListRequest;
import com.syrimex.market.net.response.AppListResponse;
import com.syrimex.market.net.response.BaseResponse;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.util.ToastUtils;
import com.syrimex.market.widget.ClosableSlidingLayout;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.HintView;
import com.syrimex.market.widget.TextDrawable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏应用提示的对话框
 */
@PageName(value = "appSetChoose")
public class AppSetChooseActivity extends DialogActivity implements View.OnClickListener, AppSetChooseCreateItemFactory.AppSetChooseCreateListener, AppSetChooseItemFactory.AppSetChooseListener, CollectionItemFactory.OnCollectionClickListener {
    /**
     * Intent extra key under which the caller passes the AppInfo; it is read once in onCreate.
     */
    private static String paramAppSetKey = "PARAM_REQUIRED_SERIALIZABLE_APP";

    ListView listView;//列表控件
    HintView hintView;//提示浮层
    me.evdanor.adapter.ItemListAdapter adapter;//列表控件的适配器
    /**
     * Set by the collect-state check (forced to false when that check fails) and flipped only by
     * successful collect or cancel responses; onCollectionClick reads it to decide which of the
     * two requests to send.
     */
    boolean collected;//是否已经收藏
    /**
     * Its fields feed the requests here: category for both verify calls, appId for the stat
     * events, and the whole object for collect, cancel and add.
     */
    AppInfo appSet;//要选择专辑的应用,由调用页面传递
    /**
     * Created on first use by either onCollectionClick or onItemClick and reused afterwards; every
     * callback dismisses it only if it is still showing.
     */
    ProgressDialog progressDialog;

    /**
     * 得到窗口最大宽度:屏幕的宽度
     * DialogActivity会使用这个方法
     */
    @Override
    public final int getWindowWidth() {
        return ScreenUtils.getScreenWidth(this);
    }

    /**
     * 得到窗口最大高度:屏幕高度的70%
     * DialogActivity会使用这个方法
     */
    @Override
    public final int getWindowHeight() {
        // Example: a 1920-pixel-high screen gives 1920 * 0.7 = 1344, and the int cast drops any
        // fraction.
        return (int) (ScreenUtils.getScreenHeight(this) * 0.7f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appset_choose);

        /* 禁止：当触摸对话框边界以外时关闭对话框 */
        outsideTouchIgnored = true;

        /* 要选择专辑的应用,由调用页面传递 */
        appSet = (AppInfo) getIntent().getSerializableExtra(paramAppSetKey);
        // Without an app there is nothing to collect or add, so the dialog closes, and the return
        // stops the rest of onCreate from running on a closing activity.
        if (!(appSet != null)) {
            dismiss();
            return;
        }

        /* 如果用户没有登录，则关闭界面 */
        if (getAccount() == null) {
            // loadCollectState reads getAccount().ticket, so an anonymous user gets no dialog
            // instead of a null dereference later.
            dismiss();
            return;
        }

        ClosableSlidingLayout layout = (ClosableSlidingLayout) findViewById(R.id.layout_appset_choose_root);
        ImageView closeImageView = (ImageView) findViewById(R.id.imageview_appsetChoose_close);
        listView = (ListView) findViewById(R.id.listview_appsetChoose_list);
        hintView = (HintView) findViewById(R.id.hintview_appsetChoose_hint);

        ShapeBuilder shapeBuilder = new ShapeBuilder(this).shape(1).defaultColor().size(130, 130);
        closeImageView.setBackgroundDrawable(shapeBuilder.build());
        closeImageView.setOnClickListener(this);

        // The sliding layout tracks the list as its target, and a completed slide gesture
        // dismisses the dialog just as the close button does.
        layout.setTarget(listView);
        layout.setSlideListener(new ClosableSlidingLayout.SlideCloseListener() {
            @Override
            public final void onSlideClose() {
                dismiss();
            }
        });

        // Loading starts only after the views above are found, because its callbacks write to
        // hintView and listView.
        loadCollectState();
    }

    /**
     * 加载收藏应用状态
     */
    final void loadCollectState() {
        // The loading overlay stays up until the set list arrives; on failure it becomes a retry
        // view that calls this method again.
        hintView.newLoadingBuilder().show();
        // Two requests run in sequence: the collect-state check first, then the set list from
        // inside both of its callbacks, so collected is known before the collect header row is
        // built.
        new CollectAppVerifyRequest(getBaseContext(), getSessionId(), appSet.category, new ResponseListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                collected = result;
                // Header order is fixed: the create-set row first, then the collect row fed with
                // the current collected value, then one AppSetChooseItemFactory row per set; a
                // null response or null items gives an empty list, so only the two headers appear.
                new UserAppSetListRequest(AppSetChooseActivity.this, getAccount().ticket, true, new ResponseListener<AppListResponse>() {
                    @Override
                    public void onSuccess(AppListResponse response) {
                        /* 找出专辑(appSet)列表 */
                        List<AppSet> appSets = response != null && response.items != null ? response.items : new ArrayList<AppSet>();

                        /* 初始化适配器 */
                        adapter = new me.evdanor.adapter.ItemListAdapter(appSets);

                        /* 初始化专辑按钮 */
                        adapter.addHeaderItem(new AppSetChooseCreateItemFactory(AppSetChooseActivity.this), null);

                        /* 初始化收藏按钮 */
                        adapter.addHeaderItem(new CollectionItemFactory(AppSetChooseActivity.this), Boolean.valueOf(AppSetChooseActivity.this.collected));

                        /* 初始化专辑列表 */
                        adapter.addFactory(new AppSetChooseItemFactory(AppSetChooseActivity.this));

                        /* 最后将适配器设置给列表控件 */
                        listView.setAdapter(adapter);

                        hintView.hide(true);//隐藏提示浮层
                    }

                    @Override
                    public void onError(RequestError e) {
                        // bindHintView turns the overlay into an error view whose click restarts
                        // the whole sequence from the collect-state check, not just the list
                        // request.
                        e.bindHintView(hintView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadCollectState();
                            }
                        });
                    }
                }).commitFor(AppSetChooseActivity.this);
            }

            /**
             * 读取收藏状态失败,依然显示收藏按钮和专辑按钮
             */
            @Override
            public void onError(RequestError error) {
                // A failed state check counts as not collected, so the collect row still renders
                // and the list still loads.
                collected = false;
                // Same list request and adapter setup as the success branch above; only the
                // collected value differs.
                new UserAppSetListRequest(AppSetChooseActivity.this, getAccount().ticket, true, new ResponseListener<AppListResponse>() {
                    @Override
                    public void onSuccess(AppListResponse response) {
                        /* 找出专辑(appSet)列表 */
                        List<AppSet> appSets = response != null && response.items != null ? response.items : new ArrayList<AppSet>();

                        /* 初始化适配器 */
                        adapter = new me.evdanor.adapter.ItemListAdapter(appSets);

                        /* 初始化专辑按钮 */
                        adapter.addHeaderItem(new AppSetChooseCreateItemFactory(AppSetChooseActivity.this), null);

                        /* 初始化收藏按钮 */
                        adapter.addHeaderItem(new CollectionItemFactory(AppSetChooseActivity.this), Boolean.valueOf(collected));

                        /* 初始化专辑列表 */
                        adapter.addFactory(new AppSetChooseItemFactory(AppSetChooseActivity.this));

                        /* 最后将适配器设置给列表控件 */
                        listView.setAdapter(adapter);

                        hintView.hide(true);//隐藏提示浮层
                    }

                    @Override
                    public void onError(RequestError e) {
                        e.bindHintView(hintView, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadCollectState();
                            }
                        });
                    }
                }).commitFor(AppSetChooseActivity.this);
            }
        }).commitFor(this);
    }

    /**
     * 点击关闭按钮关闭对话框
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageview_appsetChoose_close) {
            dismiss();
        }
    }

    /**
     * 创建专辑
     */
    @Override
    public final void onCreateClick() {
        // Hands the same app to the create screen; its result returns through onActivityResult.
        AppSetCreateActivity.startForResult(this, appSet);

        StatFactory.createEvent("createAppSet").submit(this);
    }

    @Override
    public void onCollectionClick(View v) {
        // The clicked view is cast to TextView because the callbacks redraw its left compound
        // drawable to show the new state.
        final TextView textView = (TextView) v;

        // When isActive() is false nothing happens: no progress dialog and no request.
        if (isActive()) {
            String message = getString(R.string.title_appSetChoose_progress_add);
            // Lazily builds the shared dialog: it can be cancelled with back but not by outside
            // touches, and with a null cancel listener cancelling only hides it, since nothing
            // here stops the pending request.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);

                progressDialog.setTitle(null);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(null);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(message);
            progressDialog.show();

            // Snapshot taken before any request, so the branch is chosen once even though the
            // callbacks later overwrite the field.
            final boolean isCollected = collected;
            if (isCollected) {
                // The stat records isFavorite as true, the state before this click.
                LogEvent event = StatFactory.createEventWithString("unCollectApp", this.appSet.appId);
                event.lookup("favorite_button").addExtra("isFavorite", "true").send(this);
                new CancelCollectAppRequest(getBaseContext(), getSessionId(), appSet, new ResponseListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // A response that arrives but reports failure leaves collected unchanged
                        // and shows the failure toast; only success sets it to false and swaps the
                        // icon to the COLLECT glyph in the title colour.
                        if (response.isSuccess()) {
                            collected = false;
                            TextDrawable drawable = new FontDrawable(AppSetChooseActivity.this, FontDrawable.Icon.COLLECT);
                            drawable.setTextSize(20.0f);
                            textView.setCompoundDrawablesWithIntrinsicBounds(drawable.setTextColor(getResources().getColor(R.color.text_title)), null, null, null);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            ToastUtils.showShort(getBaseContext(), R.string.cancel_collected);
                        } else {
                            ToastUtils.showShort(getBaseContext(), R.string.toast_collect_cancel_collect_failure);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        ToastUtils.showShort(getBaseContext(), R.string.toast_collect_cancel_collect_failure);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }).commitFor(this);
            } else {
                LogEvent event = StatFactory.createEventWithString("collectApp", this.appSet.appId);
                event.lookup("favorite_button").addExtra("isFavorite", "false").send(this);
                // Packs categoryId and developerName under the keys versionCode and versionName
                // into updateMsgText on the shared app object before it is handed to
                // CollectAppRequest; a JSONException is only printed, and the request still goes
                // out.
                JSONObject versionInfo = new NullSafeJsonObject();
                try {
                    versionInfo.put("versionCode", appSet.categoryId);
                    versionInfo.put("versionName", appSet.developerName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                appSet.updateMsgText = versionInfo.toString();
                new CollectAppRequest(getBaseContext(), getSessionId(), appSet, new ResponseListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // On success the dialog is dismissed first, then collected becomes true
                        // and the button shows the COLLECTED glyph in red at text size 20.
                        if (response.isSuccess()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            collected = true;
                            TextDrawable drawable = new FontDrawable(AppSetChooseActivity.this, FontDrawable.Icon.COLLECTED);
                            drawable.setTextSize(20.0f);
                            textView.setCompoundDrawablesWithIntrinsicBounds(drawable.setTextColor(getResources().getColor(R.color.selrovan_red)), null, null, null);
                            ToastUtils.showShort(getBaseContext(), R.string.app_collected);
                        } else {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            ToastUtils.showShort(getBaseContext(), R.string.message_collect_dialog_collect_failure);
                        }
                    }

                    @Override
                    public void onError(RequestError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtils.showShort(getBaseContext(), R.string.message_collect_dialog_collect_failure);
                    }
                }).commitFor(this);
            }
        }
    }

    /**
     * 创建专辑后的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this dialog only for an OK result with request code 1; any other result, such as
        // backing out of the create screen, leaves the chooser open.
        if (resultCode == RESULT_OK && requestCode == 1) {
            dismiss();
        }
    }

    /**
     * 点击专辑列表中的一项,选择此专辑
     */
    @Override
    public final void onItemClick(final AppSet selected) {
        /* 显示添加应用到专辑的进度提示条 */
        if (progressDialog == null) {
            // Same lazy setup as in onCollectionClick; whichever click comes first creates the
            // shared dialog.
            progressDialog = new ProgressDialog(this);

            progressDialog.setTitle(null);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(null);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(getString(R.string.title_appSetChoose_progress_add));
        progressDialog.show();

        /* 先验证能否添加 */
        new AppSetVerifyAppRequest(AppSetChooseActivity.this, getSessionId(), selected.appSetId, appSet.category, new ResponseListener<BaseResponse>() {
            /**
             * 验证成功,执行添加
             */
            @Override
            public void onSuccess(BaseResponse response) {
                // response.data is read as a Boolean that means the app is already in the set:
                // false leads to the add request, true leads to the repeat toast, and a null
                // response falls through to the generic failure toast.
                if (response != null && !(Boolean) response.data) {
                    /* 添加应用到专辑 */
                    new AppSetAppAddRequest(AppSetChooseActivity.this, getSessionId(), selected.appSetId, appSet, new ResponseListener<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            // Success shows a toast and closes the dialog; otherwise the server's
                            // message is shown when it is non-empty, and a fixed failure string
                            // when it is not.
                            if (response != null && response.isSuccess()) {
                                ToastUtils.showLong(AppSetChooseActivity.this, R.string.toast_appSetChoose_add_success);
                                dismiss();
                            } else if (response != null && !TextUtils.isEmpty(response.message)) {
                                ToastUtils.showLong(AppSetChooseActivity.this, response.message);
                            } else {
                                ToastUtils.showLong(AppSetChooseActivity.this, R.string.toast_appSetChoose_add_failure);
                            }
                        }

                        @Override
                        public void onError(RequestError requestError) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }

                            requestError.showMessage(AppSetChooseActivity.this);
                        }
                    }).commitFor(AppSetChooseActivity.this);

                    // This stat is sent right after the add request is committed, before its
                    // answer arrives, so it counts additions that passed verification rather than
                    // confirmed ones.
                    StatFactory.createEventWithString("selectAppSetSuccess", selected.appSetId + "").submit(AppSetChooseActivity.this);
                }
                /* 应用已在专辑中,提示应用已在专辑中 */
                else if (response != null && (Boolean) response.data) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    ToastUtils.showLong(AppSetChooseActivity.this, R.string.toast_appSetChoose_app_add_repeat);

                    // The repeat case logs selectAppSetFails with an empty item param and the set
                    // id as both the event string and the id param.
                    StatFactory.createEventWithString("selectAppSetFails", selected.appSetId + "").addParam("item", "").addParam("id", selected.appSetId + "").submit(AppSetChooseActivity.this);
                }
                /* 失败了,提示失败 */
                else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    ToastUtils.showLong(AppSetChooseActivity.this, R.string.toast_appSetChoose_app_add_failure);
                }
            }

            /**
             * 请求失败, 提示失败
             */
            @Override
            public void onError(RequestError e) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Failures of the verify request itself close the dialog and let RequestError show
                // its own message.
                e.showMessage(AppSetChooseActivity.this);
            }
        }).commitFor(this);
    }

    @Override
    public final int getWindowAnimation() {
        return R.style.DialogWindowAnimation;
    }

    @Override
    public final int getGravity() {
        // Anchors the dialog to the bottom edge; with the getters above it spans the full screen
        // width and up to 70 percent of the height.
        return Gravity.BOTTOM;
    }
}
