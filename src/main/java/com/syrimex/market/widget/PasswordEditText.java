/*
 * A password field built from an inflated layout: an EditText plus a clear icon and a show/hide
 * eye icon. The hint is chosen by an XML attribute. Both icons appear only while the field has
 * focus and non-blank text. The eye toggles the EditText input type between hidden and visible
 * password. One InputWatcher handles both focus and text changes and calls updateVisibility, which
 * calls updatePadding. updateIcons reads the current input type and the two stored colors to style
 * the icons, so the colors must be set before it runs.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.syrimex.market.AppAttrs;
import com.syrimex.market.R;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DensityUtil;
import com.syrimex.market.util.KeyboardUtils;

public class PasswordEditText extends FrameLayout {
    /**
     * Read from styleable index 0. Values 1 to 4 pick the confirm, old, new and new-confirm hints,
     * and any other value picks the plain password hint.
     */
    private int hintType = 0;
    private EditText editText;
    private FontIconImageView clearIcon;
    private FontIconImageView showIcon;
    /**
     * iconColor is used for the clear icon and for the eye while the password is hidden.
     * checkedIconColor colors the eye while the password is visible.
     */
    private int iconColor;
    private int checkedIconColor;

    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read before inflating so hintType is already known when initViews chooses
        // the hint.
        readAttrs(context, attrs);
        initViews(context);
    }

    private void readAttrs(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.PasswordEditText);
        hintType = ta.getInt(0, hintType);
        ta.recycle();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_password_edit, this, true);
        // Both colors are set before updateIcons is first called, because it reads them.
        iconColor = context.getResources().getColor(R.color.font_icon_grey);
        checkedIconColor = SkinManager.getInstance(context).getPrimaryColor();

        editText = (EditText) findViewById(R.id.edit_passwordEdit_input);
        clearIcon = (FontIconImageView) findViewById(R.id.icon_passwordEdit_clean);
        showIcon = (FontIconImageView) findViewById(R.id.icon_passwordEdit_show);

        InputWatcher inputWatcher = new InputWatcher();
        editText.setOnFocusChangeListener(inputWatcher);
        editText.addTextChangedListener(inputWatcher);

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.createEventBuilder("account_manager").addParam("account_click_type", "clear_user_password").report(getContext());
                // Clearing the text fires the InputWatcher, which hides both icons because the
                // field is now blank.
                editText.setText("");
            }
        });

        showIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatFactory.createEventBuilder("account_manager").addParam("account_click_type", "show_user_password").report(getContext());
                // The check uses exact equality with class text plus visible password. Any other
                // input type counts as hidden, so the first tap always reveals the password. After
                // that, both branches set exact values, so the toggle alternates.
                if (editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Called right after setInputType so the eye icon and its color match the new
                // mode.
                updateIcons();
                KeyboardUtils.showKeyboard(editText);
            }
        });
        // Only the hint changes. setHint can replace it later without changing hintType.
        if (hintType == 1) {
            editText.setHint(R.string.edit_hint_password_confirm);
        } else if (hintType == 2) {
            editText.setHint(R.string.edit_hint_password_old);
        } else if (hintType == 3) {
            editText.setHint(R.string.edit_hint_password_new);
        } else if (hintType == 4) {
            editText.setHint(R.string.edit_hint_password_new_confirm);
        } else {
            editText.setHint(R.string.edit_hint_password);
        }
        updateVisibility();
        updateIcons();
        updatePadding();
    }

    /**
     * 绑定一个 View，该 view 的 backgroundColor 将根据 EditText 获取焦点情况进行相应的改变
     */
    public final void attachViewWithOffset(View view, int paddingLeft, int paddingRight) {
        AccountEditText.bindFocusColor(editText, view, paddingLeft, paddingRight);
    }

    /**
     * 绑定一个 View，该 view 的 backgroundColor 将根据 EditText 获取焦点情况进行相应的改变
     */
    public final void attachView(View view) {
        AccountEditText.bindDefaultFocusColor(editText, view);
    }

    private void updatePadding() {
        int paddingRight = 0;
        // updateVisibility only sets VISIBLE or INVISIBLE, so once it has run both checks pass.
        // That gives 30 + 30 = 60dp.
        if (clearIcon.getVisibility() != View.GONE) {
            paddingRight += DensityUtil.dpToPx(getContext(), 30);
        }
        if (showIcon.getVisibility() != View.GONE) {
            paddingRight += DensityUtil.dpToPx(getContext(), 30);
        }
        // The same amount goes on the left and the right, and top and bottom keep their current
        // values.
        editText.setPadding(paddingRight, editText.getPaddingTop(), paddingRight, editText.getPaddingBottom());
    }

    public void setEditTextColor(int color) {
        editText.setTextColor(color);
    }

    public void setEditHintTextColor(int color) {
        editText.setHintTextColor(color);
    }

    /**
     * The TextWatcher already reacts to the new text, and the extra updateVisibility call
     * recomputes the icons and padding straight away.
     */
    public void setText(CharSequence text) {
        editText.setText(text);
        updateVisibility();
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public Editable getText() {
        if (editText == null) {
            return null;
        }
        return editText.getText();
    }

    public void setText(int resId) {
        editText.setText(resId);
        updateVisibility();
    }

    /**
     * Both color setters call updateIcons again so the new color shows immediately, without
     * waiting for a focus or text change.
     */
    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
        updateIcons();
    }

    public void setCheckedIconColor(int checkedIconColor) {
        this.checkedIconColor = checkedIconColor;
        updateIcons();
    }

    private void updateIcons() {
        // The visible or hidden state is read from the input type each time, not kept in a field,
        // so it always matches the EditText.
        boolean passwordVisible = editText.getInputType() ==
                (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        showIcon.setIconColor(passwordVisible ? checkedIconColor : iconColor);
        showIcon.setIcon(passwordVisible ? FontDrawable.Icon.OPEN_EYE : FontDrawable.Icon.CLOSE_EYE);

        clearIcon.setIconColor(iconColor);
    }

    private void updateVisibility() {
        // The text is trimmed, so whitespace-only input such as "   " counts as blank and keeps
        // both icons hidden. Losing focus hides them even when the field has text.
        String text = editText.getText().toString();
        boolean haveFocus = editText.hasFocus();
        boolean hasText = !TextUtils.isEmpty(text.trim());

        clearIcon.setVisibility(hasText && haveFocus ? VISIBLE : INVISIBLE);
        showIcon.setVisibility(hasText && haveFocus ? VISIBLE : INVISIBLE);

        updatePadding();
    }

    /**
     * One instance serves as both the focus listener and the text watcher. Text edits and focus
     * changes both re-run updateVisibility.
     */
    final class InputWatcher implements TextWatcher, OnFocusChangeListener {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateVisibility();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onFocusChange(View v, boolean haveFocus) {
            updateVisibility();
        }
    }
}
