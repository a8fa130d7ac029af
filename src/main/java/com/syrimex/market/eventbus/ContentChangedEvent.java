package com.syrimex.market.eventbus;

/**
 * Event bus message: content changed. It carries no data.
 */
public final class ContentChangedEvent {
}
