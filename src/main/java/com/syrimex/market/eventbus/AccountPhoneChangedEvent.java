package com.syrimex.market.eventbus;

/**
 * Event bus message: account phone changed. It carries no data.
 */
public final class AccountPhoneChangedEvent {
}
