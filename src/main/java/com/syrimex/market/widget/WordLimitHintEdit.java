/*
 * Compound input view that inflates an edit field and a hint label into itself, configures the
 * field from XML attributes, and watches its own text. Input past the maximum length is not cut
 * off. Instead, each text change shows the hint label with the count of excess characters, or
 * hides the label when the text fits. Callers read the text, and check whether it fits, through
 * isWithinLimit.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.AppAttrs;
import com.syrimex.market.R;
import com.syrimex.market.util.DensityUtil;

public class WordLimitHintEdit extends LinearLayout implements TextWatcher {
    private EditText editText;
    private TextView hintView;

    /**
     * Without an XML limit this stays at Integer.MAX_VALUE, so the hint never appears.
     */
    private int maxLength = Integer.MAX_VALUE;

    private WordChangeListener wordChangeListener;
    private Drawable backgroundDrawable;
    private int editHeight;
    private String initialText;
    private String hintText;
    private boolean singleLine;
    private int textSize;

    public WordLimitHintEdit(Context context) {
        super(context);
        init(context, null);
    }

    public WordLimitHintEdit(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        View view=inflate(getContext(), R.layout.widget_word_limit_edit,this);
        editText=(EditText)view.findViewById(R.id.edittext_wordLimitEdit_edit);
        hintView=(TextView)view.findViewById(R.id.textview_wordLimitEdit_hint);
        editText.addTextChangedListener(this);
        if (attributeSet != null){
            // Values are read by index into the styleable array: 0 background, 1 field height, 2
            // single line, 3 text size, 4 hint, 5 max length, 6 initial text.
            TypedArray typedArray=context.obtainStyledAttributes(attributeSet, AppAttrs.StyleableAttrs.WordLimitHintEdit);
            maxLength = typedArray.getInt(5, Integer.MAX_VALUE);
            initialText = typedArray.getString(6);
            hintText = typedArray.getString(4);
            backgroundDrawable = typedArray.getDrawable(0);
            editHeight = typedArray.getDimensionPixelSize(1, DensityUtil.dpToPx(getContext(),30));
            singleLine = typedArray.getBoolean(2, true);
            textSize=typedArray.getDimensionPixelSize(3,DensityUtil.dpToPx(getContext(),12));

            editText.setHint(hintText);
            // maxLength is read before this setText, so the text watcher already knows the limit
            // and shows the hint if the initial text exceeds it.
            editText.setText(initialText);
            editText.setSingleLine(singleLine);
            // A single-line field centers its text vertically, and a multi-line field starts at
            // the top.
            editText.setGravity(singleLine?Gravity.CENTER_VERTICAL:Gravity.TOP);
            // The size is passed in pixel units because getDimensionPixelSize already converted
            // it, so it is not scaled a second time.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            editText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,editHeight));

            if (backgroundDrawable != null) {
                editText.setBackgroundDrawable(backgroundDrawable);
            }

            typedArray.recycle();
        }
    }

    /**
     * Empty text has length 0 and fits any non-negative limit; false comes back only when no text
     * is available.
     */
    public final boolean isWithinLimit(){
        if (editText != null && editText.getText() != null) {
            return editText.getText().toString().length() <= maxLength;
        }

        return false;
    }

    /**
     * The hint is not refreshed here; the new limit takes effect on the next text change.
     */
    public void setMaxLength(int maxLength){
        this.maxLength = maxLength;
    }

    public int getMaxLength(){
        return this.maxLength;
    }

    public String getText(){
        if (editText != null && editText.getText() != null) {
            return editText.getText().toString();
        }

        return "";
    }

    public void setText(String text){
        editText.setText(text);
    }

    public void setWordChangeListener(WordChangeListener wordChangeListener){
        this.wordChangeListener = wordChangeListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // With maxLength 10 and 13 characters, the hint is formatted with 3; at exactly 10
        // characters it hides.
        if (s != null && s.length() > maxLength) {
            hintView.setText(getContext().getString(R.string.text_wordLimitHintEdit_hint, s.length() - maxLength));
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }

        if (wordChangeListener != null) {
            s.length();
        }
    }

    public interface WordChangeListener{
    }
}
