/*
 * Presents the splash advert held by SplashAdvertManager as a debug entry. getDescription reports
 * the state of the manager's advert field. A click opens a dialog with the formatted cached advert
 * JSON, and refresh clears the advert. The dialog's confirm button only registers a listener on
 * the same manager, so the success toast and the list update happen when the manager later calls
 * onAdvertChanged.
 */
package com.syrimex.market.feature.debug;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.syrimex.market.dialog.MessageDialog;
import com.syrimex.market.feature.splash.SplashAdvert;
import com.syrimex.market.feature.splash.SplashAdvertListener;
import com.syrimex.market.feature.splash.SplashAdvertManager;
import com.syrimex.market.util.JsonFormatUtil;
import com.syrimex.market.util.ToastUtils;

/**
 * 信息：启动页广告
 */
public final class SplashAdInfoItem extends DeveloperOptionsBase {

    Activity activity;
    /**
     * Obtained once in the constructor; every method here works through this one reference.
     */
    SplashAdvertManager adManager;

    public SplashAdInfoItem(Activity activity) {
        this.activity = activity;
        this.adManager = SplashAdvertManager.getInstance(activity);
    }

    @Override
    public String getTitle() {
        return "启动页广告";
    }

    @Override
    public CharSequence getHint() {
        return "点击查看详情或刷新，长按清除";
    }

    @Override
    public CharSequence getDescription() {
        SplashAdvert advert = adManager.advert;
        // With no advert the description is just 无; otherwise it is 状态： followed by one of three
        // states.
        if (advert != null) {
            StringBuilder stringBuilder = new StringBuilder("状态：");
            // isStarted is tested before isEnded, so an advert that has not started reads 尚未开始
            // whatever isEnded would say; only a started advert is checked for expiry.
            if (!advert.isStarted()) {
                stringBuilder.append("尚未开始");
            } else if (advert.isEnded()) {
                stringBuilder.append("已过期");
            } else {
                stringBuilder.append("正在使用");
            }
            return stringBuilder.toString();
        } else {
            return "无";
        }
    }

    @Override
    public void onOptionClick(final BaseAdapter adapter, DebugItem item) {
        MessageDialog.Builder dialog = new MessageDialog.Builder(activity);
        dialog.title = "启动页广告源JSON";
        String jsonString = adManager.loadCachedAdvertJson();
        String formatJsonString = JsonFormatUtil.format(jsonString);
        // A null from JsonFormatUtil.format is replaced with 无, so the dialog message is never
        // null.
        if (formatJsonString == null) {
            formatJsonString = "无";
        }
        dialog.message = formatJsonString;
        dialog.cancelText = "取消";
        dialog.setConfirmButton("刷新", new MessageDialog.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(MessageDialog dialog, View buttonView) {
                ToastUtils.show(activity, "正在刷新启动页广告请稍后...");
                // Registered on each press of the confirm button; notifyDataSetChanged lets the
                // list redraw so the new advert state can appear.
                adManager.addListener(new SplashAdvertListener() {
                    @Override
                    public void onAdvertChanged(SplashAdvertManager manager) {
                        ToastUtils.show(activity, "启动页广告刷新成功");
                        adapter.notifyDataSetChanged();
                    }
                });
                return false;
            }
        });
        dialog.show();
    }

    @Override
    public void refresh(BaseAdapter adapter) {
        // Drops the manager's advert through clearAdvert; the adapter argument is not used.
        adManager.clearAdvert();
    }
}
