/*
 * Builds a search field from an inflated EditText and clear button. Each distinct text change goes
 * to a QueryTextListener, and a query is submitted from the keyboard action or from
 * DebouncedClickListener. A submission hides the keyboard, passes the text if it has
 * non-whitespace content (untrimmed), or the hint when empty searches are allowed, to
 * onQuerySubmit, then clears focus. The clear button follows the text's emptiness only while
 * clickToClear is set. The static clickEnabled flag is shared with DebouncedClickListener across
 * all instances.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.log.StatFactory;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.KeyboardUtils;

public class SearchBarView extends LinearLayout implements View.OnClickListener {

	public ImageButton clearButton;
	public EditText editText;
	public boolean clickToClear = false;
	private QueryTextListener queryListener;
	private CharSequence lastText;
	private CharSequence queryHint;
	private boolean canSearchWithEmpty = false;

	public SearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SearchBarView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// The layout is attached to this view, so findViewById below finds its children.
		LayoutInflater.from(context).inflate(R.layout.widget_search_bar_view, this, true);
		editText = (EditText) findViewById(R.id.search_text);
		clearButton = (ImageButton) findViewById(R.id.search_action_btn);
		editText.setHintTextColor(SkinManager.getInstance(context)
				.getSearchToolbarHintColor(context));
		editText.setTextColor(SkinManager.getInstance(context)
				.getSearchToolbarIconColor(context));
		TextDrawable clearDrawable = new FontDrawable(context, FontDrawable.Icon.CANCEL_SMALL)
				.setTextColor(SkinManager.getInstance(context)
						.getSearchToolbarIconColor(context));
		clearDrawable.setTextSize(20.0F);
		clearButton.setImageDrawable(clearDrawable);
		clearButton.setOnClickListener(this);
		editText.addTextChangedListener(textWatcher);
		editText.setOnEditorActionListener(editorActionListener);
		// With no hint set yet, this gives the field a single-space hint.
		updateHint((String) null);
	}

	public void setOnQueryTextListener(QueryTextListener queryTextListener) {
		queryListener = queryTextListener;
	}

	public String getCurrentText() {
		return editText.getText().toString().trim();
	}

	public void setCanSearchHint(boolean canSearchHint) {
		canSearchWithEmpty = canSearchHint;
	}

	/**
	 * setText runs the TextWatcher, so onQueryChange fires before any submission. A
	 * whitespace-only text passes the isEmpty check but is then ignored by submitQuery unless
	 * empty searching is on.
	 */
	public final void setQueryText(CharSequence text, boolean submit) {
		editText.setText(text);
		if (text != null) {
			editText.setSelection(editText.length());
		}

		if (submit && !TextUtils.isEmpty(text)) {
			submitQuery();
		}
	}

	public void setQueryHint(CharSequence hint) {
		queryHint = hint;
		updateHint((String) null);
	}

	/**
	 * Only null or empty text sets the hint, always prefixed with a space. Non-empty text leaves
	 * the hint as it is.
	 */
	private void updateHint(String text) {
		if (text == null || text.length() <= 0) {
			if (queryHint != null) {
				editText.setHint(" " + queryHint);
			} else {
				editText.setHint(" ");
			}
		}
	}

	public final void submitQuery() {
		CharSequence queryText = editText.getText();
		// With no listener attached, nothing happens and the keyboard stays open.
		if (queryText != null && TextUtils.getTrimmedLength(queryText) > 0) {
			if (queryListener != null) {
				setImeVisibility(false);
				queryListener.onQuerySubmit(queryText.toString());
				clearFocus();
			}
		} else if (canSearchWithEmpty && queryListener != null) {
			setImeVisibility(false);
			queryListener.onQuerySubmit(queryHint.toString());
			clearFocus();
		}
	}

	public interface QueryTextListener {
		boolean onQueryChange(String newText);

		boolean onQuerySubmit(String query);
	}

	//防止重复点击
	static boolean clickEnabled = true;

	@Override
	public void clearFocus() {
		// The keyboard is hidden before focus leaves, while editText still holds it.
		setImeVisibility(false);
		super.clearFocus();
		editText.clearFocus();
	}

	private void setImeVisibility(final boolean visible) {
		if (visible) {
			post(showImeRunnable);
		} else {
			// Removing a pending show first stops it from reopening the keyboard right after it is
			// hidden.
			removeCallbacks(showImeRunnable);
			KeyboardUtils.hideKeyboard(editText);
		}
	}

	public Runnable showImeRunnable = new Runnable() {
		public void run() {
			KeyboardUtils.setKeyboardVisible(editText, true);
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public final void beforeTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public final void onTextChanged(CharSequence s, int start, int before, int count) {
			if (clickToClear) {
				if ("".equals(s.toString().trim())) {
					if (clearButton.getVisibility() != View.GONE) {
						clearButton.setVisibility(View.GONE);
					}
				} else {
					if (clearButton.getVisibility() != View.VISIBLE) {
						clearButton.setVisibility(View.VISIBLE);
					}
				}
			}
			// lastText starts null, so the first change always notifies. Setting the same text
			// again does not notify. onQueryChange's return value is ignored.
			if (queryListener != null && !TextUtils.equals(s, lastText)) {
				queryListener.onQueryChange(s.toString());
			}
			lastText = s.toString();
			updateHint(s.toString());
		}

		@Override
		public final void afterTextChanged(Editable s) {
		}
	};

	private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// A hardware Enter sends both down and up events. Only the down event, or a null event
			// as with IME actions, reports and submits. Other events are still consumed.
			if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
			// The click is reported before submitQuery, even when submitQuery then does nothing.
			StatFactory.createEventBuilderWithParam(
					"search_button_click", "search_click_type", "search_softinput_button")
					.report(v.getContext());
			submitQuery();
			return true;
		}
	};

	@Override
	public void onClick(View v) {
		if (v == clearButton && clickToClear) {
			// Clearing the text runs the TextWatcher, which hides the clear button.
			editText.setText(null);
		}
	}

	public EditText getEditor() {
		return editText;
	}
}
