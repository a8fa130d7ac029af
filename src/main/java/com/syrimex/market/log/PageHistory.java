/*
 * Keeps, for the whole process, the page the user sees now and the log strings of up to four
 * earlier pages. Page trackers call switchPage when a page becomes visible; it moves the previous
 * page into the history, activates the new one and submits a page-view event. The static
 * recentPages queue is the lock for both itself and currentPage, though getCurrentPageName and
 * PageEventBuilder read currentPage without taking it.
 */
package com.syrimex.market.log;

import android.content.Context;

import com.syrimex.market.AppInitializer;
import com.syrimex.market.util.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class PageHistory {

    /**
     * When set, the next switchPage call is ignored whatever page it carries, and the flag is
     * reset.
     */
    public boolean skipNext;

    private PageHistory() {
    }

    private static PageHistory instance = new PageHistory();

    public static PageHistory getInstance() {
        return instance;
    }

    public final boolean switchPage(Context context, PageRecord newPage) {
        if (skipNext) {
            skipNext = false;
            if (AppInitializer.debugFlag) {
                Logger.warn("PageHistory", "pauseOneShoot: " + (newPage != null ? newPage.pageName : null));
            }
            return false;
        }
        if (newPage == null) {
            return false;
        }
        synchronized (recentPages) {
            if (currentPage != null) {
                // The same record counts again only when a rename is pending, which setActive then
                // applies. A different record with the same name is dropped while the current one
                // is reported.
                if (currentPage == newPage) {
                    if (!newPage.pendingRename) {
                        return false;
                    }
                } else if (currentPage.pageName.equals(newPage.pageName) && currentPage.reported) {
                    return false;
                }
            }

            // Keep at most four previous pages
            if (recentPages.size() >= 4) {
                recentPages.poll();
            }

            if (currentPage != null) {
                // The snapshot must be taken before setActive(false), which throws away the
                // record's event columns.
                recentPages.add(currentPage.toLogString());
                currentPage.setActive(false);
            }

            newPage.setActive(true);
            currentPage = newPage;

            if (AppInitializer.debugFlag) {
                Logger.debug("PageHistory", "NewPage: " + getHistory());
            }

            LogBuilder logBuilder = new LogBuilder();
            ((PageViewLogEvent) (logBuilder.currentEvent = new PageViewLogEvent(logBuilder))).submit(context);
            // Returns true only when newPage has become current.
            return true;
        }
    }

    public PageRecord currentPage;

    /**
     * The name of the page the user sees now, or null.
     */
    public final String getCurrentPageName() {
        PageRecord page = currentPage;
        return page != null ? page.pageName : null;
    }

    public final String getHistory() {
        synchronized (recentPages) {
            if (currentPage == null && recentPages.isEmpty()) {
                return null;
            }

            StringBuilder stringBuilder = new StringBuilder();

            if (currentPage != null) {
                currentPage.appendTo(stringBuilder);
            }

            // Newest previous page first
            List<String> historyList = (List<String>) recentPages;
            for (int i = 0, size = historyList.size(), index; i < size; i++) {
                index = size - 1 - i;
                // Example: current "C&type=app" with queue A then B gives "C&type=app#B#A".
                String pageHistory = historyList.get(index);
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("#");
                }
                stringBuilder.append(pageHistory);
            }
            return stringBuilder.toString();
        }
    }

    private static final Queue<String> recentPages = new LinkedList<String>();

    /**
     * Leaves skipNext as it is.
     */
    public static void clear() {
        PageHistory pageHistory = PageHistory.getInstance();
        synchronized (recentPages) {
            recentPages.clear();
            pageHistory.currentPage = null;
        }
    }
}
