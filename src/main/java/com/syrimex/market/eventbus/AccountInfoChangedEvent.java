package com.syrimex.market.eventbus;

/**
 * Event bus message: account info changed. It carries no data.
 */
public class AccountInfoChangedEvent {
}
