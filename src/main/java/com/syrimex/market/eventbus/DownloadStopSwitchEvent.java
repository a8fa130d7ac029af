package com.syrimex.market.eventbus;

/**
 * Event bus message: download stop switch. It carries no data.
 */
public final class DownloadStopSwitchEvent {
}
