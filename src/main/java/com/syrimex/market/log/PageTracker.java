/*
 * Ties one activity or fragment class to page history. The constructor reads the class's
 * annotations, and attachContext must run before the page shows because switchPage receives that
 * context. setVisible moves the page into and out of PageHistory, and setPageName renames it.
 * Umeng page start and end calls are kept paired through umengStarted, so each onPageStart is
 * followed by at most one onPageEnd.
 */
package com.syrimex.market.log;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public final class PageTracker {

    private String className;
    private boolean disabled;

    PageRecord current;

    private Context context;
    private boolean visible;

    private boolean umengStarted;

    private PageRecord.PageRecordListener listener;

    public PageTracker(Class<?> clazz) {
        this.className = clazz.getSimpleName();
        // Disabled classes never get a record. A class with neither annotation must call
        // setPageName before it becomes visible.
        this.disabled = clazz.isAnnotationPresent(PageHistoryDisabled.class);
        if (!disabled) {
            PageName annotation = clazz.getAnnotation(PageName.class);
            if (annotation != null) {
                String pageName = annotation.value();
                if (pageName == null || "".equals(pageName.trim())) {
                    throw new IllegalArgumentException("PageName Annotation value Can't null or empty");
                } else {
                    current = new PageRecord(pageName);
                    current.listener = listener;
                }
            }
        }
    }

    public final void attachContext(Context context) {
        // Only the application context is kept.
        this.context = context.getApplicationContext();
    }

    public final void setPageName(String pageName) {
        if (disabled) {
            return;
        }
        if (pageName == null || "".equals(pageName.trim())) {
            throw new IllegalArgumentException("pageName param Can't null or empty");
        } else {
            if (current != null && pageName.equals(current.pageName)) {
                return;
            }
            if (current == null) {
                current = new PageRecord(pageName);
                current.listener = listener;
            } else {
                // The new name takes effect on the next activation; the Umeng page is still ended
                // under the old name below.
                current.setPendingName(pageName);
            }
            if (umengStarted) {
                MobclickAgent.onPageEnd(current.pageName);
                umengStarted = false;
            }
            if (visible) {
                // Syncs again at once, so PageHistory activates the record again and applies the
                // pending name.
                syncPageState(true);
            }
        }
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        if (disabled) {
            return;
        }
        syncPageState(visible);
    }

    private void syncPageState(boolean visible) {
        if (current == null) {
            if (visible) {
                throw new IllegalStateException("You need to pass @PageName annotations or setPageName method sets the name of the " + className + ", or you'll use @DisablePageHistory annotation declares the current page does not need statistics page of history");
            }
            return;
        }
        if (visible) {
            // Set before switchPage and cleared again when the switch is refused; hiding the page
            // ends the Umeng page only when it was reported.
            current.reported = true;
            if (PageHistory.getInstance().switchPage(context, current)) {
                if (!umengStarted) {
                    MobclickAgent.onPageStart(current.pageName);
                    umengStarted = true;
                }
            } else {
                current.reported = false;
            }
        } else {
            if (current.reported) {
                current.reported = false;
                if (umengStarted) {
                    MobclickAgent.onPageEnd(current.pageName);
                    umengStarted = false;
                }
            }
        }
    }

    public final void setListener(PageRecord.PageRecordListener listener) {
        // Kept for records that setPageName creates later, and applied to the current record now.
        this.listener = listener;
        if (current != null) {
            current.listener = listener;
        }
    }
}
