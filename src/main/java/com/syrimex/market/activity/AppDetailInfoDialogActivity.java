/*
 * Shows an app's extra details in a dialog window at the bottom of the screen: runtime tags,
 * version, update time, source, permissions, description and update notes. start packs an AppInfo
 * into the intent, and onCreate reads it back. onCreate then binds the views, wires the close
 * icon, the history link and slide-to-close, and posts scrollToTopRunnable so the content is
 * filled only after the window's first layout. That runnable reads the appInfo field stored by
 * onCreate. When hideVersionInfo is set, it hides the tags and the version block instead of
 * filling them. onClick handles the close icon and the old-version link, and each also sends a
 * stat event.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.DialogActivity;
import com.syrimex.market.R;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.model.AppInfo;
import com.syrimex.market.model.Label;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.ScreenUtils;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.view.LinearBreakedLayout;
import com.syrimex.market.view.StateCallbackScrollView;
import com.syrimex.market.widget.ClosableSlidingLayout;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.PermissionsView;
import com.syrimex.market.widget.TextDrawable;

/**
 * 应用详情对话框
 */
@PageName(value = "AppDetailMoreInfo")
public class AppDetailInfoDialogActivity extends DialogActivity implements View.OnClickListener {
    /**
     * Extra key shared by start, which writes the AppInfo, and onCreate, which reads it back with
     * getSerializableExtra.
     */
    private static String appDetailExtraKey = "appDetail";

    private ClosableSlidingLayout rootLayout;
    private StateCallbackScrollView scrollView;
    private LinearBreakedLayout runtimeTagsLayout;
    private TextView runTagContentView, currentVersionTextView, permissionTextView, currentVersionView, updateTimeView,
            fromView, describeView, dynamicView, findOldVersionView;
    private ImageView closeImage;
    private LinearLayout permissionContent;
    /**
     * Created while the activity is built on the main thread, so the runnable posted through it
     * can update views.
     */
    private Handler handler = new Handler();
    /**
     * Set once in onCreate. scrollToTopRunnable and onClick read it without a null check. That
     * holds because onCreate returns before posting the runnable or setting any click listener
     * when it is null.
     */
    private AppInfo appInfo;

    /**
     * A null appInfo launches nothing, so the dialog is only opened with data to show.
     */
    public static void start(Context context, AppInfo appInfo) {
        if (appInfo != null) {
            Intent intent = new Intent(context, AppDetailInfoDialogActivity.class);
            intent.putExtra(appDetailExtraKey, appInfo);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appdetail_more_info);
        outsideTouchIgnored = true;
        appInfo = (AppInfo) getIntent().getSerializableExtra(appDetailExtraKey);
        // When the extra is absent, the dialog is dismissed and onCreate returns before any view
        // is looked up or any listener is set.
        if (appInfo == null) {
            dismiss();
            return;
        }

        runtimeTagsLayout = (LinearBreakedLayout) findViewById(R.id.linearBreakedLayout_appDetail_moreInfo_runtimeTags);
        rootLayout = (ClosableSlidingLayout) findViewById(R.id.linearLayout_appDetail_moreInfo_root);
        scrollView = (StateCallbackScrollView) findViewById(R.id.scrollView_appDetail_moreInfo);
        closeImage = (ImageView) findViewById(R.id.imageView_appDetail_moreInfo_close);
        runTagContentView = (TextView) findViewById(R.id.textView_appDetail_more_runTag_content);
        currentVersionView = (TextView) findViewById(R.id.textView_appDetail_more_currentVersion);
        findOldVersionView = (TextView) findViewById(R.id.textView_appDetail_more_find_old_version);
        currentVersionTextView = (TextView) findViewById(R.id.textView_appDetail_currentVersion_text);
        updateTimeView = (TextView) findViewById(R.id.textView_appDetail_more_upDateTime);
        fromView = (TextView) findViewById(R.id.textView_appDetail_more_from);
        describeView = (TextView) findViewById(R.id.textView_appDetail_more_describe);
        dynamicView = (TextView) findViewById(R.id.textView_appDetail_more_dynamic);
        permissionContent = (LinearLayout) findViewById(R.id.app_permission_content);
        permissionTextView = (TextView) findViewById(R.id.textView_permission_text);

        closeImage.setBackgroundDrawable(
                new ShapeBuilder(AppDetailInfoDialogActivity.this).solidColor(1).oval()
                        .size(130, 130).build());
        closeImage.setOnClickListener(AppDetailInfoDialogActivity.this);

        // 查看历史版本
        findOldVersionView.setOnClickListener(AppDetailInfoDialogActivity.this);

        // The sliding layout is given the scroll view as its target and finishes the activity once
        // it reports a slide-close.
        rootLayout.setTarget(scrollView);
        rootLayout.setSlideListener(new ClosableSlidingLayout.SlideCloseListener() {
            @Override
            public void onSlideClose() {
                finish();
            }
        });

        // 界面显示之后再通过Handler填充详细信息
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // The decor view's post runs only once the window is attached and laid out.
                // Re-posting through handler then queues the fill as a separate message after
                // that.
                handler.post(scrollToTopRunnable);
            }
        });
    }

    /**
     * Fills every content view from appInfo; it does not scroll anything. Tags come first, then
     * either the version block or its hidden state, then the description and update notes, which
     * are shown in both modes.
     */
    private Runnable scrollToTopRunnable = new Runnable() {
        @Override
        public void run() {
            LayoutInflater inflater = LayoutInflater.from(AppDetailInfoDialogActivity.this);
            // Tags are skipped and their layout hidden when version info is hidden or the list is
            // null or empty.
            if (!appInfo.hideVersionInfo && appInfo.runtimeTags != null && appInfo.runtimeTags.size() > 0) {
                for (int i = 0; i < appInfo.runtimeTags.size(); i++) {
                    Label label = appInfo.runtimeTags.get(i);
                    // Passing the parent with attachToRoot false gives the inflated tag the
                    // parent's layout params, while the actual add is left to the addView call at
                    // the end of the loop.
                    TextView runtimeTagView = (TextView) inflater.inflate(R.layout.view_runtime_tag, runtimeTagsLayout, false);
                    runtimeTagView.setText(label.name);
                    // Level picks the text colour: 0 is green, 1 yellow, 2 red, and any other
                    // value black. Only levels 1 and 2 can get an outlined box and fill the shared
                    // content banner.
                    switch (label.level) {
                        case 0: {
                            // 绿色
                            runtimeTagView.setTextColor(getResources().getColor(R.color.selrovan_green));
                            break;
                        }
                        case 1: {
                            // 黄色
                            runtimeTagView.setTextColor(getResources().getColor(R.color.selrovan_yellow));
                            // 是否有内容
                            if (label.contentFlag == 1) {
                                // runTagContentView is one shared view, so every tag with
                                // contentFlag 1 overwrites its text and colour, and the last one
                                // in list order is what stays visible. For example, a yellow tag
                                // and then a red tag, both with content, leave the red tag's
                                // content on a red background.
                                runtimeTagView.setBackgroundDrawable(new ShapeBuilder(AppDetailInfoDialogActivity.this).solidColorRes(R.color.transparent)
                                        .corner(2)
                                        .stroke(1, getResources().getColor(R.color.selrovan_yellow)).build());
                                runTagContentView.setText(label.content);
                                runTagContentView.setVisibility(View.VISIBLE);
                                runTagContentView.setBackgroundColor(getResources().getColor(R.color.selrovan_yellow));
                            }
                            break;
                        }
                        case 2: {
                            // 红色
                            runtimeTagView.setTextColor(getResources().getColor(R.color.selrovan_red));
                            // 特殊处理需要谷歌框架的标签
                            if ("需要谷歌框架".equals(label.name)) {
                                // Only the red tag whose name equals this exact literal gets a
                                // question-mark icon after its text and a click that opens
                                // GoogleInstallerActivity. Other red tags are not clickable.
                                TextDrawable drawable = new FontDrawable(getBaseContext(), FontDrawable.Icon.QUESTION_MARK);
                                drawable.setTextSize(12);
                                runtimeTagView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                                // 4 dp is converted to pixels for the gap between the tag text and
                                // the icon.
                                runtimeTagView.setCompoundDrawablePadding(DensityUtil.dpToPx(AppDetailInfoDialogActivity.this, 4));
                                runtimeTagView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(AppDetailInfoDialogActivity.this, GoogleInstallerActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }
                            // 是否有内容
                            if (label.contentFlag == 1) {
                                runtimeTagView.setBackgroundDrawable(new ShapeBuilder(AppDetailInfoDialogActivity.this).solidColorRes(R.color.transparent)
                                        .corner(2)
                                        .stroke(1, getResources().getColor(R.color.selrovan_red)).build());
                                runTagContentView.setText(label.content);
                                runTagContentView.setVisibility(View.VISIBLE);
                                runTagContentView.setBackgroundColor(getResources().getColor(R.color.selrovan_red));
                            }
                            break;
                        }
                        default: {
                            runtimeTagView.setTextColor(getResources().getColor(R.color.black));
                            break;
                        }
                    }
                    runtimeTagsLayout.addView(runtimeTagView);
                }
            } else {
                runtimeTagsLayout.setVisibility(View.GONE);
            }
            if (!appInfo.hideVersionInfo) {
                // 设置版本信息
                currentVersionView.setText(appInfo.versionName);
                // 设置更新时间
                updateTimeView.setText(getString(R.string.text_appInfo_update_time) + appInfo.updateTime);
                // 设置数据来源
                if (TextUtils.isEmpty(appInfo.source) || "null".equals(appInfo.source)) {
                    // A source that is empty or the literal text "null" hides the source line,
                    // rather than showing the label followed by nothing.
                    fromView.setVisibility(View.GONE);
                } else {
                    fromView.setText(getString(R.string.text_appInfo_source) + appInfo.source);
                }
                // 权限
                PermissionsView permissionsView = new PermissionsView(AppDetailInfoDialogActivity.this, appInfo.permissions, permissionContent);
                // The view's two list containers, its empty marker and its two format strings are
                // looked up from its container and stored on it one by one. bindPermissions is
                // called last, after all of them are set, with the permissions the view was built
                // with.
                permissionsView.dangerousPermsList = (LinearLayout) permissionsView.container.findViewById(R.id.dangerous_perms_list);
                permissionsView.nonDangerousPermsList = (LinearLayout) permissionsView.container.findViewById(R.id.non_dangerous_perms_list);
                permissionsView.noPermissionsView = permissionsView.container.findViewById(R.id.no_permissions);
                permissionsView.defaultGroupName = permissionsView.context.getString(R.string.default_permission_group);
                permissionsView.permissionsFormat = permissionsView.context.getString(R.string.permissions_format);
                permissionsView.bindPermissions(permissionsView.permissions);
            } else {
                // With version info hidden, the version label and value, update time, source,
                // history link and permission title are hidden. The permission content itself is
                // left unbound.
                currentVersionTextView.setVisibility(View.GONE);
                currentVersionView.setVisibility(View.GONE);
                updateTimeView.setVisibility(View.GONE);
                fromView.setVisibility(View.GONE);
                findOldVersionView.setVisibility(View.GONE);
                permissionTextView.setVisibility(View.GONE);
            }

            // 简介
            if (!TextUtils.isEmpty(appInfo.obbUrl)) {
                // The description area shows appInfo.obbUrl when it has text and the empty-info
                // string otherwise. TextUtils.isEmpty treats null and "" alike.
                describeView.setText(appInfo.obbUrl);
            } else {
                describeView.setText(R.string.text_appInfo_empty);
            }

            // 更新说明
            if (!TextUtils.isEmpty(appInfo.updateMessage)) {
                // Update notes fall back to the no-update message when null or empty.
                dynamicView.setText(appInfo.updateMessage);
            } else {
                dynamicView.setText(getString(R.string.no_update_msg));
            }
        }
    };

    @Override
    public final int getGravity() {
        // Together with the full screen width below, this places the window as a sheet along the
        // bottom edge.
        return Gravity.BOTTOM;
    }

    @Override
    public final int getWindowWidth() {
        return ScreenUtils.getScreenWidth(this);
    }

    @Override
    public final int getWindowHeight() {
        // Height is 70% of the screen height, truncated to an int; for example, a 1920 px screen
        // gives 1344 px.
        return (int) (ScreenUtils.getScreenHeight(this) * 0.7f);
    }

    @Override
    public final int getWindowAnimation() {
        return R.style.DialogWindowAnimation;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Only the close icon and the history link register this listener.
        switch (view.getId()) {
            case R.id.imageView_appDetail_moreInfo_close: {
                // Close dismisses first and then submits the closeAppDetailMore event.
                dismiss();
                StatFactory.createEvent("closeAppDetailMore").submit(this);
                break;
            }
            case R.id.textView_appDetail_more_find_old_version: {
                Intent intent = new Intent(AppDetailInfoDialogActivity.this, AppHistoryVersionActivity.class);
                // The history screen receives the same AppInfo under the "mAsset" key. After it
                // starts, two stat events record the click: one keyed by appId, and one by
                // category and appId.
                intent.putExtra("mAsset", appInfo);
                startActivity(intent);

                StatFactory.createEventWithInt("oldVersion", appInfo.appId).lookup("detail_click").param("detail_click_type",
                        "app_history_click").send(AppDetailInfoDialogActivity.this);

                StatFactory.createMetricEvent().appAction(appInfo.category, appInfo.appId, "app_history_click").submit(this);
                break;
            }
        }
    }
}
