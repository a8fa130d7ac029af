package com.syrimex.market.eventbus;

/**
 * Event bus message: downloading count changed. It carries no data.
 */
public final class DownloadingCountChangedEvent {
}
