package com.syrimex.market.eventbus;

/**
 * Event bus message: account property changed. It carries no data.
 */
public final class AccountPropertyChangedEvent {
}
