/*
 * Holds one page's name and the events recorded on it, as six parallel comma-joined columns that
 * PageEventBuilder fills and appendTo renders. PageHistory activates and deactivates records.
 * Activation applies a pending rename and notifies the listener; deactivation drops the columns,
 * so events build up only while the page is current.
 */
package com.syrimex.market.log;

public final class PageRecord {

    public String pageName;

    StringBuilder types;
    StringBuilder ids;
    StringBuilder packageNames;
    StringBuilder indexes;
    StringBuilder blockIds, parentPackageNames;

    /**
     * Called with the record on each activation.
     */
    public PageRecordListener listener;

    boolean attached;

    /**
     * Set by PageTracker while it has this record shown; PageHistory ignores a new record of the
     * same name while this is true.
     */
    boolean reported;

    /**
     * A rename waits until the next activation, which lets PageHistory accept the same record
     * again instead of ignoring it.
     */
    boolean pendingRename;
    private String pendingName;

    public PageRecord(String pageName) {
        if (pageName == null || "".equals(pageName.trim())) {
            throw new IllegalArgumentException("pageName param Can't null or empty");
        } else {
            this.pageName = pageName;
        }
    }

    final void setPendingName(String pageName) {
        pendingRename = true;
        this.pendingName = pageName;
    }

    final void setActive(boolean active) {
        attached = active;
        if (active) {
            if (pendingRename) {
                pendingRename = false;
                pageName = pendingName;
                pendingName = null;
            }
            if (listener != null) {
                listener.onActivated(this);
            }
        } else {
            types = null;
            ids = null;
            packageNames = null;
            indexes = null;
            blockIds = null;
            parentPackageNames = null;
        }
    }

    public final PageEventBuilder createEvent(String type) {
        return new PageEventBuilder(this, type);
    }

    public final PageEventBuilder newEvent(String type) {
        return createEvent(type);
    }

    public final PageEventBuilder createQueryEvent(String type) {
        return createEvent(type);
    }

    /**
     * Creates an event of the given type; the page name is not changed.
     */
    public final PageEventBuilder setPageName(String type) {
        return createEvent(type);
    }

    /**
     * Example output: "home&type=app,tag&id=12,5". Columns that are still null are left out.
     */
    final void appendTo(StringBuilder out) {
        out.append(pageName);

        if (types != null) {
            out.append("&type=")
                    .append(types);
        }

        if (ids != null) {
            out.append("&id=")
                    .append(ids);
        }

        if (packageNames != null) {
            out.append("&packageName=")
                    .append(packageNames);
        }

        if (indexes != null) {
            out.append("&index=")
                    .append(indexes);
        }

        if (blockIds != null) {
            out.append("&blockId=")
                    .append(blockIds);
        }

        if (parentPackageNames != null) {
            out.append("&parentPkgName=")
                    .append(parentPackageNames);
        }
    }

    public final String toLogString() {
        StringBuilder stringBuilder = new StringBuilder();
        appendTo(stringBuilder);
        return stringBuilder.toString();
    }

    public interface PageRecordListener {
        void onActivated(PageRecord pageRecord);
    }
}
