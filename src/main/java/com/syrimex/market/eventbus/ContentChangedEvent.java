package com.syrimex.market.eventbus;

/**
 * Event bus message: content changed (the local apps and their updates). It carries no data.
 * Subscribers of UpdateListChangedEvent get it too.
 */
public final class ContentChangedEvent extends UpdateListChangedEvent {
}
