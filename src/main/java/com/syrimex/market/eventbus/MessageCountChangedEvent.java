package com.syrimex.market.eventbus;

/**
 * Event bus message: message count changed. It carries no data.
 */
public final class MessageCountChangedEvent {
}
