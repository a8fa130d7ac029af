package com.syrimex.market.eventbus;

/**
 * Event bus message: installed count changed. It carries no data.
 */
public final class InstalledCountChangedEvent {
}
