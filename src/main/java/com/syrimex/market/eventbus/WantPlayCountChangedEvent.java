package com.syrimex.market.eventbus;

/**
 * Event bus message: want play count changed. It carries no data.
 */
public final class WantPlayCountChangedEvent {
}
