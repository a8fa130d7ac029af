/*
 * Shows a result count and a collapsible panel of four radio groups: app type, official, language
 * and ads. Each group's choice is an int index held in a public field. A click on an option sets
 * its group's index, re-checks the buttons through applyFilters and reports all four indexes to
 * the InsetsListener. Changes in checked state repaint each button, using the skin's primary
 * colour as the checked background. applyFilters can also be called from outside to restore a
 * state, and then the listener is not notified.
 */
package com.syrimex.market.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.skin.SkinManager;
import com.syrimex.market.util.InsetsListener;

public class SearchFilterBar extends LinearLayout {

	public View rootView;
	public TextView resultCount;
	public View filterClickArea;
	public ImageView filterIcon;
	public View filterExpandPanel;
	/**
	 * These type constants are instance fields, not static. The values 0 to 3 are compared with
	 * typeIndex, while the official group uses the literals 0 and 1.
	 */
	public final int typeDefText = 0;
	public final int typeDefSoftware = 1;
	public final int typeDefGame = 2;
	public final int typeDefSupplement = 3;

	public RadioButton typeDefault;
	public RadioButton typeSoftware;
	public RadioButton typeGame;
	public RadioButton typeSupplement;

	public RadioButton officialDefault;
	public RadioButton officialTrue;

	public static final int LANGUAGE_DEFAULT = 0;
	public static final int LANGUAGE_CHINESE = 1;
	public static final int LANGUAGE_OTHER = 2;

	public RadioButton languageDefault;
	public RadioButton languageChinese;
	public RadioButton languageOther;

	public static final int AD_DEFAULT = 0;
	public static final int AD_NONE = 1;
	public static final int AD_NO_NOTIFICATION = 2;

	public RadioButton adDefault;
	public RadioButton adNone;
	public RadioButton adNoNotification;

	/**
	 * All four indexes start at 0, each group's default value.
	 */
	public int typeIndex = 0;
	public int officialIndex = 0;
	public int languageIndex = 0;
	public int adIndex = 0;

	/**
	 * This flag mirrors the panel's visibility and changes only when the panel exists.
	 */
	public boolean filterPanelExpanded = false;
	/** The unchecked buttons' word colours, as the theme gives them. */
	private ColorStateList uncheckedTextColors;

	/**
	 * filterListener is null until set, and onClick calls it without a check.
	 * setSearchFilterListener must therefore run before the user can pick a different option.
	 */
	private InsetsListener filterListener = null;

	public SearchFilterBar(Context context) {
		super(context);
		initView(context);
	}

	public SearchFilterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setSearchFilterListener(InsetsListener searchFilterListener) {
		this.filterListener = searchFilterListener;
	}

	private void initView(final Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.widget_search_filter_bar, this,
				true);
		resultCount = (TextView) rootView.findViewById(R.id.search_result_count);
		filterClickArea = rootView.findViewById(R.id.filter_click_area);
		// Each tap on the area toggles the panel between shown and hidden.
		filterClickArea.setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View v) {
				setFilterPanelExpanded(!filterPanelExpanded);
			}
		});
		filterExpandPanel = rootView.findViewById(R.id.filter_expand_panel);
		filterIcon = (ImageView) rootView.findViewById(R.id.search_text_filiter);
		filterIcon.setImageDrawable(new FontDrawable(context, FontDrawable.Icon.FILTER)
				.setTextColor(SkinManager.getInstance(context).getPrimaryColor()));
		FilterSelectionListener filterSelectionListener = new FilterSelectionListener();
		typeDefault = (RadioButton) rootView.findViewById(R.id.type_default);
		// These colours are read before any checked-state repaint. They are then reused to restore
		// every unchecked button in every group.
		uncheckedTextColors = typeDefault.getTextColors();
		typeDefault.setOnCheckedChangeListener(filterSelectionListener);
		typeDefault.setOnClickListener(filterSelectionListener);
		typeSoftware = (RadioButton) rootView.findViewById(R.id.type_sofeware);
		typeSoftware.setOnCheckedChangeListener(filterSelectionListener);
		typeSoftware.setOnClickListener(filterSelectionListener);
		typeGame = (RadioButton) rootView.findViewById(R.id.type_game);
		typeGame.setOnClickListener(filterSelectionListener);
		typeGame.setOnCheckedChangeListener(filterSelectionListener);
		typeSupplement = (RadioButton) rootView.findViewById(R.id.type_supplement);
		typeSupplement.setOnClickListener(filterSelectionListener);
		typeSupplement.setOnCheckedChangeListener(filterSelectionListener);
		officialDefault = (RadioButton) rootView.findViewById(R.id.official_default);
		officialDefault.setOnClickListener(filterSelectionListener);
		officialDefault.setOnCheckedChangeListener(filterSelectionListener);
		officialTrue = (RadioButton) rootView.findViewById(R.id.official_true);
		officialTrue.setOnClickListener(filterSelectionListener);
		officialTrue.setOnCheckedChangeListener(filterSelectionListener);
		languageDefault = (RadioButton) rootView.findViewById(R.id.language_default);
		languageDefault.setOnClickListener(filterSelectionListener);
		languageDefault.setOnCheckedChangeListener(filterSelectionListener);
		languageChinese = (RadioButton) rootView.findViewById(R.id.language_chinese);
		languageChinese.setOnClickListener(filterSelectionListener);
		languageChinese.setOnCheckedChangeListener(filterSelectionListener);
		languageOther = (RadioButton) rootView.findViewById(R.id.language_other);
		languageOther.setOnClickListener(filterSelectionListener);
		languageOther.setOnCheckedChangeListener(filterSelectionListener);
		adDefault = (RadioButton) rootView.findViewById(R.id.ad_default);
		adDefault.setOnClickListener(filterSelectionListener);
		adDefault.setOnCheckedChangeListener(filterSelectionListener);
		adNone = (RadioButton) rootView.findViewById(R.id.ad_none);
		adNone.setOnClickListener(filterSelectionListener);
		adNone.setOnCheckedChangeListener(filterSelectionListener);
		adNoNotification = (RadioButton) rootView.findViewById(R.id.ad_no_notification);
		adNoNotification.setOnClickListener(filterSelectionListener);
		adNoNotification.setOnCheckedChangeListener(filterSelectionListener);

		// The panel starts collapsed.
		setFilterPanelExpanded(false);
	}

	public void setFilterPanelExpanded(boolean filterPanelExpanded) {
		// If the panel is missing, neither its visibility nor the flag changes.
		if (filterExpandPanel != null) {
			filterExpandPanel.setVisibility(filterPanelExpanded ? View.VISIBLE : View.GONE);
			this.filterPanelExpanded = filterPanelExpanded;
		}
	}

	/**
	 * Stores the indexes, then checks the button matching each one. For example, (2, 0, 1, 0)
	 * checks typeGame, officialDefault, languageChinese and adDefault. An out-of-range value is
	 * stored but checks nothing. setChecked triggers onCheckedChanged, which repaints the button,
	 * but not onClick, so no listener is notified.
	 */
	public final void applyFilters(int typeIndex, int officialIndex, int languageIndex,
			int adNotification) {
		this.typeIndex = typeIndex;
		this.officialIndex = officialIndex;
		this.languageIndex = languageIndex;
		this.adIndex = adNotification;

		// These are separate ifs, not else-ifs, but each index matches at most one of them.
		if (this.typeIndex == typeDefText) {
			typeDefault.setChecked(true);
		}
		if (this.typeIndex == typeDefSoftware) {
			typeSoftware.setChecked(true);
		}
		if (this.typeIndex == typeDefGame) {
			typeGame.setChecked(true);
		}
		if (this.typeIndex == typeDefSupplement) {
			typeSupplement.setChecked(true);
		}

		if (this.officialIndex == 0) {
			officialDefault.setChecked(true);
		}
		if (this.officialIndex == 1) {
			officialTrue.setChecked(true);
		}

		if (this.languageIndex == LANGUAGE_DEFAULT) {
			languageDefault.setChecked(true);
		}
		if (this.languageIndex == LANGUAGE_CHINESE) {
			languageChinese.setChecked(true);
		}
		if (this.languageIndex == LANGUAGE_OTHER) {
			languageOther.setChecked(true);
		}

		if (this.adIndex == AD_DEFAULT) {
			adDefault.setChecked(true);
		}
		if (this.adIndex == AD_NONE) {
			adNone.setChecked(true);
		}
		if (this.adIndex == AD_NO_NOTIFICATION) {
			adNoNotification.setChecked(true);
		}
	}

	/**
	 * onClick updates the indexes and notifies; onCheckedChanged only repaints the buttons. Every
	 * button is registered for both in initView.
	 */
	final class FilterSelectionListener implements View.OnClickListener,
			CompoundButton.OnCheckedChangeListener {
		@Override
		public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// The skin is looked up on each check, so the current primary colour is used.
				int primary = SkinManager.getInstance(buttonView.getContext()).getPrimaryColor();
				buttonView.setBackgroundColor(primary);
				// The word takes the ink that reads on the skin's colour: black on a light one.
				buttonView.setTextColor(ColorUtils.calculateLuminance(primary) > 0.18 ? Color.BLACK : Color.WHITE);
			} else {
				buttonView.setBackgroundColor(Color.TRANSPARENT);
				// Unchecked buttons go back to a transparent background and the theme's text
				// colours taken in initView.
				buttonView.setTextColor(uncheckedTextColors);
			}
		}

		@Override
		public final void onClick(View view) {
			// Clicking the option already selected returns early: applyFilters does not run and
			// the listener is not notified. An id not in the switch still falls through to apply
			// and report the unchanged indexes.
			int i = view.getId();
			switch (i) {
				case R.id.type_default:
					if (typeIndex == typeDefText) {
						return;
					}
					typeIndex = typeDefText;
					break;

				case R.id.type_sofeware:
					if (typeIndex == typeDefSoftware) {
						return;
					}
					typeIndex = typeDefSoftware;
					break;

				case R.id.type_game:
					if (typeIndex == typeDefGame) {
						return;
					}
					typeIndex = typeDefGame;
					break;

				case R.id.type_supplement:
					if (typeIndex == typeDefSupplement) {
						return;
					}
					typeIndex = typeDefSupplement;
					break;

				// The official group has only the values 0 and 1, written as literals.
				case R.id.official_default:
					if (officialIndex == 0) {
						return;
					}

					officialIndex = 0;
					break;

				case R.id.official_true:
					if (officialIndex == 1) {
						return;
					}

					officialIndex = 1;
					break;

				case R.id.language_default:
					if (languageIndex == LANGUAGE_DEFAULT) {
						return;
					}

					languageIndex = LANGUAGE_DEFAULT;
					break;

				case R.id.language_chinese:
					if (languageIndex == LANGUAGE_CHINESE) {
						return;
					}
					languageIndex = LANGUAGE_CHINESE;
					break;

				case R.id.language_other:
					if (languageIndex == LANGUAGE_OTHER) {
						return;
					}
					languageIndex = LANGUAGE_OTHER;
					break;

				case R.id.ad_default:
					if (adIndex == AD_DEFAULT) {
						return;
					}
					adIndex = AD_DEFAULT;
					break;

				case R.id.ad_no_notification:
					if (adIndex == AD_NO_NOTIFICATION) {
						return;
					}
					adIndex = AD_NO_NOTIFICATION;
					break;

				case R.id.ad_none:
					if (adIndex == AD_NONE) {
						return;
					}
					adIndex = AD_NONE;
					break;
			}

			// The click has already checked the tapped button. applyFilters re-syncs every group
			// with the indexes before the new state is reported.
			applyFilters(typeIndex, officialIndex, languageIndex, adIndex);
			// All four indexes are reported together, not only the group that changed.
			filterListener.onInsetsChanged(typeIndex, officialIndex, languageIndex, adIndex);
		}
	}
}
