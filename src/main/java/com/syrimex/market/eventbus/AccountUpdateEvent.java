package com.syrimex.market.eventbus;

/**
 * Event bus message: account update. It carries no data.
 */
public final class AccountUpdateEvent {
}
