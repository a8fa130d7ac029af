/*
 * Builds one settings row from XML attributes: a name, an optional sub-name and one trailing
 * control. The trailing control is a text button, a checkbox, a reduce/add pair with a display
 * text, or an arrow. init inflates the layout and looks up every child before applyAttributes
 * writes to them, so that order must stay. The setters afterwards change text, listeners and
 * checked state. The last checkbox listener is kept in a field so the checked state can be changed
 * silently and the listener put back.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.AppAttrs.StyleableAttrs;

public class SettingInstallLayout extends RelativeLayout {

    private TextView nameText;
    private TextView subNameText;
    public CheckBox checkBox;
    private TextView buttonText;
    private LinearLayout container;
    private Button reduceButton;
    private Button addButton;
    private TextView displayText;
    private ImageView arrowImage;
    /**
     * The listener last given to setCheckedChangeListener, stored so setCheckedWithoutTrigger can
     * reattach it. It is null until that setter runs.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;


    public SettingInstallLayout(Context context) {
        super(context);
        init(context, null);
    }

    public SettingInstallLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingInstallLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.widget_setting_install, this, true);
        nameText = (TextView) view.findViewById(R.id.setting_install_name);
        subNameText = (TextView) view.findViewById(R.id.setting_install_sub_name);
        checkBox = (CheckBox) view.findViewById(R.id.setting_install_checked);
        buttonText = (TextView) view.findViewById(R.id.setting_install_button);
        container = (LinearLayout) view.findViewById(R.id.setting_install_ly);
        reduceButton = (Button) view.findViewById(R.id.setting_install_btn_reduce);
        addButton = (Button) view.findViewById(R.id.setting_install_btn_add);
        displayText = (TextView) view.findViewById(R.id.setting_install_tv_display);
        arrowImage = (ImageView) view.findViewById(R.id.setting_install_arrow);

        // Must follow the findViewById calls, because applyAttributes writes to the fields they
        // fill.
        applyAttributes(context, attrs);

    }

    private void applyAttributes(Context context, AttributeSet attrs) {

        // Attributes are read by index: 4 is the name, 3 the sub-name, and 0, 1 and 2 are the
        // flags that pick the trailing control.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.SettingInstallLayout);

        String name = typedArray.getString(4);

        nameText.setText(name);

        // The normal reduce and add icons are given the grey colour resource. The pressed icons
        // built below are not.
        TextDrawable reduceNormal = new FontDrawable(context, FontDrawable.Icon.ICON_REDUCE).a(context.getResources().getColor(R.color.font_icon_grey));
        reduceNormal.a(20.0f);

        TextDrawable reducePressed = new FontDrawable(context, FontDrawable.Icon.ICON_REDUCE);
        reducePressed.a(20.0f);

        TextDrawable addNormal = new FontDrawable(context, FontDrawable.Icon.ICON_PLUS).a(context.getResources().getColor(R.color.font_icon_grey));
        addNormal.a(20.0f);

        TextDrawable addPressed = new FontDrawable(context, FontDrawable.Icon.ICON_PLUS);
        addPressed.a(20.0f);

        // StateListDrawable uses the first entry whose state matches, so the pressed icons
        // must be added before the grey default ones or they would never show.
        StateListDrawable reduceState = new StateListBuilder().addPressed(reducePressed).addDefault(reduceNormal).build();
        StateListDrawable addState = new StateListBuilder().addPressed(addPressed).addDefault(addNormal).build();

        reduceButton.setBackgroundDrawable(reduceState);
        addButton.setBackgroundDrawable(addState);

        String subName = typedArray.getString(3);
        // An empty or missing sub-name hides the view. setText still runs, with null in the
        // missing case.
        if (TextUtils.isEmpty(subName)) {
            subNameText.setVisibility(View.GONE);
        }
        subNameText.setText(subName);


        // Only the first true flag counts. For example, flags 0=false, 1=true, 2=true make only
        // the checkbox visible. With no flag set, the arrow is shown. Controls that are not chosen
        // keep their layout visibility.
        if (typedArray.getBoolean(0, false)) {
            buttonText.setVisibility(View.VISIBLE);
        } else if (typedArray.getBoolean(1, false)) {
            checkBox.setVisibility(View.VISIBLE);
        } else if (typedArray.getBoolean(2, false)) {
            container.setVisibility(View.VISIBLE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
        }

        // The TypedArray is recycled only after every index has been read; reading from it after
        // this line is not allowed.
        typedArray.recycle();

    }

    public void setButtonText(String text) {
        this.buttonText.setText(text);
    }

    /**
     * button的点击事件
     */
    public void setButtonOnclick(OnClickListener listener) {
        this.buttonText.setOnClickListener(listener);
    }

    /**
     * 是否能点击
     */
    public void setButtonStatus(boolean status) {
        // Only changes clickability. Android's setOnClickListener makes a view clickable again, so
        // calling setButtonOnclick after this with false turns clicks back on.
        this.buttonText.setClickable(status);
    }

    public void setCheckBoxStatus(boolean status) {
        this.checkBox.setChecked(status);
    }

    /**
     * 设置选中状态，不触发checkBox的监听
     */
    public void setCheckedWithoutTrigger(boolean isChecked) {
        // Detaching first stops setChecked from firing the listener.
        this.checkBox.setOnCheckedChangeListener(null);
        this.checkBox.setChecked(isChecked);
        // Reattaches the stored listener, or null if setCheckedChangeListener was never called.
        this.checkBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * checkBox的选中状态监听
     */
    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
        checkBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * 加、减按钮的点击事件
     */
    public void setSwitchListener(final SwitchListener listener) {
        // The listener is captured without a null check, so passing null makes either button throw
        // when clicked.
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddClick(v);
            }

        });

        reduceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReduceClick(v);
            }
        });
    }


    public void setTvDisplay(String display) {
        displayText.setText(display);
    }

    public interface SwitchListener {
        void onAddClick(View widget);

        void onReduceClick(View widget);
    }


    public Button getBtnAdd() {
        return addButton;
    }


    public Button getBtnReduce() {
        return reduceButton;
    }

    /**
     * Unlike applyAttributes, which can only hide the sub-name, this shows it again when the text
     * is non-empty.
     */
    public void setTvSubName(String tvSubName) {
        subNameText.setText(tvSubName);
        subNameText.setVisibility(TextUtils.isEmpty(tvSubName) ? View.GONE : View.VISIBLE);
    }
}
