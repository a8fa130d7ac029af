/*
 * A popup offering two search types, 1 for the app row and 2 for the app set row, that reports the
 * tapped type to typeListener and then closes. The content is inflated and measured without
 * limits, and the window is sized to that measurement so it is exactly as large as its content.
 * Selection is shown only through selectType; tapping a row does not change it.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.skin.SkinDrawables;

public final class SearchTypePopupWindow extends PopupWindow implements View.OnClickListener {
    public Context context;
    public OnTypeSelectedListener typeListener;
    /**
     * 1 marks the app row as selected and 2 the app set row; the constructor applies this starting
     * value.
     */
    private int selectedType = 1;
    private TextView appTextView;
    private TextView appSetTextView;

    public SearchTypePopupWindow(Context context) {
        super(context);
        this.context = context;
        ViewGroup inflate = (ViewGroup) LayoutInflater.from(this.context)
                .inflate(R.layout.popup_search_type_select, null, false);
        this.appTextView = (TextView) inflate.findViewById(R.id.text_search_type_PopupWindow_app);
        this.appSetTextView = (TextView) inflate.findViewById(R.id.text_search_type_PopupWindow_appSet);

        this.appTextView.setTextColor(SkinDrawables.createChildMenuColors(this.context));
        this.appSetTextView.setTextColor(SkinDrawables.createChildMenuColors(this.context));
        // Both specs are UNSPECIFIED so the layout takes its natural size, which setWidth and
        // setHeight then copy.
        inflate.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setContentView(inflate);
        // Sets a fully transparent background drawable, so only the content's own drawing shows.
        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(inflate.getMeasuredWidth());
        setHeight(inflate.getMeasuredHeight());
        this.selectType(this.selectedType);
        this.appTextView.setOnClickListener(this);
        this.appSetTextView.setOnClickListener(this);
        // Focusable together with outside touchable, so a touch outside the window dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
    }

    /**
     * A value other than 1 or 2 is stored but leaves both rows' selection unchanged.
     */
    public final void selectType(int n) {
        this.selectedType = n;
        if (this.selectedType == 1) {
            this.appTextView.setSelected(true);
            this.appSetTextView.setSelected(false);
            return;
        }
        if (this.selectedType == 2) {
            this.appSetTextView.setSelected(true);
            this.appTextView.setSelected(false);
        }
    }

    @Override
    public final void onClick(View view) {
        // With no listener set, a tap does nothing, not even closing the window.
        if (this.typeListener != null) {
            switch (view.getId()) {
                case R.id.text_search_type_PopupWindow_app: {
                    this.typeListener.onTypeSelected(1);
                    break;
                }
                case R.id.text_search_type_PopupWindow_appSet: {
                    this.typeListener.onTypeSelected(2);
                    break;
                }
                default: {
                    break;
                }
            }
            // Once a listener exists, any click closes the window, even one from a view other than
            // the two rows.
            this.dismiss();
        }
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(int n);
    }

}
