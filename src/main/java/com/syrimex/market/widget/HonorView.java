/*
 * Shows one user level as an icon sized to this view's own layout width and height. The level name
 * and a progress bar (completed out of threshold) appear only for one status and flag combination,
 * and both start hidden.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.UserLevel;

public class HonorView extends FrameLayout {
    private SelroVanImageView icon;
    private TextView nameView;
    private ProgressBar progressBar;

    public HonorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HonorView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.widget_honor_view, this, true);
        icon = (SelroVanImageView) root.findViewById(R.id.honor_view_icon);
        nameView = (TextView) root.findViewById(R.id.honor_view_name);
        progressBar = (ProgressBar) root.findViewById(R.id.honor_view_progress);
        nameView.setVisibility(GONE);
        progressBar.setVisibility(GONE);
    }

    public void setHonor(UserLevel userLevel) {
        if (userLevel == null) {
            return;
        }
        // Reads this view's layout params, so setHonor must be called once the view has them, for
        // example after it sits in a parent. The icon is then given the same size.
        ViewGroup.LayoutParams lp = icon.getLayoutParams();
        lp.width = getLayoutParams().width;
        lp.height = getLayoutParams().height;
        icon.setLayoutParams(lp);

        // Text size is 16% of the view width in pixels; for example, 100 px wide gives 16 px text.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getLayoutParams().width * 0.16f);
        icon.setImageType(7706);
        // Limits the decoded image to twice the icon size in each direction; for example, a 100 by
        // 100 icon allows up to 200 by 200.
        icon.getOptions().setMaxSize(icon.getLayoutParams().width * 2, icon.getLayoutParams().height * 2);
        icon.displayImage(userLevel.iconUrl);
        // Name and progress appear only when status is 2 and progressBar is 1; in every other case
        // both are hidden.
        if (userLevel.status == 2 && userLevel.progressBar == 1) {
            nameView.setText(userLevel.levelName);
            nameView.setVisibility(VISIBLE);

            progressBar.setMax(userLevel.threshold);
            progressBar.setProgress(userLevel.completed);
            progressBar.setVisibility(VISIBLE);
        } else {
            nameView.setVisibility(GONE);
            progressBar.setVisibility(GONE);
        }
    }
}
