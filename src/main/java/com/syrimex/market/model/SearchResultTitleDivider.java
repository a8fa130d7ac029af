/*
 * Marks a search result entry as either a title or a divider.
 */
package com.syrimex.market.model;

/**
 * 搜索结果标题与分割线
 */
public enum SearchResultTitleDivider {
    SEARCH_RESULT_TITLE,
    SEARCH_RESULT_DIVIDER
}
