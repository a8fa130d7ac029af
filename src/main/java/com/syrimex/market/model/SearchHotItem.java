package com.syrimex.market.model;

/**
 * One entry of the search page's hot list: a hot word (type 0) or a recommended app (type 1).
 */
public class SearchHotItem {
    /** 0 hot word, 1 app. */
    public int type;
    /** Place of a hot word in the server's ranking. */
    public int index;
    public String keyword;
    public int searchCount;
    /** Id of the hot word. */
    public int targetId;
    public int catid;
    public int lastRankChange;
    public boolean inPreviousList;
    public AppInfo app;
}
