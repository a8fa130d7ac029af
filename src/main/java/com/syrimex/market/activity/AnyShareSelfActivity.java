/*
 * Entry screen for sharing. onCreate configures the shared ShareManager: receive directory,
 * exception reporter and log flag. It colours the header with the skin's primary colour, shows the
 * local name and avatar, and registers that name with the manager. The name is the account
 * nickname when isSafeToShow is true, otherwise the device model, and in that case the avatar URL
 * is empty. The three buttons open the send flow, the receive activity and the history page.
 */
package com.syrimex.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovan.anyshare.ShareConstant;
import com.selrovan.anyshare.ShareManager;
import com.syrimex.market.AppDirs;
import com.syrimex.market.AppInitializer;
import com.syrimex.market.BaseActivity2;
import com.syrimex.market.R;
import com.syrimex.market.feature.account.AccountManager;
import com.syrimex.market.feature.share.ShareExceptionReporter;
import com.syrimex.market.log.PageName;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.skin.SkinConfig;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.skin.SkinType;
import com.syrimex.market.skin.StatusBarColor;
import com.syrimex.market.skin.StatusBarStyle;
import com.syrimex.market.util.ShapeBuilder;
import com.syrimex.market.util.StringUtils;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.TextDrawable;

@PageName(value = "AnyShareSelf")
@SkinConfig(type= SkinType.TRANSPARENT)
@StatusBarStyle(getColor= StatusBarColor.LIGHT)
public class AnyShareSelfActivity extends BaseActivity2 implements View.OnClickListener{

    private Context context;
    private ShareManager shareManager;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so callers can start it from a non-activity context.
     */
    public static void start(Context context){
        Intent intent = new Intent();
        intent.setClass(context, com.syrimex.market.activity.AnyShareSelfActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the click handler and the shape builder can use this activity as their context.
        context = this;
        setTitle(R.string.title_any_share);
        setContentView(R.layout.activity_anyshare_self);
        shareManager = ShareManager.getInstance(this);
        // Static setting, made here before the send or receive screens can start a transfer.
        ShareManager.setReceiveDir(AppDirs.newDefaultReceiveDir(getBaseContext()).getPath());
        shareManager.setAnyShareException(new ShareExceptionReporter(this));
        ShareConstant.setAnyShareOutLog(AppInitializer.debugFlag);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_anyShare_self_top);
        SelroVanImageView avatarView = (SelroVanImageView) findViewById(R.id.anySHare_center_head_avt);
        TextView deviceNameView = (TextView) findViewById(R.id.text_anyShare_device_name);
        TextView historyDrawableView = (TextView) findViewById(R.id.btn_anyShare_self_history);
        // White rounded background with corner radius 3 and stroke width 1 for the history button.
        Drawable drawable = new ShapeBuilder(context).setColor(getResources().getColor(R.color.white)).setCornerRadius(3.0F).setStrokeWidth(1.0F).build();
        historyDrawableView.setBackgroundDrawable(drawable);
        TextDrawable historyDrawable = new FontDrawable(this,FontDrawable.Icon.HISTORY);
        historyDrawable.setTextSize(12.0F);
        historyDrawableView.setCompoundDrawablesWithIntrinsicBounds(historyDrawable, null, null, null);
        relativeLayout.setBackgroundColor(SkinManager.getSkin(context).getPrimaryColor());

        String userName = null;
        // isSafeToShow is checked twice, here and for the avatar, so the name and the avatar
        // follow the same choice.
        if (isSafeToShow()) {
            userName = AccountManager.loadAccount(this).nickName;
        } else {
            userName = StringUtils.trimToEmpty(Build.MODEL);
        }
        deviceNameView.setText(userName);
        // Set avt
        avatarView.setImageType(8806);
        final String avatarUrl = isSafeToShow() ? AccountManager.loadAccount(this).avatarUrl : "";
        avatarView.displayImage(avatarUrl);
        // The same name is broadcast to neighbors; the receive activity overrides it with the
        // nickname when it starts from a scanned ssid.
        shareManager.setLocalUser(userName, 0);
        findViewById(R.id.btn_anyShare_self_send).setOnClickListener(this);
        findViewById(R.id.btn_anyShare_self_receive).setOnClickListener(this);
        findViewById(R.id.btn_anyShare_self_history).setOnClickListener(this);

    }

    @Override
    public final void scrollToTop() {

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()){
            // Send and receive open with fade transitions from this activity; history is started
            // through the stored context with NEW_TASK and no transition.
            case R.id.btn_anyShare_self_send:
                intent = new Intent();
                intent.setClass(context, AnyShareDispatchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.eggplant_fade_in, R.anim.eggplant_fade_out);
                StatFactory.createEvent("share_send_click").send(context);
                break;
            case R.id.btn_anyShare_self_receive:
                intent = new Intent();
                intent.setClass(context, AnyShareReceiveActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.eggplant_fade_in, R.anim.eggplant_fade_out);
                StatFactory.createEvent("share_receive_click").send(context);
                break;
            case R.id.btn_anyShare_self_history:
                intent = new Intent(context,AnyShareHistoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                StatFactory.createEvent("share_history_click").send(context);
                break;
            default:
                break;
        }
    }
}
