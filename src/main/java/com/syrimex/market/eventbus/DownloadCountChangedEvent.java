package com.syrimex.market.eventbus;

/**
 * Event bus message: download count changed. It carries no data.
 */
public final class DownloadCountChangedEvent {
}
