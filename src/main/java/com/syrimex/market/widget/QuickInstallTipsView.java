/*
 * Banner asking the user to turn on automatic install. It is shown only while three preference
 * flags are all false and the API level is at least Jelly Bean. When it is hidden at construction
 * the layout is never inflated, so the view stays empty and gone. Any click, on the close icon or
 * elsewhere on the banner, reports to the listener, hides the banner and sets the first flag, so
 * shouldShow returns false from then on.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrimex.market.PrefsHelper;
import com.syrimex.market.R;
import com.syrimex.market.util.ScreenUtils;

/**
 * 开启全自动静默安装引导布局
 */

public class QuickInstallTipsView extends FrameLayout implements View.OnClickListener {

    private QuickInstallTipsListener clickListener;

    public QuickInstallTipsView(Context context) {
        this(context, null);
    }

    public QuickInstallTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Decided once at construction; a view hidden here has no children, so making it visible
        // later would show nothing.
        if (shouldShow(context)) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
            return;
        }
        // Inflating with this as root attaches the layout and returns this view itself, so view
        // and this are the same object.
        View view = inflate(context, R.layout.widget_quick_install_tips, this);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_quickInstallTips_root);
        ImageView close = (ImageView) view.findViewById(R.id.image_quickInstallTips_close);

        TextDrawable closeDrawable = new FontDrawable(context, FontDrawable.Icon.CANCEL_BIG).a(context.getResources()
                .getColor(R.color.white));
        closeDrawable.setTextSize(15);
        close.setImageDrawable(closeDrawable);

        // 设置尺寸
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // Width is the screen rect's right edge and height keeps a 13:36 ratio to the screen
        // width. For example, a 1080-pixel screen gives 1080 * 13 / 36 = 390, with integer
        // division dropping any fraction.
        layoutParams.width = ScreenUtils.getScreenRect(context).right;
        layoutParams.height = ScreenUtils.getScreenWidth(context) * 13 / 36;
        layout.setLayoutParams(layoutParams);

        close.setOnClickListener(this);
        // As view is this, the whole banner is clickable, and taps outside the close icon reach
        // onClick's default branch.
        view.setOnClickListener(this);
    }

    /**
     * Can be checked without building the view. It is true only when none of the three keys is
     * stored as true and the SDK is at least Jelly Bean.
     */
    public static boolean shouldShow(Context context) {
        return !PrefsHelper.getBoolean2(context, null, "NotAllowShowAutomaticInstallationServicesTips", false)
                && !PrefsHelper.getBoolean2(context, null, "KEY_OPENED_AUTOMATIC_INSTALLATION_SERVICES", false)
                && !PrefsHelper.getBoolean2(context, null, "install_hide_after_download_complete", false)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public void setQuickInstallTipsClickListener(QuickInstallTipsListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The close icon goes to onCloseClick and any other source goes to onTipsClick; both paths
        // allow a null listener.
        switch (v.getId()) {
            case R.id.image_quickInstallTips_close:
                if (clickListener != null) {
                    clickListener.onCloseClick();
                }
                break;
            default:
                if (clickListener != null) {
                    clickListener.onTipsClick();
                }
                break;
        }
        // Both branches end here, hiding the banner and storing the flag that shouldShow tests
        // first, so later instances stay hidden.
        this.setVisibility(GONE);
        PrefsHelper.putBoolean(v.getContext(), null, "NotAllowShowAutomaticInstallationServicesTips", true);
    }

    public interface QuickInstallTipsListener {
        void onTipsClick();

        void onCloseClick();
    }
}
