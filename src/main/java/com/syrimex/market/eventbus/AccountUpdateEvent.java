package com.syrimex.market.eventbus;

/**
 * Event bus message: account update. It carries no data. Subscribers of AccountInfoChangedEvent get it too.
 */
public final class AccountUpdateEvent extends AccountInfoChangedEvent {
}
