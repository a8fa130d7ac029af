package com.syrimex.market.eventbus;

/**
 * Event bus message: download count change. It carries no data.
 */
public class DownloadCountChangeEvent {
}
