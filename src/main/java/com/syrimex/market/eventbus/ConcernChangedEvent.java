package com.syrimex.market.eventbus;

/**
 * Event bus message: concern changed. It carries no data.
 */
public final class ConcernChangedEvent {
}
