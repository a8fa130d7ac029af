/*
 * Renders the search-result filter row for a SearchFilter item and relays the user's filter
 * choices outward. onFindViews looks up the filter bar, the result count view and twelve radio
 * buttons in four groups (type, official, language, ad) and hides the bar; onConfigViews shows it
 * and installs a bar listener. That listener forwards each choice to the outer filterListener,
 * toggles the bar's panel and applies the choice to the bar. onSetData writes the item's title
 * into the count view, applies its four filter values to the bar and checks the matching radio in
 * each group.
 */
package com.syrimex.market.adapter.itemfactory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrimex.market.R;
import com.syrimex.market.model.SearchFilter;
import com.syrimex.market.util.InsetsListener;
import com.syrimex.market.widget.SearchFilterBar;

/**
 * 搜索结果过滤条
 */
public final class SearchFilterItemFactory extends me.evdanor.adapter.ListItemFactory {
    /**
     * Receives every filter change before the bar updates itself; the bar listener calls it with
     * no null check, so it must be non-null.
     */
    InsetsListener filterListener;

    public SearchFilterItemFactory(InsetsListener filterListener) {
        this.filterListener = filterListener;
    }

    @Override
    public final boolean accepts(Object data) {
        // Matches by type alone, so any SearchFilter instance gets this row.
        return data instanceof SearchFilter;
    }

    @Override
    public final me.evdanor.adapter.ListItemHolder createHolder(ViewGroup parent) {
        return new SearchFilterHolder(parent);
    }

    /**
     * Holds the bar and the radios; panelExpanded mirrors the state last pushed to the bar.
     */
    public final class SearchFilterHolder extends me.evdanor.adapter.ListItemHolder {
        SearchFilterBar filterBar;

        private TextView resultCountView;

        private RadioButton typeAllRadio;

        private RadioButton typeSoftwareRadio;

        private RadioButton typeGameRadio;

        private RadioButton typeSupplementRadio;

        private RadioButton officialDefaultRadio;

        private RadioButton officialTrueRadio;

        private RadioButton languageDefaultRadio;

        private RadioButton languageChineseRadio;

        private RadioButton languageOtherRadio;

        private RadioButton adDefaultRadio;

        private RadioButton adNoneRadio;

        private RadioButton adNoNotificationRadio;

        //过滤面板是否展开
        boolean panelExpanded = false;

        public SearchFilterHolder(ViewGroup parent) {
            super(R.layout.list_item_search_filter, parent);
        }

        @Override
        public final void onFindViews() {
            filterBar = (SearchFilterBar) findViewById(R.id.bar_search_filter);
            // The bar starts hidden and is made visible only in onConfigViews(Context).
            filterBar.setVisibility(View.GONE);
            resultCountView = (TextView) findViewById(R.id.search_result_count);
            typeAllRadio = (RadioButton) findViewById(R.id.type_default);
            typeSoftwareRadio = (RadioButton) findViewById(R.id.type_sofeware);
            typeGameRadio = (RadioButton) findViewById(R.id.type_game);
            typeSupplementRadio = (RadioButton) findViewById(R.id.type_supplement);
            officialDefaultRadio = (RadioButton) findViewById(R.id.official_default);
            officialTrueRadio = (RadioButton) findViewById(R.id.official_true);
            languageDefaultRadio = (RadioButton) findViewById(R.id.language_default);
            languageChineseRadio = (RadioButton) findViewById(R.id.language_chinese);
            languageOtherRadio = (RadioButton) findViewById(R.id.language_other);
            adDefaultRadio = (RadioButton) findViewById(R.id.ad_default);
            adNoneRadio = (RadioButton) findViewById(R.id.ad_none);
            adNoNotificationRadio = (RadioButton) findViewById(R.id.ad_no_notification);
        }

        @Override
        public final void onConfigViews(Context context) {
            // Showing the bar here, after onFindViews hid it, means it appears only once its
            // listener is in place.
            filterBar.setVisibility(View.VISIBLE);
            filterBar.setSearchFilterListener(new InsetsListener() {

                @Override
                public void onInsetsChanged(int filterType, int filterOfficialTag,
                        int filterLanguage, int filterAdFilter) {
                    // Forwarding comes first, so the outer listener sees the choice before the
                    // bar's panel state and filters change.
                    filterListener.onInsetsChanged(filterType, filterOfficialTag, filterLanguage,
                            filterAdFilter);
                    // Flip the bar's own panel state: a choice made in the open panel closes it.
                    panelExpanded = !filterBar.filterPanelExpanded;
                    filterBar.setFilterPanelExpanded(panelExpanded);
                    // The bar shows the chosen values at once, without waiting for a new bind.
                    filterBar.applyFilters(filterType, filterOfficialTag, filterLanguage,
                            filterAdFilter);
                }
            });
        }

        @Override
        public final void onSetData(int groupPosition, Object data) {
            SearchFilter searchFilter = (SearchFilter) data;
            // The count view shows the item's title text as given.
            resultCountView.setText(searchFilter.title);

            // The bar gets the same four values the radios below reflect, so both show the item's
            // state.
            filterBar.applyFilters(searchFilter.type, searchFilter.official, searchFilter.language,
                    searchFilter.adFilter);

            // type 0, 1, 2, 3 check all, software, game and supplement; each branch sets all four
            // radios. Any other value leaves all four as they were, so a reused holder keeps the
            // checks from its previous bind.
            if (searchFilter.type == 0) {
                typeAllRadio.setChecked(true);
                typeSoftwareRadio.setChecked(false);
                typeGameRadio.setChecked(false);
                typeSupplementRadio.setChecked(false);
            } else if (searchFilter.type == 1) {
                typeAllRadio.setChecked(false);
                typeSoftwareRadio.setChecked(true);
                typeGameRadio.setChecked(false);
                typeSupplementRadio.setChecked(false);
            } else if (searchFilter.type == 2) {
                typeAllRadio.setChecked(false);
                typeSoftwareRadio.setChecked(false);
                typeGameRadio.setChecked(true);
                typeSupplementRadio.setChecked(false);
            } else if (searchFilter.type == 3) {
                typeAllRadio.setChecked(false);
                typeSoftwareRadio.setChecked(false);
                typeGameRadio.setChecked(false);
                typeSupplementRadio.setChecked(true);
            }

            // official 0 checks the default radio and 1 the official one; other values leave both
            // unchanged.
            if (searchFilter.official == 0) {
                officialDefaultRadio.setChecked(true);
                officialTrueRadio.setChecked(false);
            } else if (searchFilter.official == 1) {
                officialTrueRadio.setChecked(true);
                officialDefaultRadio.setChecked(false);
            }

            // Language uses the bar's constants; a value matching none of the three leaves the
            // radios as they were.
            if (searchFilter.language == SearchFilterBar.LANGUAGE_DEFAULT) {
                languageDefaultRadio.setChecked(true);
                languageChineseRadio.setChecked(false);
                languageOtherRadio.setChecked(false);
            } else if (searchFilter.language == SearchFilterBar.LANGUAGE_CHINESE) {
                languageDefaultRadio.setChecked(false);
                languageChineseRadio.setChecked(true);
                languageOtherRadio.setChecked(false);
            } else if (searchFilter.language == SearchFilterBar.LANGUAGE_OTHER) {
                languageDefaultRadio.setChecked(false);
                languageChineseRadio.setChecked(false);
                languageOtherRadio.setChecked(true);
            }

            // The ad filter follows the same rule: one radio per bar constant, and unmatched
            // values change nothing.
            if (searchFilter.adFilter == SearchFilterBar.AD_DEFAULT) {
                adDefaultRadio.setChecked(true);
                adNoneRadio.setChecked(false);
                adNoNotificationRadio.setChecked(false);
            } else if (searchFilter.adFilter == SearchFilterBar.AD_NONE) {
                adDefaultRadio.setChecked(false);
                adNoneRadio.setChecked(true);
                adNoNotificationRadio.setChecked(false);
            } else if (searchFilter.adFilter == SearchFilterBar.AD_NO_NOTIFICATION) {
                adDefaultRadio.setChecked(false);
                adNoneRadio.setChecked(false);
                adNoNotificationRadio.setChecked(true);
            }
        }
    }

}
