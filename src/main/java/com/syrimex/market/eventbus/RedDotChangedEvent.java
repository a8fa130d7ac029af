package com.syrimex.market.eventbus;

/**
 * Event bus message: red dot changed. It carries no data.
 */
public final class RedDotChangedEvent {
}
