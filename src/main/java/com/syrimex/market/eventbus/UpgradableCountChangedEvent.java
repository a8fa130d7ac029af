package com.syrimex.market.eventbus;

/**
 * Event bus message: upgradable count changed. It carries no data.
 */
public final class UpgradableCountChangedEvent {
}
