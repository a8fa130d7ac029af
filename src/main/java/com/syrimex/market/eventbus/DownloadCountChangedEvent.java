package com.syrimex.market.eventbus;

/**
 * Event bus message: download count changed. It carries no data. Subscribers of DownloadCountChangeEvent get it too.
 */
public final class DownloadCountChangedEvent extends DownloadCountChangeEvent {
}
