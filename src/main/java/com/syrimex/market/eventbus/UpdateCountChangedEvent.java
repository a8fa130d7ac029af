package com.syrimex.market.eventbus;

/**
 * Event bus message: update count changed. It carries no data.
 */
public final class UpdateCountChangedEvent {
}
