/*
 * Renders a user's honor levels as list rows, each with an icon, name, description, progress bar
 * and an optional radio button for choosing one honor. The factory-wide fields selectedHonor and
 * showSelection are read on every bind, so a caller changes them and then rebinds the rows to show
 * the new selection. A row click reports the honor through onHonorClick. The radio button reports
 * onHonorSelect only when its Boolean tag, written during bind, says the button was not checked.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.UserLevel;
import com.syrimex.market.widget.SelroVanImageView;
import com.syrimex.market.widget.FontDrawable;
import com.syrimex.market.widget.StateListBuilder;
import com.syrimex.market.widget.TextDrawable;

import me.evdanor.adapter.ListItemHolder;
import me.evdanor.adapter.ListItemFactory;

/**
 * 荣誉列表条目，可显示选择按钮
 */
public final class HonorItemFactory extends ListItemFactory {

    public interface HonorClickListener {

        // 选中图标被点击后的回调接口
        public void onHonorSelect(UserLevel honor);

        // 荣誉被点击后的回调接口
        public void onHonorClick(UserLevel honor);
    }

    /**
     * Optional. Both click handlers check it for null.
     */
    HonorClickListener listener;

    // 当前选中的荣誉等级
    public UserLevel selectedHonor;

    // 是否显示选中按钮
    public boolean showSelection = false;

    public HonorItemFactory(HonorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean accepts(Object data) {
        return data instanceof UserLevel;
    }

    @Override
    public ListItemHolder createHolder(ViewGroup parent) {
        return new HonorHolder(parent);
    }

    final class HonorHolder extends ListItemHolder {
        private SelroVanImageView iconView; // 荣誉图标
        private TextView nameView;          // 名字
        private TextView descView;          // 描述信息
        private TextView warningIconView;   // 警告图标
        private ProgressBar progressBar;    // 进度条
        private TextView progressText;      // 进度条内的文字（如果没满就只显示进度，满了就显示MAX）
        private RadioButton selectView;     // 选择按钮

        @Override
        public void onSetData(int position, Object data) {
            UserLevel honor = (UserLevel) data;

            iconView.loadImage(honor.iconUrl, 7706);
            nameView.setText(honor.levelName);
            descView.setText(honor.description);

            // 警告相关UI
            if (honor.status == 1) {    // status的值为1的时候显示警告色
                // Status 1 paints the description red and recolors the warning badge. The cast
                // requires that badge's background to be a GradientDrawable.
                descView.setTextColor(descView.getContext().getResources().getColor(R.color.selrovan_red));
                GradientDrawable gradientDrawable = (GradientDrawable) warningIconView.getBackground();
                gradientDrawable.setColor(warningIconView.getContext().getResources().getColor(R.color.selrovan_red));
            } else {
                descView.setTextColor(descView.getResources().getColor(R.color.text_description));
            }
            warningIconView.setVisibility(honor.status == 1 ? View.VISIBLE : View.GONE);


            //进度条相关UI
            progressBar.setMax(honor.threshold);
            progressBar.setProgress(honor.completed);

            // Reaching or passing the threshold shows MAX, otherwise "completed/threshold". For
            // example, 3 of 10 shows "3/10" and 12 of 10 shows "MAX".
            if (honor.completed >= honor.threshold) {
                progressText.setText("MAX");
            } else {
                progressText.setText(honor.completed + "/" + honor.threshold);
            }

            // 当status的状态为0的时候显示选择按钮，剩下的不显示
            if (showSelection && honor.status == 0) {
                // Selection is matched by levelId, not by object identity, so a fresh copy of the
                // selected level still shows as checked. A null selectedHonor leaves every button
                // unchecked.
                boolean check = selectedHonor != null && honor.levelId == selectedHonor.levelId;
                selectView.setChecked(check);
                // The tag keeps the checked state from bind time, so the click handler can tell
                // whether this row was already selected before the click changed the button.
                selectView.setTag(check);
                selectView.setVisibility(View.VISIBLE);
            } else {
                selectView.setVisibility(View.GONE);
            }

            // Both branches set a background because holders are reused, so a row without an
            // action must drop the pressable selector.
            if (honor.hasAction())
                rowView.setBackgroundResource(R.drawable.selector_bg_list_item);
            else
                rowView.setBackgroundDrawable(null);
        }

        HonorHolder(ViewGroup parent) {
            super(R.layout.list_item_honor, parent);
        }

        @Override
        public void onFindViews() {
            iconView = (SelroVanImageView) findViewById(R.id.honor_center_honor_icon);
            nameView = (TextView) findViewById(R.id.honor_center_honor_name);
            descView = (TextView) findViewById(R.id.honor_center_honor_description);
            warningIconView = (TextView) findViewById(R.id.honor_center_honor_warring_icon);
            progressBar = (ProgressBar) findViewById(R.id.honor_center_progress_bar);
            progressText = (TextView) findViewById(R.id.honor_center_progress_textview);
            selectView = (RadioButton) findViewById(R.id.honor_center_honor_select);

            // 根据勾选状态同时设置选中和未选中的图标
            StateListBuilder builder = new StateListBuilder();
            // Both states use the same SELECTED glyph at size 18. Only the unchecked one is
            // recolored gray, so the checked one keeps the color FontDrawable starts with.
            TextDrawable checkedDrawable = new FontDrawable(selectView.getContext(), FontDrawable.Icon.SELECTED);
            checkedDrawable.setTextSize(18.0F);
            StateListBuilder checkedBuilder = builder.addChecked(checkedDrawable);
            TextDrawable defaultDrawable = new FontDrawable(selectView.getContext(), FontDrawable.Icon.SELECTED)
                    .setTextColor(selectView.getContext().getResources().getColor(R.color.selrovan_gray));
            defaultDrawable.setTextSize(18.0F);
            selectView.setButtonDrawable(checkedBuilder.addDefault(defaultDrawable).build());
        }

        @Override
        public void onConfigViews(Context context) {
            // 荣誉被点击了的处理
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onHonorClick((UserLevel) itemData);
                }
            });

            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing or non-Boolean tag makes the click do nothing. That happens on a
                    // button never bound while selection was shown.
                    if (v.getTag() != null && v.getTag() instanceof Boolean) {
                        if (listener != null && !(boolean) v.getTag())    // 除去重复点击
                            listener.onHonorSelect((UserLevel) itemData);
                    }
                }
            });
        }
    }
}
