/*
 * A compound account field made of an AutoCompleteTextView, a clear icon and a history-expand
 * icon, all inflated from one layout. The input type selects the keyboard, hint and length limit:
 * 1 is phone, 2 is email, and any other value is plain text. Each text or focus change re-runs
 * updateClearAndSuggestions, which shows or hides the clear icon and builds email-suffix
 * suggestions. A caller-supplied history adapter is shown in a dropdown popup when the expand icon
 * is tapped. Static helpers tie a view's background colour to an EditText's focus state.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.syrimex.market.AppAttrs;
import com.syrimex.market.R;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号输入框，支持清除输入、历史记录下拉和邮箱后缀补全
 */
public class AccountEditText extends FrameLayout {
    /**
     * The default of 3 falls into the plain-text branch of setType and updateHint. Attribute index
     * 0 can override it.
     */
    private int inputType = 3;
    private AutoCompleteTextView inputView;
    private FontIconImageView clearIcon, extendIcon;
    /**
     * Holds the open history popup, or null. The popup's dismiss listener clears it, so
     * dismissPopup does nothing while no popup is showing.
     */
    PopupWindow popupWindow;
    private int iconColor;
    private BaseAdapter historyAdapter;
    private boolean newPhone;

    public AccountEditText(Context context) {
        super(context);
        init(context, null);
    }

    public AccountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The previous focus listener is captured and still called first, so any existing listener
     * keeps working. Each call wraps whatever listener is installed at that moment, and the colour
     * is applied once immediately for the current focus state.
     */
    public static void bindFocusColor(final EditText editText, final View target, final int unfocusedColor, final int focusedColor) {
        final OnFocusChangeListener previousListener = editText.getOnFocusChangeListener();
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (previousListener != null) {
                    previousListener.onFocusChange(view, hasFocus);
                }
                target.setBackgroundColor(hasFocus ? focusedColor : unfocusedColor);
            }
        });
        target.setBackgroundColor(editText.isFocused() ? focusedColor : unfocusedColor);
    }

    /**
     * The unfocused colour is the divider colour and the focused colour is the skin's primary
     * colour.
     */
    public static void bindDefaultFocusColor(EditText editText, View target) {
        int primaryColor = SkinManager.getSkin(editText.getContext()).getPrimaryColor();
        bindFocusColor(editText, target, editText.getResources().getColor(R.color.divider_list), primaryColor);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        initViews(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Views created in code keep the default type 3.
        if (attrs == null)
            return;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppAttrs.StyleableAttrs.AccountEditText);

        inputType = typedArray.getInt(0, inputType);

        typedArray.recycle();
    }

    private void initViews(Context context) {
        // Passing true for attachToRoot makes the inflated views children of this FrameLayout,
        // which the findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.view_account_edit, this, true);
        iconColor = context.getResources().getColor(R.color.font_icon_grey);

        inputView = (AutoCompleteTextView) findViewById(R.id.autoComplete_accountEdit_input);
        clearIcon = (FontIconImageView) findViewById(R.id.icon_accountEdit_clean);
        extendIcon = (FontIconImageView) findViewById(R.id.icon_accountEdit_extend);

        AccountTextWatcher accountTextWatcher = new AccountTextWatcher();
        inputView.addTextChangedListener(accountTextWatcher);
        inputView.setOnFocusChangeListener(accountTextWatcher);

        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Setting empty text fires the watcher, which hides the clear icon again.
                inputView.setText("");
                StatFactory.createEventBuilder("account_manager")
                        .addParam("account_click_type", "clear_username")
                        .send(getContext());
            }
        });

        extendIcon.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The popup opens only when the adapter has rows. setHistoryAdapter keeps the icon
                // GONE in every other case.
                if (historyAdapter != null && historyAdapter.getCount() > 0) {
                    ListView listView = new ListView(getContext());
                    listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    listView.setAdapter(historyAdapter);

                    // The popup is as wide as the input so the list lines up under it. It is
                    // stored in the field only after its dismiss listener is set.
                    PopupWindow popupWindow = new PopupWindow();
                    popupWindow.setWidth(inputView.getWidth());
                    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                    popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.drawable.spinner_dropdown_background));
                    popupWindow.setFocusable(true);
                    popupWindow.setContentView(listView);
                    popupWindow.showAsDropDown(inputView);

                    // The arrow points up while the list is open, and the dismiss listener turns
                    // it back down.
                    extendIcon.setIcon(FontDrawable.Icon.DIRECTION_UP);

                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public final void onDismiss() {
                            AccountEditText.this.popupWindow = null;
                            extendIcon.setIcon(FontDrawable.Icon.DIRECTION_DOWN);
                        }
                    });
                    AccountEditText.this.popupWindow = popupWindow;
                }
            }
        });

        // The clear icon state and colours are set first. setType then applies the hint and
        // keyboard, and passing a null adapter hides the expand icon until a caller supplies
        // history.
        updateClearAndSuggestions();
        updateIconColors();
        setType(inputType);
        setHistoryAdapter(null);

        updatePadding();
    }

    public void setType(int type) {
        this.inputType = type;
        updateHint();
        // Type 2 gives an email keyboard, type 1 a phone keypad, and anything else plain text.
        if (type == 2) {
            inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (type == 1) {
            inputView.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            inputView.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        if (type == 1) {
            // Phone input is limited to 11 characters. Other types install an empty filter array,
            // removing any earlier limit.
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        } else {
            inputView.setFilters(new InputFilter[]{});
        }
    }

    /**
     * This affects only the hint, and only while the type is 1.
     */
    public void setNewPhone(boolean newPhone) {
        this.newPhone = newPhone;
        updateHint();
    }

    private void updateHint() {
        if (inputType == 2) {
            inputView.setHint(R.string.edit_hint_email);
        } else if (inputType == 1) {
            inputView.setHint(newPhone ? R.string.edit_hint_new_phone : R.string.edit_hint_phone);
        } else {
            inputView.setHint(R.string.edit_hint_account);
        }
    }

    public void setHistoryAdapter(BaseAdapter adapter) {
        this.historyAdapter = adapter;

        // Replacing the adapter also closes a popup that may still be showing the old one.
        if (adapter != null && adapter.getCount() > 0) {
            extendIcon.setVisibility(View.VISIBLE);
        } else {
            extendIcon.setVisibility(View.GONE);
        }

        dismissPopup();
        updatePadding();
    }

    public void setText(CharSequence charSequence) {
        inputView.setText(charSequence);
        updateClearAndSuggestions();
    }

    public Editable getText() {
        // The input is null only before initViews has run.
        return inputView == null ? null : inputView.getText();
    }

    public void setText(int resId) {
        inputView.setText(resId);
        updateClearAndSuggestions();
    }

    public final void requestInputFocus() {
        inputView.requestFocus();
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
        updateIconColors();
    }

    public void setEditTextColor(int color) {
        inputView.setTextColor(color);
    }

    public void setEditHintTextColor(int color) {
        inputView.setHintTextColor(color);
    }

    private void updateIconColors() {
        extendIcon.setIconColor(iconColor);
        clearIcon.setIconColor(iconColor);
    }

    /**
     * Each icon that is not GONE adds 30 dp to both sides, so the text stays centred. The clear
     * icon only switches between VISIBLE and INVISIBLE, so it always reserves its 30 dp, and a
     * shown history icon adds another 30 dp for 60 dp per side.
     */
    private void updatePadding() {
        int padding = 0;
        if (clearIcon.getVisibility() != GONE) {
            padding += DensityUtil.dpToPx(getContext(), 30);
        }
        if (extendIcon.getVisibility() != GONE) {
            padding += DensityUtil.dpToPx(getContext(), 30);
        }

        inputView.setPadding(
                padding,
                inputView.getPaddingTop(),
                padding,
                inputView.getPaddingBottom());
    }

    private void updateClearAndSuggestions() {
        boolean inputHasFocus = inputView.hasFocus();
        String text = inputView.getText().toString().trim();
        boolean hasInput = !TextUtils.isEmpty(text);
        // The clear icon needs both trimmed, non-empty text and focus.
        clearIcon.setVisibility(hasInput && inputHasFocus ? VISIBLE : INVISIBLE);

        updatePadding();

        if (hasInput) {
            Context context = inputView.getContext();
            int atIndex = TextUtils.indexOf(text, '@');
            // Without an '@', or with one as the first character, suggestions are removed.
            if (atIndex <= 0) {
                inputView.setAdapter(null);
            } else {
                // For example, "bob@" gets every entry of R.array.email appended to it. Once more
                // characters follow the '@', the list built for "bob@" stays attached, and
                // AutoCompleteTextView filters it against the typed text.
                if (atIndex == text.length() - 1) {
                    List<String> emailList = new ArrayList<String>();
                    String[] autoCompletes = context.getResources().getStringArray(R.array.email);
                    for (String autoComplete : autoCompletes) {
                        String newValue = text + autoComplete;
                        emailList.add(newValue);
                    }
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.list_item_simple_dropdown_1line, emailList);
                    inputView.setAdapter(arrayAdapter);
                }
            }
        }
    }

    public final void bindInputFocusColor(View target, int unfocusedColor, int focusedColor) {
        bindFocusColor(inputView, target, unfocusedColor, focusedColor);
    }

    public final void bindInputFocusColor(View target) {
        bindDefaultFocusColor(inputView, target);
    }

    public final void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * A single object serves as both the text watcher and the focus listener, so typing and focus
     * changes share one refresh path. bindInputFocusColor wraps this listener rather than
     * replacing it.
     */
    final class AccountTextWatcher implements TextWatcher, OnFocusChangeListener {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            updateClearAndSuggestions();
        }

        @Override
        public final void afterTextChanged(Editable editable) {
        }

        @Override
        public final void onFocusChange(View view, boolean hasFocus) {
            updateClearAndSuggestions();
        }
    }
}
