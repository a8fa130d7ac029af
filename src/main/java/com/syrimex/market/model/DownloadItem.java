/*
 * Holds one download's record and state flags, and exposes them through Selectable and
 * FileScanner.FileSizeSource. The name reported is taskKey, the size reported is createdAt, and
 * deletion is the finished flag.
 */
package com.syrimex.market.model;

import com.syrimex.market.util.FileScanner;

public final class DownloadItem implements Selectable,FileScanner.FileSizeSource {

    public String taskKey;
    public long createdAt;
    public String url;
    public String path;
    public String name;
    public String md5;

    public long updatedAt;

    public int progress;
    public int total;
    public boolean running;
    public boolean paused;
    public boolean canceled;
    public boolean finished;
    public boolean failed;
    public boolean selected;

    public boolean isLeading() {
        // True only while running with progress past total. isLagging is the opposite comparison,
        // and both are false when progress equals total or the item is not running.
        return running && progress > total;
    }

    public boolean isLagging() {
        return running && progress < total;
    }

	@Override
	public long getSize() {
		return createdAt;
	}

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getName() {
        return taskKey;
    }

    @Override
    public boolean isDeleted() {
        return finished;
    }

    @Override
    public void markDeleted() {
        // Marking an item deleted sets finished, so it also reads as finished afterward.
        this.finished = true;
    }
}
