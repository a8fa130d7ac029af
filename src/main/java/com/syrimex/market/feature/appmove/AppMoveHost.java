package com.syrimex.market.feature.appmove;

/**
 * The screen that hosts the app-move lists: a list that moved an app asks the host to have the
 * lists reload, and each list asks on resume whether it must.
 */
public interface AppMoveHost {
    boolean needsRefresh();

    void markNeedRefresh();
}
